/*
 * Turns a list of SecHotSortGridViewItem entries into item views for an AdapterView, one view per
 * list element. getView inflates item_resource_sec_hotunion only when there is no recycled view.
 * For each new view it applies FontManager fonts and caches the cover and name views in a
 * ViewHolder stored as the view's tag. Every call, whether the view is new or recycled, then
 * rebinds the cover image and the name for the requested position.
 */
package com.cydatra.adapter.resource;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydatra.R;
import com.cydatra.bean.resource.SecHotSortGridViewItem;
import com.cydatra.common.FontManager;
import com.cydatra.common.jsondemo.NetComTools;

import java.util.ArrayList;

	public class SecHotSortHoritalAdapter extends BaseAdapter {
		
		Context mContext;
		/**
		 * The constructor stores the caller's list by reference, so the caller's later changes to
		 * it show up in getCount and getView.
		 */
		ArrayList<SecHotSortGridViewItem> mHomeHotUnionGridViewItemList;

		public SecHotSortHoritalAdapter(Context context, ArrayList<SecHotSortGridViewItem> HomeHotUnionGridViewItemList) {
			mContext = context;
			this.mHomeHotUnionGridViewItemList = HomeHotUnionGridViewItemList;
		}

		@Override
		public int getCount() {
			return mHomeHotUnionGridViewItemList.size();
		}

		@Override
		public SecHotSortGridViewItem getItem(int position) {
			return mHomeHotUnionGridViewItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position is used as the id, so an id follows the slot and not the item when the
			// list changes.
			return position;
		}

		@Override
		public View getView(int position, View covertView, ViewGroup parent) {
			ViewHolder holder;
			if (covertView == null) {
				holder = new ViewHolder();
				// Inflated with a null parent, so the parent does not apply the XML root's layout
				// params.
				covertView = LayoutInflater.from(mContext).inflate(R.layout.item_resource_sec_hotunion, null);
				// Fonts are applied only here, on freshly inflated views, because recycled views
				// still carry them.
				FontManager.changeFonts((ViewGroup)covertView);
				holder.hotUnionCover = (ImageView) covertView.findViewById(R.id.iv_sec_hotunion_cover);
				holder.hotUnionName = (TextView) covertView.findViewById(R.id.tv_sec_hotunion_name);
				covertView.setTag(holder);
			} else {
				// Recycled views were built by the branch above, so their tag is that ViewHolder.
				holder = (ViewHolder) covertView.getTag();
			}
			SecHotSortGridViewItem hotUnionGridViewItem = getItem(position);
			// Rebound on every call because a recycled holder still shows the previous position's
			// cover and name.
			NetComTools.getInstance(mContext).loadNetImage(holder.hotUnionCover, hotUnionGridViewItem.getPic(), R.drawable.ic_little_player_default, 0, 0);
			holder.hotUnionName.setText(hotUnionGridViewItem.getName());
			Log.v("name", "------name--------" + hotUnionGridViewItem.getName());
			return covertView;
		}

		class ViewHolder {
			ImageView hotUnionCover;
			TextView hotUnionName; 
		}
	}
