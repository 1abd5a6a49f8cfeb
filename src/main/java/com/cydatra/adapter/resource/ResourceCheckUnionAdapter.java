/*
 * Backs a list of music resources whose rows show a rank, a cover image, a title, a count text and
 * two toggle buttons, one to collect and one to download. getView binds each row from
 * checkUnionList and stores each button's state in its view tag: a null tag means not yet done,
 * while "collect" or "download" means done. A favour click shows the shared progress dialog and
 * calls collectUnion or cancelCollect. Each of these sends a GET request, and a response code of 1
 * updates the item and the button. A download click starts DownMp3Service with the item as a
 * Parcelable extra.
 */
package com.cydatra.adapter.resource;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cydatra.R;
import com.cydatra.bean.resource.MusicResource;
import com.cydatra.common.FontManager;
import com.cydatra.common.Utils;
import com.cydatra.common.jsondemo.NetComTools;
import com.cydatra.service.resource.DownMp3Service;
import com.cydatra.widget.SmallDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceCheckUnionAdapter extends BaseAdapter {
	/**
	 * Static, so every instance of this adapter shares it. getView overwrites it with the row
	 * being bound. The click listeners do not read it and fetch getItem(position) instead.
	 */
	private static MusicResource searchItem;
	ArrayList<MusicResource> checkUnionList;
	Context mContext;
	/**
	 * One progress dialog per adapter. The favour click shows it, and both the success and failure
	 * callbacks of the request dismiss it.
	 */
	private SmallDialog dialog;

	public ResourceCheckUnionAdapter(Context context,
			ArrayList<MusicResource> checkUnionList) {
		mContext = context;
		this.checkUnionList = checkUnionList;
		// Touching outside does not cancel the dialog, so it stays up until a request callback
		// dismisses it.
		dialog = new SmallDialog(context, ""); // 创建Dialog对象
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Replaces the list reference rather than copying into it, then asks the list view to rebind
	 * all visible rows.
	 */
	public void updateList(ArrayList<MusicResource> checkUnionList) {
		this.checkUnionList = checkUnionList;
		notifyDataSetChanged();
	}

	/**
	 * 我的联盟是全部都收藏的
	 */
	public void setAllItemCollect() {
		// Sets the flag on the items only. Visible rows keep their old icons until the next bind,
		// such as a call to updateList.
		if (checkUnionList != null && checkUnionList.size() != 0) {
			for (int i = 0; i < checkUnionList.size(); i++) {
				checkUnionList.get(i).setCollect(true);
			}

		}
	}

	@Override
	public int getCount() {
		return checkUnionList.size();
	}

	@Override
	public MusicResource getItem(int position) {

		return checkUnionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when updateList swaps the list.
		return position;
	}

	@Override
	public View getView(final int position, View covertView, ViewGroup parent) {
		final ViewHolder holder;
		// Row views are recycled. A new row is inflated, and its child views cached in a
		// ViewHolder tag, only when there is no view to reuse.
		if (covertView == null) {
			covertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_union_listview, null);

			// 改变字体
			if (covertView != null) {
				ViewGroup viewGroup = (ViewGroup) covertView;
				// Applies the app font once, to the freshly inflated row; recycled rows already
				// carry it.
				FontManager.changeFonts(viewGroup);
			}

			holder = new ViewHolder();
			holder.tv_union_no = (TextView) covertView
					.findViewById(R.id.tv_union_no);
			holder.iv_union_icon = (ImageView) covertView
					.findViewById(R.id.iv_union_icon);
			holder.tv_union_title = (TextView) covertView
					.findViewById(R.id.tv_union_title);
			holder.tv_union_popular = (TextView) covertView
					.findViewById(R.id.tv_union_popular);
			holder.btn_union_favor = (ImageView) covertView
					.findViewById(R.id.btn_union_favor);
			holder.btn_union_down = (ImageView) covertView
					.findViewById(R.id.btn_union_down);
			covertView.setTag(holder);
		} else {

			holder = (ViewHolder) covertView.getTag();
		}
		if (checkUnionList != null) {
			searchItem = getItem(position);
		}

		NetComTools.getInstance(mContext).loadNetImage(holder.iv_union_icon,
				searchItem.getFile_img(), R.drawable.ic_little_player_default,
				0, 0);
		// Shows a one-based rank, e.g. position 0 shows 1.
		holder.tv_union_no.setText((position + 1) + "");
		holder.tv_union_title.setText(searchItem.getTitle());
		holder.tv_union_popular.setText(searchItem.getCount());

		final ImageView btn_union_favor = holder.btn_union_favor;
		final ImageView btn_union_down = holder.btn_union_down;
		// Both buttons are first reset to the normal icon and a null tag, because a recycled row
		// still holds the previous item's state. An item that is neither downloaded nor collected
		// keeps this reset state, since no branch below matches it.
		holder.btn_union_down
		.setImageResource(R.drawable.ic_mycenter_down_normal);
		holder.btn_union_down.setTag(null);
		holder.btn_union_favor
		.setImageResource(R.drawable.ic_mycenter_favour_normal);
		holder.btn_union_favor.setTag(null);
		// The tags written here are what the click listeners read to choose between collecting,
		// cancelling and downloading.
		if (searchItem.isDownLoad() && searchItem.isCollect()) {
			holder.btn_union_down
			.setImageResource(R.drawable.ic_mycenter_down_press);
			holder.btn_union_down.setTag("download");
			holder.btn_union_favor
			.setImageResource(R.drawable.ic_mycenter_favour_press);
			holder.btn_union_favor.setTag("collect");
		} else if (searchItem.isCollect()) {
			// 收藏
			holder.btn_union_down
			.setImageResource(R.drawable.ic_mycenter_down_normal);
			holder.btn_union_down.setTag(null);
			holder.btn_union_favor
			.setImageResource(R.drawable.ic_mycenter_favour_press);
			holder.btn_union_favor.setTag("collect");
		} else if (searchItem.isDownLoad()) {
			// 下载
			holder.btn_union_down
					.setImageResource(R.drawable.ic_mycenter_down_press);
			holder.btn_union_down.setTag("download");
			holder.btn_union_favor
			.setImageResource(R.drawable.ic_mycenter_favour_normal);
			holder.btn_union_favor.setTag(null);
		}

		/**
		 * 收藏按钮监听
		 */
		btn_union_favor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is looked up at click time, so after updateList the position refers to
				// the new list.
				String ids = getItem(position).getArticle_id();
				// 判断是否已经登录
				if (!Utils.isLogin(mContext)) {
					Toast.makeText(mContext, "请先登录哦~", Toast.LENGTH_SHORT).show();
					return;
				}
				// The dialog is shown before the request is sent; collectUnion or cancelCollect
				// dismisses it when the response or failure arrives.
				dialog.setContent("请稍后...");
				dialog.show();
				// 判断是否已经收藏
				String tag = (String) v.getTag();
				// A null tag means the item is not collected, so the click collects it. Any other
				// tag means it is collected, so the click cancels.
				if (tag == null) {
					Log.v("adapter", "-----afinal----btn_collection--tag==null------");
					// 如果没有收藏
					collectUnion((ImageView) v, ids, position);
				} else {
					Log.v("adapter", "-----afinal----btn_collection--tag!=null------");
					// 已经收藏，则取消收藏
					cancelCollect((ImageView) v, ids, position);
				}
			}
		});

		/**
		 * 下载按钮监听
		 */
		btn_union_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 先判断是否已经下载
				String tag = (String) v.getTag();
	            // The button is marked downloaded and pressed before the service runs, so a second
	            // click only shows the already-downloaded toast. The item's own download flag is
	            // not changed here.
	            if(tag == null){
	                v.setTag("download");
	                ((ImageView)v).setImageResource(R.drawable.ic_mycenter_down_press);
	                Intent intent = new Intent(mContext, DownMp3Service.class);
					// The cast throws ClassCastException unless MusicResource is Parcelable. The
					// service receives the item under the key song.
					intent.putExtra("song", (Parcelable) getItem(position));
					mContext.startService(intent);
					Toast.makeText(mContext, "正在下载", Toast.LENGTH_SHORT).show();
	            }else{
	            	Toast.makeText(mContext, "此资源已经下载过了", Toast.LENGTH_SHORT).show();
	                return;
	            }
			}
		});

		return covertView;
	}

	/**
	 * 联盟收藏
	 */
	private void collectUnion(final ImageView favor, String ids,
			final int position) {
		// Builds the collect request by appending the token string, the item id and the user id to
		// the endpoint as query text.
		String url = "https://api.example/index.php?app=api&mod=Source&act=setCollection" + Utils.getTokenString(mContext) + "&ids=" + ids;
		url += ("&uid=" + Utils.getUid(mContext));
		AsyncHttpClient queryClient = new AsyncHttpClient();
		queryClient.get(url, new AsyncHttpResponseHandler() {

			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dialog.dismiss();
				try {
					String result = byteToString(arg2);
					Log.v("collection", "----adapter-----result---------------" + result);
					JSONObject js = new JSONObject(result);
					int code = js.optInt("code");
					String message = js.optString("message");
					// Only code 1 counts as success. The item is then flagged collected and the
					// button switches to the pressed icon with the collect tag; any other code
					// leaves both unchanged.
					if(code == 1){
						getItem(position).setCollect(true);
						favor
						.setImageResource(R.drawable.ic_mycenter_favour_press);
						favor.setTag("collect");
					}
					Log.v("ResourceCheckUnionAdapter", "------收藏结果：------------" + js.toString());
					// The server's message is toasted whatever the code, so a rejection is shown
					// in the server's own words.
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
					Log.v("collection", "----adapter-----exception---------------" + e.getMessage());
					Toast.makeText(mContext, "数据解析错误", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// On failure the item and the button are left unchanged, so the user can click
				// again.
				Toast.makeText(mContext, "网络连接超时", Toast.LENGTH_SHORT).show();
				Log.v("collection", "-----get----error---------------" + arg3.toString());
				dialog.dismiss();
			}
		});
	}

	/**
	 * Decodes the response body as UTF-8. Every Java platform must support that charset, so the
	 * catch is not expected to run.
	 */
	public String byteToString(byte[] bytes) {
		String strRead = null;
		try {
			strRead = new String(bytes, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return strRead;
	}

	/**
	 * 取消收藏
	 */
	private void cancelCollect(final ImageView favor, String ids,
			final int position) {
		// Same request shape as collectUnion but for the cancel action, with uid appended before
		// ids.
		String url = "https://api.example/index.php?app=api&mod=Source&act=unCollection"
				+ Utils.getTokenString(mContext);
		url += ("&uid=" + Utils.getUid(mContext));
		url += ("&ids=" + ids);
		AsyncHttpClient queryClient = new AsyncHttpClient();
		queryClient.get(url, new AsyncHttpResponseHandler() {

			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dialog.dismiss();
				try {
					String result = byteToString(arg2);
					JSONObject js = new JSONObject(result);
					int code = js.optInt("code");
					String message = js.optString("message");
					if(code == 1){
						// On success the item is cleared and the button reset.
						// notifyDataSetChanged then rebinds the visible rows from the item flags.
						getItem(position).setCollect(false);
						favor.setImageResource(R.drawable.ic_mycenter_favour_normal);
						favor.setTag(null);
						notifyDataSetChanged();
					}
					Log.v("ResourceCheckUnionAdapter", "----------取消收藏结果：------------" + js.toString());
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据解析错误", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dialog.dismiss();
				Toast.makeText(mContext, "网络连接超时", Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Caches a row's child views so getView can skip findViewById for recycled rows.
	 */
	public class ViewHolder {
		public TextView tv_union_no;
		public ImageView iv_union_icon;
		public TextView tv_union_title;
		public TextView tv_union_popular;
		public ImageView btn_union_favor;
		public ImageView btn_union_down;
	}
}
