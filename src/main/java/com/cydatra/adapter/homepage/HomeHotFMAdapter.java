/*
 * Binds a list of hot radio items to grid cells, each showing a cover image and a name. The list
 * is kept by reference from the constructor, getCount reports its full size, and getView turns
 * each position into a cell. A cell's layout is inflated only when the grid offers no view to
 * reuse. Its fonts are then changed through FontManager, and its two child views are cached in a
 * ViewHolder stored as the view's tag, so reused cells skip the lookups.
 */
package com.cydatra.adapter.homepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydatra.R;
import com.cydatra.bean.homepage.HomeHotFMGridViewItem;
import com.cydatra.common.FontManager;
import com.cydatra.common.jsondemo.NetComTools;

import java.util.ArrayList;

/**
 * 底部电台网格列表
 *
 */
public class HomeHotFMAdapter extends BaseAdapter {

	class ViewHolder {
		ImageView hotFMCover;
		TextView hotFMName;
	}

	Context mContext;
	ArrayList<HomeHotFMGridViewItem> mHomeHotFMGridViewItemList;
	private int maxItem = 0;

	public HomeHotFMAdapter(Context mContext,
			ArrayList<HomeHotFMGridViewItem> mHomeHotFMGridViewItemList) {
		this.mContext = mContext;
		this.mHomeHotFMGridViewItemList = mHomeHotFMGridViewItemList;
	}

	public void setItemCount(int numColumn, int numRow) {
		maxItem = numColumn * numRow;
	}

	@Override
	public int getCount() {
		return mHomeHotFMGridViewItemList.size();
	}

	@Override
	public HomeHotFMGridViewItem getItem(int position) {

		return mHomeHotFMGridViewItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View covertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (covertView == null) {
			holder = new ViewHolder();
			covertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_fm_home_hotfm, null);
      if (covertView != null)
         FontManager.changeFonts((ViewGroup) covertView);

			holder.hotFMCover = (ImageView) covertView
					.findViewById(R.id.iv_fmHomeCover);
			holder.hotFMName = (TextView) covertView
					.findViewById(R.id.tv_fmHomeName);
			covertView.setTag(holder);
		} else {
			holder = (ViewHolder) covertView.getTag();
		}

		// The cover and the name are both set on every call, whether the cell is new or reused, so
		// a recycled cell never keeps the previous item's picture or text.
		HomeHotFMGridViewItem hotFMGridViewItem = mHomeHotFMGridViewItemList
				.get(position);
		NetComTools.getInstance(mContext).loadNetImage(holder.hotFMCover,
				hotFMGridViewItem.getmPic(),
				R.drawable.ic_little_player_default, 0, 0);

		holder.hotFMName.setText(hotFMGridViewItem.getmName());

		return covertView;
	}

}
