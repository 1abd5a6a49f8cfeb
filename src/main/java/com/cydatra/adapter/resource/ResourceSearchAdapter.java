/*
 * Backs the search results list. Each row shows a cover image, the title with the first match of
 * the search words coloured green, a count text, and buttons to collect and download. getView
 * binds rows from search_list and keeps each button's state in its view tag: null for not done,
 * "collect" or "download" for done. A favour click needs a logged-in user, shows the shared
 * progress dialog and sends a collect or cancel GET request; a response with code 1 updates the
 * item and the button. A download click marks the button pressed and starts DownMp3Service with
 * the item as a Parcelable extra.
 */
package com.cydatra.adapter.resource;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceSearchAdapter extends BaseAdapter {
	/**
	 * Log tag used for the server responses in the two request callbacks.
	 */
	private static final String TAG = ResourceSearchAdapter.class.getSimpleName();
	ArrayList<MusicResource> search_list;
	Context mContext;
	/**
	 * The search text whose first occurrence in each title is highlighted. It is fixed for the
	 * adapter's life, since updateList does not change it.
	 */
	private String words;
	private SmallDialog dialog;
	/**
	 * Static, so it is shared by all instances. It holds the row currently being bound and is
	 * reassigned on each getView.
	 */
	private static MusicResource searchItem; 

	public ResourceSearchAdapter(Context context, String words,
			ArrayList<MusicResource> searchList) {
		this.mContext = context;
		this.search_list = searchList;
		this.words = words;
		dialog = new SmallDialog(context, ""); // 创建Dialog对象
		// Only the request callbacks can close the dialog; touching outside it does nothing.
		dialog.setCanceledOnTouchOutside(false);
	}
	
	@Override
	public int getCount() {
		return search_list.size();
	}
	
	/**
	 * Swaps in the new result list by reference and rebinds the visible rows. The search words
	 * stay the same.
	 */
	public void updateList(ArrayList<MusicResource> searchList) {
		this.search_list = searchList;
		notifyDataSetChanged();
	}
	
	@Override
	public MusicResource getItem(int position) {

		return search_list.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The row position serves as the id.
		return position;
	}

	@Override
	public View getView(final int position, View covertView, ViewGroup parent) {
		final ViewHolder holder;
		// Inflating and looking up the child views happen only for a new row. A recycled row
		// brings its ViewHolder in its tag.
		if (covertView == null) {
			covertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_resource_searchresource, null);

			// 改变字体
			if (covertView != null) {
				ViewGroup viewGroup = (ViewGroup) covertView;
				FontManager.changeFonts(viewGroup);
			}

			holder = new ViewHolder();
			holder.iv_resource_searchresource_pic = (ImageView) covertView
					.findViewById(R.id.iv_resource_searchresource_pic);
			holder.tv_resource_searchresource_songname = (TextView) covertView
					.findViewById(R.id.tv_resource_searchresource_songname);
			holder.tv_mycenter_mysongbook_count = (TextView) covertView
					.findViewById(R.id.tv_mycenter_mysongbook_count);
			holder.btn_mycenter_mysongbook_search_down = (ImageView) covertView
					.findViewById(R.id.btn_mycenter_mysongbook_search_down);
			holder.btn_mycenter_mysongbook_search_favor = (ImageView) covertView
					.findViewById(R.id.btn_mycenter_mysongbook_search_favor);
			covertView.setTag(holder);
		} else {
			holder = (ViewHolder) covertView.getTag();
		}

		if (search_list != null) {
			searchItem = getItem(position);
		}

		NetComTools.getInstance(mContext).loadNetImage(
				holder.iv_resource_searchresource_pic,
				searchItem.getFile_img(),
				R.drawable.ic_little_player_default, 0, 0);
		String title = searchItem.getTitle();
		
		//high light
		int start = title.indexOf(words);
		// With no match the title is set as plain text, which also replaces any span left on a
		// recycled row.
		if(start != -1){
			int end = start + words.length();
			
			SpannableString s = new SpannableString(title);
			// SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text inserted at either
			// end of the span.
			s.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.green)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tv_resource_searchresource_songname.setText(s);
		}else{
			holder.tv_resource_searchresource_songname.setText(title);
		}

		
		holder.tv_mycenter_mysongbook_count.setText(searchItem.getCount());
		final ImageView btn_mycenter_mysongbook_search_favor = holder.btn_mycenter_mysongbook_search_favor;
		final ImageView btn_mycenter_mysongbook_search_down = holder.btn_mycenter_mysongbook_search_down;
		// Both buttons are reset to the normal icon and a null tag before the state branches,
		// because a recycled row keeps the last item's icons and tags. Items neither collected nor
		// downloaded rely on this reset.
		holder.btn_mycenter_mysongbook_search_down
				.setImageResource(R.drawable.ic_mycenter_down_normal);
		holder.btn_mycenter_mysongbook_search_down.setTag(null);
		holder.btn_mycenter_mysongbook_search_favor
				.setImageResource(R.drawable.ic_mycenter_favour_normal);
		holder.btn_mycenter_mysongbook_search_favor.setTag(null);
		// These tags are what the click listeners read to decide between collecting, cancelling
		// and downloading.
		if (searchItem.isDownLoad() && searchItem.isCollect()) {
			holder.btn_mycenter_mysongbook_search_down
					.setImageResource(R.drawable.ic_mycenter_down_press);
			holder.btn_mycenter_mysongbook_search_down.setTag("download");
			holder.btn_mycenter_mysongbook_search_favor
					.setImageResource(R.drawable.ic_mycenter_favour_press);
			holder.btn_mycenter_mysongbook_search_favor.setTag("collect");
		} else if (searchItem.isCollect()) {
			// 收藏
			holder.btn_mycenter_mysongbook_search_down
					.setImageResource(R.drawable.ic_mycenter_down_normal);
			holder.btn_mycenter_mysongbook_search_down.setTag(null);
			holder.btn_mycenter_mysongbook_search_favor
					.setImageResource(R.drawable.ic_mycenter_favour_press);
			holder.btn_mycenter_mysongbook_search_favor.setTag("collect");
		} else if (searchItem.isDownLoad()) {
			// 下载
			holder.btn_mycenter_mysongbook_search_down
					.setImageResource(R.drawable.ic_mycenter_down_press);
			holder.btn_mycenter_mysongbook_search_down.setTag("download");
			holder.btn_mycenter_mysongbook_search_favor
					.setImageResource(R.drawable.ic_mycenter_favour_normal);
			holder.btn_mycenter_mysongbook_search_favor.setTag(null);
		}
		
		btn_mycenter_mysongbook_search_favor
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The item is read at click time through the captured position, so it
						// reflects the current list.
						String ids = getItem(position).getArticle_id();
						// 判断是否已经登录
						if (!Utils.isLogin(mContext)) {
							Toast.makeText(mContext, "请先登录哦~", Toast.LENGTH_SHORT)
									.show();
							return;
						}
						// The dialog goes up before the request; collectUnion or cancelCollect
						// dismisses it in both the success and failure callbacks.
						dialog.setContent("请稍后...");
						dialog.show();
						// 判断是否已经收藏
						String tag = (String) v.getTag();
						// A null tag means not collected, so the click collects. Otherwise the
						// item is collected and the click cancels it.
						if (tag == null) {
							// 如果没有收藏
							collectUnion((ImageView) v, ids, position);
						} else {
							// 已经收藏，则取消收藏
							cancelCollect((ImageView) v, ids, position);
						}
					}
        });
        
        btn_mycenter_mysongbook_search_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the tag through the captured button reference, which is the same view as
                // v. The tag is the one set during binding or by an earlier click.
                String tag = (String)btn_mycenter_mysongbook_search_down.getTag();
                if(tag == null){
                    // The button is marked before the service starts, so a repeat click shows the
                    // already-downloaded toast. The item's download flag is left as it was, so a
                    // later rebind resets the icon unless the item reports it downloaded.
                    v.setTag("download");
                    ((ImageView)v).setImageResource(R.drawable.ic_mycenter_down_press);
                    Intent intent = new Intent(mContext, DownMp3Service.class);
    				// The cast throws ClassCastException unless MusicResource is Parcelable. The
    				// service reads the item under the key song.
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

	class ViewHolder {
		ImageView iv_resource_searchresource_pic;
		TextView tv_resource_searchresource_songname;
		TextView tv_mycenter_mysongbook_count;
		ImageView btn_mycenter_mysongbook_search_favor;
		ImageView btn_mycenter_mysongbook_search_down;
	}


	/**
	 * 联盟收藏
	 */
	private void collectUnion(final ImageView favor, String ids,
			final int position) {
		// The collect request carries the token string, the item id and the user id appended as
		// query text.
		String url = "https://api.example/index.php?app=api&mod=Source&act=setCollection"
				+ Utils.getTokenString(mContext);
		url += ("&ids=" + ids);
		url += ("&uid=" + Utils.getUid(mContext));
		AsyncHttpClient queryClient = new AsyncHttpClient();
		queryClient.get(url, new AsyncHttpResponseHandler() {

			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dialog.dismiss();
				try {
					// The body is decoded with the platform default charset before JSON parsing.
					JSONObject js = new JSONObject(new String(arg2));
					int code = js.optInt("code");
					String message = js.optString("message");
					// Only code 1 counts as success, and only then are the item flag, icon and tag
					// updated. Any other code changes nothing but the toast.
					if (code == 1) {
						getItem(position).setCollect(true);
						favor
								.setImageResource(R.drawable.ic_mycenter_favour_press);
						favor.setTag("collect");
					}
					Log.v(TAG,js.toString());
					// The server message is toasted for every code, so failures are reported in
					// the server's wording.
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据解析错误", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// On network failure the item and the button stay as they were, so the user may
				// retry.
				Toast.makeText(mContext, "网络连接超时", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}

	/**
	 * 取消收藏
	 */
	private void cancelCollect(final ImageView favor, String ids,
			final int position) {
		String url = "https://api.example/index.php?app=api&mod=Source&act=unCollection"
				+ Utils.getTokenString(mContext);
		// The cancel request appends uid before ids, the reverse of the order in collectUnion.
		url += ("&uid=" + Utils.getUid(mContext));
		url += ("&ids=" + ids);
		AsyncHttpClient queryClient = new AsyncHttpClient();
		queryClient.get(url, new AsyncHttpResponseHandler() {

			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dialog.dismiss();
				try {
					JSONObject js = new JSONObject(new String(arg2));
					int code = js.optInt("code");
					String message = js.optString("message");
					if (code == 1) {
						getItem(position).setCollect(false);
						favor
								.setImageResource(R.drawable.ic_mycenter_favour_normal);
						favor.setTag(null);
						// Rebinds the visible rows so every view reflects the cleared collect
						// flag.
						notifyDataSetChanged();
					}
					Log.v(TAG, js.toString());
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据解析错误", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				Toast.makeText(mContext, "网络连接超时", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});

	}

}
