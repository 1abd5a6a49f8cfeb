/*
 * Backs a grid of FM entries, each cell showing a cover image and the FM name. The cover is
 * requested over the network through the shared NetComTools instance. A ViewHolder is created and
 * tagged only when a cell is first inflated, so recycled cells just rebind the image and the text.
 * Fonts are not changed in this adapter.
 */
package com.cydatra.adapter.fmplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydatra.R;
import com.cydatra.bean.fm.FMHomeGridViewItem;
import com.cydatra.common.jsondemo.NetComTools;

import java.util.ArrayList;

public class FMHomeAdapter extends BaseAdapter {

	Context mContext;
	ArrayList<FMHomeGridViewItem> mFmHomeGridViewItemList;

	public FMHomeAdapter(Context context,
			ArrayList<FMHomeGridViewItem> fmHomeGridViewItemList) {
		mContext = context;
		mFmHomeGridViewItemList = fmHomeGridViewItemList;
	}

	@Override
	public int getCount() {
		return mFmHomeGridViewItemList.size();
	}

	@Override
	public FMHomeGridViewItem getItem(int item) {
		return mFmHomeGridViewItemList.get(item);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View covertView, ViewGroup parent) {
		ViewHolder holder;
		if (covertView == null) {
			// Creating the holder before inflating is safe because it only gets filled after the
			// layout exists.
			holder = new ViewHolder();
			covertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_fm_home_hotfm, null);
			holder.fmHomeCover = (ImageView) covertView
					.findViewById(R.id.iv_fmHomeCover);
			holder.fmHomeName = (TextView) covertView
					.findViewById(R.id.tv_fmHomeName);
			covertView.setTag(holder);
		} else {
			holder = (ViewHolder) covertView.getTag();
		}
		FMHomeGridViewItem fmHomeGridViewItem = mFmHomeGridViewItemList
				.get(position);
		// Requests the cover into this cell's ImageView via the NetComTools singleton. It passes
		// the item's cover address, ic_little_player_default and two zero values as further
		// arguments.
		NetComTools.getInstance(mContext)
				.loadNetImage(holder.fmHomeCover,
						fmHomeGridViewItem.getFmCover(),
						R.drawable.ic_little_player_default, 0, 0);
		// The name is set on every bind, so a recycled cell shows the current item's name.
		holder.fmHomeName.setText(fmHomeGridViewItem.getFmName());
		return covertView;
	}

	class ViewHolder {
		ImageView fmHomeCover;
		TextView fmHomeName;
	}
}
