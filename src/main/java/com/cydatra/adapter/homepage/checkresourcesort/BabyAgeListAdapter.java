/*
 * Feeds an AgeInfo list to a list view, one row per age range, showing the name followed by 岁.
 * getView inflates item_baby_age only when no recycled row is offered, applies FontManager's fonts
 * to it once, and keeps its TextView in a ViewHolder tag so recycled rows skip the lookup.
 */
package com.cydatra.adapter.homepage.checkresourcesort;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydatra.R;
import com.cydatra.bean.resource.AgeInfo;
import com.cydatra.common.FontManager;

import java.util.ArrayList;

/**
 * 分类页的宝宝年龄筛选列表，每行显示一个年龄段。
 */
public class BabyAgeListAdapter extends BaseAdapter {

	Context mContext;
	/**
	 * Kept by reference, not copied, so changes to the caller's list appear after
	 * notifyDataSetChanged.
	 */
	ArrayList<AgeInfo> mAgeList;

	public BabyAgeListAdapter(Context context, ArrayList<AgeInfo> ageList) {
		mContext = context;
		mAgeList = ageList;
	}

	@Override
	public int getCount() {
		// A null list shows as empty, so getItem is never called on it.
		return (mAgeList == null) ? 0 : mAgeList.size();
	}

	@Override
	public AgeInfo getItem(int position) {
		return mAgeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View covertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (covertView == null) {
			// Inflated with a null parent, so the layout params on the row layout's root are not
			// applied.
			covertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_baby_age, null);
			if (covertView instanceof ViewGroup) {
				FontManager.changeFonts((ViewGroup) covertView);
			}
			holder = new ViewHolder();
			holder.mAge = (TextView) covertView.findViewById(R.id.tv_age);
			covertView.setTag(holder);
		} else {
			holder = (ViewHolder) covertView.getTag();
		}

		// 与标题"切换年龄(xx岁)"一致，名称后加"岁"
		holder.mAge.setText(getItem(position).getName() + "岁");
		return covertView;
	}

	class ViewHolder {
		TextView mAge;
	}
}
