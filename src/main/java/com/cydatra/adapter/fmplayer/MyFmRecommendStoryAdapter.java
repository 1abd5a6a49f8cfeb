/*
 * Binds FMSearchStubItem entries to list rows showing a title and a content text. Each row is
 * inflated once, has its fonts replaced through FontManager, and keeps a ViewHolder in its tag for
 * reuse. The constructor's list is held directly, so its size and items drive getCount and
 * getItem, and changes to it need notifyDataSetChanged to show.
 */
package com.cydatra.adapter.fmplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydatra.R;
import com.cydatra.bean.fm.FMSearchStubItem;
import com.cydatra.common.FontManager;

import java.util.ArrayList;

public class MyFmRecommendStoryAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<FMSearchStubItem> mFmList;

	public MyFmRecommendStoryAdapter(Context context,
			ArrayList<FMSearchStubItem> fmList) {
		mContext = context;
		mFmList = fmList;
	}

	@Override
	public int getCount() {
		return mFmList.size();
	}

	@Override
	public FMSearchStubItem getItem(int item) {
		return mFmList.get(item);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View covertView, ViewGroup parent) {
		ViewHolder holder;
		if (covertView == null) {
			holder = new ViewHolder();
			covertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_resource_recommendstory_listview, null);
			// 更换该view里的字体
			if (covertView != null) {
				FontManager.changeFonts((ViewGroup) covertView);
			}
			holder.tv_mycenter_mysongbook_songname = (TextView) covertView
					.findViewById(R.id.tv_mycenter_mysongbook_songname);
			holder.tv_mycenter_mysongbook_content = (TextView) covertView
					.findViewById(R.id.tv_mycenter_mysongbook_content);
			// Tagging the holder lets later binds of a recycled row skip both findViewById calls.
			covertView.setTag(holder);
		} else {
			holder = (ViewHolder) covertView.getTag();
		}
		FMSearchStubItem stubItem = getItem(position);
		// Both texts are set on every bind, so a reused row never keeps text from its previous
		// item.
		holder.tv_mycenter_mysongbook_songname.setText(stubItem.getTitle());
		holder.tv_mycenter_mysongbook_content.setText(stubItem.getContent());

		return covertView;
	}

	class ViewHolder {
		TextView tv_mycenter_mysongbook_songname;
		TextView tv_mycenter_mysongbook_content;
	}

}
