/*
 * Binds hot album items to grid cells, each with a cover and a name, and limits the number of
 * cells to the grid's columns times rows once that cap is set. getCount returns the smaller of the
 * list size and the cap. getView inflates and font-adjusts a cell layout only when no recycled
 * view is passed in, and keeps the cover and name views in a ViewHolder tag for reuse.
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
import com.cydatra.bean.homepage.HomeHotUnionGridViewItem;
import com.cydatra.common.FontManager;
import com.cydatra.common.jsondemo.NetComTools;

import java.util.ArrayList;

/**
 * 热门专辑网格列表
 *
 */
public class HomeHotUnionAdapter extends BaseAdapter {

	class ViewHolder {
		ImageView hotUnionCover;
		TextView hotUnionName;
	}

	Context mContext;
	ArrayList<HomeHotUnionGridViewItem> mHomeHotUnionGridViewItemList;
	/**
	 * The value 0 leaves getCount uncapped, and setItemCount replaces it with a product.
	 */
	private int maxItem = 0;

	public HomeHotUnionAdapter(Context mContext,
			ArrayList<HomeHotUnionGridViewItem> mHomeHotUnionGridViewItemList) {
		this.mContext = mContext;
		this.mHomeHotUnionGridViewItemList = mHomeHotUnionGridViewItemList;
	}

	/**
	 * For example, 2 columns and 3 rows store 6. Because getCount reads this value on every call,
	 * it must be set before the grid asks for its count.
	 */
	public void setItemCount(int numColumn, int numRow) {
		maxItem = numColumn * numRow;
	}

	@Override
	public int getCount() {
		int count = mHomeHotUnionGridViewItemList.size();

		// For example, with a cap of 6 a list of 9 albums shows 6 cells, while a list of 3 shows
		// all 3.
		if (maxItem != 0)
			count = Math.min(count, maxItem);

		return count;
	}

	@Override
	public HomeHotUnionGridViewItem getItem(int position) {

		return mHomeHotUnionGridViewItemList.get(position);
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
					R.layout.item_resource_home_hotunion, null);
      if (covertView != null)
         FontManager.changeFonts((ViewGroup) covertView);

			holder.hotUnionCover = (ImageView) covertView
					.findViewById(R.id.iv_home_hotunion_cover);
			holder.hotUnionName = (TextView) covertView
					.findViewById(R.id.tv_home_hotunion_name);
			covertView.setTag(holder);
		} else {
			holder = (ViewHolder) covertView.getTag();
		}

		// Both views are filled on every call, so a recycled cell does not keep the previous
		// album's cover or name.
		HomeHotUnionGridViewItem hotUnionGridViewItem = mHomeHotUnionGridViewItemList
				.get(position);
		NetComTools.getInstance(mContext).loadNetImage(holder.hotUnionCover,
				hotUnionGridViewItem.getmPic(),
				R.drawable.ic_little_player_default, 0, 0);
		holder.hotUnionName.setText(hotUnionGridViewItem.getmName());

		return covertView;
	}

}
