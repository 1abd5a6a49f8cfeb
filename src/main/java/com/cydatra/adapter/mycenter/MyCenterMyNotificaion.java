/*
 * Adapts a list of MyCenterNotificationItem to rows showing time, title and content. getView
 * inflates item_mycenter_notification_listview only for a new row, restyles its fonts once through
 * FontManager, and stores the three TextViews in a ViewHolder tag. Recycled rows reuse that holder
 * and only get new text.
 */
package com.cydatra.adapter.mycenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydatra.R;
import com.cydatra.bean.mycenter.MyCenterNotificationItem;
import com.cydatra.common.FontManager;

import java.util.ArrayList;

/**
 * 我－消息通知列表，每行显示时间、标题和内容。
 */
public class MyCenterMyNotificaion extends BaseAdapter {

	Context mContext;
	/**
	 * Held by reference; after changing it, the caller must call notifyDataSetChanged for the rows
	 * to update.
	 */
	ArrayList<MyCenterNotificationItem> mNotifyList;

	public MyCenterMyNotificaion(Context context, ArrayList<MyCenterNotificationItem> notifyList) {
		this.mContext = context;
		this.mNotifyList = notifyList;
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows, so getItem is never reached for it.
		return mNotifyList == null ? 0 : mNotifyList.size();
	}

	@Override
	public MyCenterNotificationItem getItem(int position) {
		return mNotifyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so an id follows the slot and not the notification.
		return position;
	}

	class ViewHolder {
		TextView mTime;
		TextView mTitle;
		TextView mContent;
	}

	@Override
	public View getView(int position, View covertView, ViewGroup parent) {
		ViewHolder holder;
		if (covertView == null) {
			covertView = LayoutInflater.from(mContext).inflate(R.layout.item_mycenter_notification_listview, null);
			// changeFonts takes a ViewGroup, so a row whose root is a single view keeps its
			// default font.
			if (covertView instanceof ViewGroup) {
				FontManager.changeFonts((ViewGroup) covertView);
			}
			holder = new ViewHolder();
			holder.mTime = (TextView) covertView.findViewById(R.id.tv_mycenter_notification_time);
			holder.mTitle = (TextView) covertView.findViewById(R.id.tv_mycenter_notification_title);
			holder.mContent = (TextView) covertView.findViewById(R.id.tv_mycenter_notification_content);
			covertView.setTag(holder);
		} else {
			holder = (ViewHolder) covertView.getTag();
		}

		MyCenterNotificationItem item = getItem(position);
		holder.mTime.setText(item.getmTime());
		holder.mTitle.setText(item.getmTitle());
		// All three texts are set on every call, so a recycled row never keeps text from its
		// previous item.
		holder.mContent.setText(item.getmContent());
		return covertView;
	}
}
