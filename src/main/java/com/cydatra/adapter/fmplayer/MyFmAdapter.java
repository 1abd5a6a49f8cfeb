/*
 * Shows the user's saved FM recordings, one row per MyFmBean with a title, a size text and edit
 * and delete buttons. Edit opens MyFmRecorderEditActivity with the whole list and the row's
 * position. Delete asks for confirmation in a PopupWindowDialog, then removes the fm_details rows
 * matching the item's createTime, deletes the local file, drops the item from the list and
 * refreshes. The MyFmDetailsHelper sits in a static field, so all instances share it, and each new
 * adapter replaces it.
 */
package com.cydatra.adapter.fmplayer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydatra.R;
import com.cydatra.activity.fm.MyFmRecorderActivity;
import com.cydatra.activity.fm.MyFmRecorderEditActivity;
import com.cydatra.bean.fm.MyFmBean;
import com.cydatra.common.FontManager;
import com.cydatra.db.MyFmDetailsHelper;
import com.cydatra.widget.PopupWindowDialog;
import com.cydatra.widget.TaskListener;

import java.io.File;
import java.util.ArrayList;

public class MyFmAdapter extends BaseAdapter {
	ArrayList<MyFmBean> myFm_list;
	Context mContext;
	private static MyFmDetailsHelper mHelper;
	private SQLiteDatabase db_sql;
	private static ProgressDialog process;

	public MyFmAdapter(Context context, ArrayList<MyFmBean> fmBeans,
			MyFmDetailsHelper helper) {
		mContext = context;
		myFm_list = fmBeans;
		mHelper = helper;
		// 获得数据库
		db_sql = mHelper.getWritableDatabase();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of throwing.
		return myFm_list == null ? 0 : myFm_list.size();
	}

	@Override
	public MyFmBean getItem(int position) {
		return myFm_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View covertView, ViewGroup parent) {
		ViewHolder holder;
		if (covertView == null) {
			// 标题，时间，编辑按钮，删除按钮
			covertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_fm_myfm_listview, null);
			// 更换当前view里的字体
			FontManager.changeFonts((ViewGroup) covertView);
			holder = new ViewHolder();
			holder.tv_mycenter_myfm_title = (TextView) covertView
					.findViewById(R.id.tv_mycenter_myfm_title);
			holder.tv_mycenter_myfm_duration = (TextView) covertView
					.findViewById(R.id.tv_mycenter_myfm_duration);
			holder.btn_mycenter_myfm_edit = (ImageView) covertView
					.findViewById(R.id.btn_mycenter_myfm_edit);
			holder.btn_mycenter_myfm_delete = (ImageView) covertView
					.findViewById(R.id.btn_mycenter_myfm_delete);

			covertView.setTag(holder);
		} else {
			holder = (ViewHolder) covertView.getTag();
		}
		MyFmBean bean = getItem(position);
		holder.tv_mycenter_myfm_title.setText(bean.getTitle());
		// Appends fixed unit text to whatever getDuration returns; for example, a value of 3 is
		// shown as "3 MB".
		holder.tv_mycenter_myfm_duration.setText(bean.getDuration() + " MB");

		// Listeners are attached again on every bind, so a recycled row's buttons act on the
		// position captured by this call, not the row it showed before.
		final ImageView btn_mycenter_myfm_edit = holder.btn_mycenter_myfm_edit;
		final ImageView btn_mycenter_myfm_delete = holder.btn_mycenter_myfm_delete;
		btn_mycenter_myfm_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext,
						MyFmRecorderEditActivity.class);
				// The edit screen gets the full list plus an index into it, along with a flag of
				// 1, and picks the item out itself.
				intent.putParcelableArrayListExtra("fmList", myFm_list);
				intent.putExtra("position", position);
				intent.putExtra("flag", 1);
				mContext.startActivity(intent);
			}
		});

		btn_mycenter_myfm_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				PopupWindowDialog confirm_dialog = new PopupWindowDialog(
						mContext, "", "≥﹏≤ 确认删除么？", "我后悔啦~", "是滴");
				confirm_dialog.setTaskListener(new TaskListener() {
					@Override
					public void onSuccess() {
						// 数据库删除数据
						db_sql = mHelper.getWritableDatabase();
						if (db_sql.isOpen()) {
							// Rows are matched on createTime alone, so all rows sharing that time
							// string are removed together; the return value is the number of rows
							// deleted.
							long delete_status = db_sql.delete("fm_details",
									"createTime=?", new String[] { myFm_list
											.get(position).getCreateTime() });
							if (delete_status > 0) {
								Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
								db_sql.close();
								// 删除sd卡中的文件
								String path = myFm_list.get(position)
										.getLocal_path();
								File file_delete = new File(path);
								if (file_delete != null) {
									file_delete.delete();
								}
								// 从list删除数据
								myFm_list.remove(position);
								// Once the last recording is removed, a toast says there are none
								// left and the recorder screen opens with firstIn set to true. The
								// adapter still refreshes afterwards.
								if (myFm_list.size() == 0) {
									Toast.makeText(mContext, "当前没有录音", Toast.LENGTH_SHORT)
											.show();
									Intent intent = new Intent(mContext,
											MyFmRecorderActivity.class);
									intent.putExtra("firstIn", true);
									mContext.startActivity(intent);
								}
								// Rebinding shifts later rows up so their buttons capture their
								// new positions.
								notifyDataSetChanged();
							} else {
								// When no row matched, the list, the file and the open database
								// are left as they were.
								Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(mContext, "数据库异常", Toast.LENGTH_SHORT)
									.show();
						}
					}

					// Error and cancel do nothing, so the recording stays in place.
					@Override
					public void onError() {
					}

					@Override
					public void onCancel() {
					}
				});
				confirm_dialog.show();
			}
		});
		return covertView;
	}

	class ViewHolder {
		TextView tv_mycenter_myfm_title;
		TextView tv_mycenter_myfm_duration;
		ImageView btn_mycenter_myfm_delete;
		ImageView btn_mycenter_myfm_edit;
	}
}
