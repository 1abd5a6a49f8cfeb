/*
 * Fills a list of category rows, each with an icon loaded through Universal Image Loader, a name,
 * a track count and an optional description. The list reference comes from the constructor and can
 * be swapped with setListItem, and getCount treats a null list as empty. getView inflates and
 * font-adjusts a row only when no recycled view is given, and keeps the row's four child views in
 * a ViewHolder tag. It then binds the item at the given position.
 */
package com.cydatra.adapter.homepage.checkresourcesort;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cydatra.R;
import com.cydatra.bean.homepage.secpage.HotSortListViewItem;
import com.cydatra.common.FontManager;

import java.util.ArrayList;

public class CheckResourceSortAdapter extends BaseAdapter {

	Context mContext;
	ArrayList<HotSortListViewItem> mAlbumList;

	public CheckResourceSortAdapter(Context context,
			ArrayList<HotSortListViewItem> albumList) {
		mContext = context;
		mAlbumList = albumList;
	}

	@Override
	public int getCount() {
		// A null list reports 0 rows, so the list view never calls getItem on it.
		return (mAlbumList == null) ? 0 : mAlbumList.size();
	}

	@Override
	public HotSortListViewItem getItem(int position) {
		return mAlbumList.get(position);
	}

	/**
	 * This replaces the reference without notifying the list, so the rows change only after
	 * notifyDataSetChanged is called on this adapter.
	 */
	public void setListItem(ArrayList<HotSortListViewItem> list) {
		mAlbumList = list;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View covertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (covertView == null) {

			covertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_resource_sort_listview, null);
			FontManager.changeFonts((ViewGroup) covertView);

			holder = new ViewHolder();
			holder.mIcon = (ImageView) covertView
					.findViewById(R.id.iv_hotsort_icon_listview);
			holder.mName = (TextView) covertView
					.findViewById(R.id.tv_hotsort_name_listview);

			holder.mCount = (TextView) covertView
					.findViewById(R.id.tv_hotsort_count_listview);
			holder.mDescription = (TextView) covertView
					.findViewById(R.id.tv_hotsort_description_listview);

			covertView.setTag(holder);
		} else {
			holder = (ViewHolder) covertView.getTag();
		}

		HotSortListViewItem sortListViewItem = getItem(position);
		// The options are rebuilt on every call. The loader shows ic_launcher while loading,
		// caches the bitmap in memory and on disc, and decodes it as RGB_565, which uses two bytes
		// per pixel instead of four.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(sortListViewItem.getIcon(),
				holder.mIcon, options);
		holder.mName.setText(sortListViewItem.getName());
		// The count is followed by the text "个曲目", so a count of 12 shows "12个曲目".
		holder.mCount.setText(sortListViewItem.getCount() + "个曲目");

		// A null or empty description hides its view with GONE, so it takes up no space in the
		// row; a recycled row shows it again for an item that has one.
		if (sortListViewItem.getDescription() != null
				&& !sortListViewItem.getDescription().equals("")) {
			holder.mDescription.setText(sortListViewItem.getDescription());
			holder.mDescription.setVisibility(View.VISIBLE);
		} else
			holder.mDescription.setVisibility(View.GONE);

		return covertView;
	}

	class ViewHolder {
		ImageView mIcon;
		TextView mName;
		TextView mCount;
		TextView mDescription;
	}
}
