/*
 * Shows a list of HotSortListViewItem entries, each row with an icon loaded through ImageLoader, a
 * name and a count. Rows are recycled through a ViewHolder kept in each row's tag. The adapter
 * keeps the given list by reference and has no method to replace it.
 */
package com.cydatra.adapter.mycenter.bundle;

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

public class SetFaultAlbumAdapter extends BaseAdapter{
	Context mContext;
	ArrayList<HotSortListViewItem> mAlbumList;
	public SetFaultAlbumAdapter(Context context, ArrayList<HotSortListViewItem> albumList){
		this.mContext = context;
		this.mAlbumList = albumList;
	}
	
	
	@Override
	public int getCount() {
		// A null list throws here, so the constructor must receive a non-null list.
		return mAlbumList.size();
	}
	
	
	@Override
	public HotSortListViewItem getItem(int position) {
		return mAlbumList.get(position);
	}

	@Override
	public long getItemId(int position) {		
		return position;
	}
	
	class ViewHolder{
		ImageView mIcon;
		TextView mName;
		TextView mCount;
	}
	@Override
	public View getView(int position, View covertView, ViewGroup parent) {
		ViewHolder holder;
		// Only new rows are inflated and get their fonts changed; recycled rows take the holder
		// from their tag.
		if(covertView == null){
			covertView = LayoutInflater.from(mContext).inflate(R.layout.item_bundle_set_faultalbum_listview, null);
			FontManager.changeFonts((ViewGroup) covertView);
			holder = new ViewHolder();
			holder.mIcon = (ImageView) covertView.findViewById(R.id.iv_hotsort_icon_listview);
			holder.mName = (TextView) covertView.findViewById(R.id.tv_hotsort_name_listview);	
			holder.mCount = (TextView) covertView.findViewById(R.id.tv_hotsort_count_listview);
			covertView.setTag(holder);
		} else{
			holder = (ViewHolder) covertView.getTag();
		}
		
		HotSortListViewItem sortListViewItem = getItem(position);		
		// Only a loading placeholder is set; memory and disc caching let a row that scrolls back
		// reuse the image without reloading it.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_launcher)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		ImageLoader.getInstance().displayImage(sortListViewItem.getIcon(), holder.mIcon, options);
		holder.mName.setText(sortListViewItem.getName());
		holder.mCount.setText(sortListViewItem.getCount());	
		return covertView;
	}
}
