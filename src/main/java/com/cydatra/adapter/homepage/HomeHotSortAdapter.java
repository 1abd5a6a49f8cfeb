/*
 * Binds hot playlist items to grid cells, each with a cover image and a category name, and can cap
 * how many cells the grid shows. setItemCount sets the cap from the grid's shape, and getCount
 * applies it. getView fills each cell; it inflates and font-adjusts a layout only when no recycled
 * view is given, and caches the child views in a ViewHolder tag.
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
import com.cydatra.bean.homepage.HomeHotSortGridViewItem;
import com.cydatra.common.FontManager;
import com.cydatra.common.jsondemo.NetComTools;

import java.util.ArrayList;

/**
 * 热门歌单网格列表
 *
 *
 */
public class HomeHotSortAdapter extends BaseAdapter {

	class ViewHolder {
		ImageView hotSortCover;
		TextView hotSortName;
	}

	Context mContext;
	ArrayList<HomeHotSortGridViewItem> mHomeHotSortGridViewItemList;

	/**
	 * Zero means no cap, and any other value limits the number of cells that getCount reports.
	 */
	private int maxItem = 0;

	public HomeHotSortAdapter(
			Context mContext,
			ArrayList<HomeHotSortGridViewItem> mHomeHotSortGridViewItemList) {
		this.mContext = mContext;
		this.mHomeHotSortGridViewItemList = mHomeHotSortGridViewItemList;
	}

	/**
	 * getCount reads the product on each call, so this should be called before the grid lays out
	 * its cells. For example, 3 columns and 2 rows give a cap of 6.
	 */
	public void setItemCount(int numColumn, int numRow) {
		this.maxItem = numColumn * numRow;
	}

	@Override
	public int getCount() {
		int count = mHomeHotSortGridViewItemList.size();

		// With a cap of 6, a list of 10 reports 6 cells and a list of 4 reports 4, so the grid
		// never asks for positions past the cap.
		if (maxItem != 0)
			count = Math.min(count, maxItem);

		return count;
	}

	@Override
	public HomeHotSortGridViewItem getItem(int position) {

		return mHomeHotSortGridViewItemList.get(position);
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
					R.layout.item_resource_home_hotsort, null);
      if (covertView != null)
         FontManager.changeFonts((ViewGroup) covertView);

			holder.hotSortCover = (ImageView) covertView
					.findViewById(R.id.iv_home_hotsort_cover);
			holder.hotSortName = (TextView) covertView
					.findViewById(R.id.tv_home_hotsort_name);
			covertView.setTag(holder);
		} else {
			holder = (ViewHolder) covertView.getTag();
		}

		// The image and the name are set on every call, so a reused cell shows only the current
		// item.
		HomeHotSortGridViewItem hotSortGridViewItem = mHomeHotSortGridViewItemList
				.get(position);
		NetComTools.getInstance(mContext).loadNetImage(holder.hotSortCover,
				hotSortGridViewItem.getFile_img(),
				R.drawable.ic_little_player_default, 0, 0);
		holder.hotSortName.setText(hotSortGridViewItem.getCat_name());

		return covertView;
	}

}
