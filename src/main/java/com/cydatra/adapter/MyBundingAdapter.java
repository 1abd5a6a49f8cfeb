/*
 * Lists BundingMachineBean entries with one ListView row per machine, showing its current album
 * and machine code. Rows are inflated once, and a ViewHolder kept in each row's tag lets recycled
 * rows skip the view lookups. The backing list can be swapped through setArrayList, which does not
 * call notifyDataSetChanged itself, so callers must do that to redraw.
 */
package com.cydatra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydatra.R;
import com.cydatra.bean.shop.BundingMachineBean;
import com.cydatra.common.FontManager;

import java.util.ArrayList;

public class MyBundingAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<BundingMachineBean> bundingList = new ArrayList<BundingMachineBean>();
	public MyBundingAdapter(Context context,ArrayList<BundingMachineBean> list) {
		mContext=context;
		bundingList=list;
	}
	public void setArrayList(ArrayList<BundingMachineBean> list) {
		// Clears the old list object in place before swapping the reference, so anyone else
		// holding that old list sees it empty; the same list passed back keeps its items.
		if (bundingList != list) {
			bundingList.clear();
		}
		bundingList=list;
	}
	@Override
	public int getCount() {
		return bundingList.size();
	}

	@Override
	public BundingMachineBean getItem(int position) {
		return bundingList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from the machine id rather than the position, so an id follows its bean
		// when the list is reordered.
		return bundingList.get(position).getMachineId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with a null parent means the layout params on the XML root are not applied
			// to the row.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_myshop_listview, null);
			//更换view里的字体
			FontManager.changeFonts((ViewGroup) convertView);
			holder = new ViewHolder();
			holder.tv_album_name = (TextView) convertView
					.findViewById(R.id.tv_album_name);
			holder.tv_machine_code = (TextView) convertView
					.findViewById(R.id.tv_machine_code);
			// Storing the holder on the row lets a later call with this convertView reuse the
			// found TextViews.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BundingMachineBean bean = bundingList.get(position);
	
		if (bean.getMachineId() == holder.id) {
			convertView = null;
		} else {
			// Wraps the album name in a fixed Chinese label with 《》 brackets, so an album named X
			// shows as the label followed by 《X》.
			holder.tv_album_name.setText("当前默认专辑 《"+bean.getCurrentAlbum()+"》");
			holder.tv_machine_code.setText(bean.getMachineCode());
		}
		return convertView;
	}

	protected class ViewHolder {
		public TextView tv_machine_code; // 设备编号
		public TextView tv_album_name; // 当前专辑名称
		public int id = -1;
	}
}
