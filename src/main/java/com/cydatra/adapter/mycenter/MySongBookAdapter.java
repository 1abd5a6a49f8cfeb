/*
 * Backs the song-book list: each row shows a cover image, title and count, plus a download button
 * and a favourite button whose state comes from the MusicResource flags. Each button's tag mirrors
 * that state (null means not yet done, "download" or "collect" means done), and the click handlers
 * branch on the tag rather than re-reading the item. Download starts DownMp3Service with the song
 * as an extra. Favourite calls the collect or uncollect endpoint through AsyncHttpClient while the
 * shared SmallDialog shows, and on code 1 updates the item flag and the button; uncollect also
 * drops the row.
 */
package com.cydatra.adapter.mycenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cydatra.R;
import com.cydatra.bean.resource.MusicResource;
import com.cydatra.common.ACache;
import com.cydatra.common.FontManager;
import com.cydatra.common.Utils;
import com.cydatra.service.resource.DownMp3Service;
import com.cydatra.widget.SmallDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MySongBookAdapter extends BaseAdapter{
	Context mContext;
	ArrayList<MusicResource> mSongList;
	/**
	 * One progress dialog shared by all rows: every favourite click shows it and both HTTP
	 * callbacks dismiss it. Outside touches don't close it, so it stays up until the request ends.
	 */
	private SmallDialog dialog;
	private ACache mCollect;
	private ACache mDownLoad;
	/**
	 * The list is kept by reference, not copied, so the row removal in cancelCollect also changes
	 * the caller's list.
	 */
	public MySongBookAdapter(Context context, ArrayList<MusicResource> songList){
		this.mContext = context;
		this.mSongList = songList;
		mCollect = ACache.get(this.mContext, "collect_num");
		mDownLoad = ACache.get(this.mContext, "download_num");
		dialog = new SmallDialog(context, "");
		dialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Swaps the backing list and asks the attached view to redraw; cancelCollect passes the same
	 * list to refresh after an in-place removal.
	 */
	public void updateList(ArrayList<MusicResource> list){		
		this.mSongList = list;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list yields zero rows instead of failing.
		return mSongList == null ? 0 : mSongList.size();
	}
	
	
	@Override
	public MusicResource getItem(int position) {
		// Throws on a position outside the current list; the click handlers call this with the
		// position captured when the row was bound.
		return mSongList.get(position);
	}

	@Override
	public long getItemId(int position) {		
		return position;
	}

	class ViewHolder{
		ImageView mSongIcon;
		TextView mSongTitle;
		TextView mPopularIndex;
		ImageView btn_mycenter_mysongbook_down;
		ImageView btn_mycenter_mysongbook_favor;
	}
	@Override
	public View getView(final int position, View covertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row is inflated, restyled and searched with findViewById; a recycled row
		// reuses the holder stored in its tag.
		if(covertView == null){
			covertView = LayoutInflater.from(mContext).inflate(R.layout.item_fm_serachsub_listview, null);
			FontManager.changeFonts((ViewGroup) covertView);
			holder = new ViewHolder();
			holder.mSongIcon = (ImageView) covertView.findViewById(R.id.iv_mycenter_mysongbook_pic);
			holder.mSongTitle = (TextView) covertView.findViewById(R.id.tv_mycenter_mysongbook_songname);	
			holder.mPopularIndex = (TextView) covertView.findViewById(R.id.tv_mycenter_mysongbook_count);
			holder.btn_mycenter_mysongbook_favor = (ImageView) covertView.findViewById(R.id.btn_mycenter_mysongbook_favor);
			holder.btn_mycenter_mysongbook_down = (ImageView) covertView.findViewById(R.id.btn_mycenter_mysongbook_down);
			covertView.setTag(holder);
		} else{
			holder = (ViewHolder) covertView.getTag();
		}
		
		final MusicResource songBookItem = mSongList.get(position);		
		// The launcher icon stands in while loading and on failure; RGB_565 stores two bytes per
		// pixel instead of four.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_launcher)
		.showImageOnFail(R.drawable.ic_launcher)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		ImageLoader.getInstance().displayImage(songBookItem.getFile_img(), holder.mSongIcon, options);
		holder.mSongTitle.setText(songBookItem.getTitle());
		holder.mPopularIndex.setText(songBookItem.getCount());
		
		// Reset both buttons first, because a recycled row may still carry another song's icon and
		// tag; the branches below only switch on states that apply.
		holder.btn_mycenter_mysongbook_down.setImageResource(R.drawable.ic_mycenter_down_normal);
		holder.btn_mycenter_mysongbook_down.setTag(null);
		holder.btn_mycenter_mysongbook_favor.setImageResource(R.drawable.ic_mycenter_favour_normal);
		holder.btn_mycenter_mysongbook_favor.setTag(null);
		
		// Flags map to icon plus tag: both set presses both buttons, collect only presses
		// favourite, download only presses download, and neither keeps the reset state.
		if(songBookItem.isDownLoad() && songBookItem.isCollect()){
			holder.btn_mycenter_mysongbook_down.setImageResource(R.drawable.ic_mycenter_down_press);
			holder.btn_mycenter_mysongbook_down.setTag("download");
			holder.btn_mycenter_mysongbook_favor.setImageResource(R.drawable.ic_mycenter_favour_press);
			holder.btn_mycenter_mysongbook_favor.setTag("collect");
		}else if(songBookItem.isCollect()){
			holder.btn_mycenter_mysongbook_down.setImageResource(R.drawable.ic_mycenter_down_normal);
			holder.btn_mycenter_mysongbook_down.setTag(null);
			holder.btn_mycenter_mysongbook_favor.setImageResource(R.drawable.ic_mycenter_favour_press);
			holder.btn_mycenter_mysongbook_favor.setTag("collect");
		}else if(songBookItem.isDownLoad()){
			holder.btn_mycenter_mysongbook_down.setImageResource(R.drawable.ic_mycenter_down_press);
			holder.btn_mycenter_mysongbook_down.setTag("download");
			holder.btn_mycenter_mysongbook_favor.setImageResource(R.drawable.ic_mycenter_favour_normal);
			holder.btn_mycenter_mysongbook_favor.setTag(null);
		}
		
		holder.btn_mycenter_mysongbook_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag, not isDownLoad, decides. A null tag starts the download and marks the
				// button at once, before the service reports anything, so a second tap only shows
				// the already-downloaded toast.
				String tag = (String) v.getTag();
				if(tag == null){
					v.setTag("download");
					((ImageView) v).setImageResource(R.drawable.ic_mycenter_down_press);
					Intent i = new Intent(mContext,DownMp3Service.class);
					i.putExtra("song",(Parcelable) getItem(position));
					mContext.startService(i);
					Log.v("down", "----------send-----downloadUrl---------"+ getItem(position).getFile_url());
					Toast.makeText(mContext, "正在下载", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(mContext, "此资源已经下载过了", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		holder.btn_mycenter_mysongbook_favor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String ids = getItem(position).getArticle_id();
				// Without a login no request is sent and the dialog is never shown.
				if(!Utils.isLogin(mContext)){
					Toast.makeText(mContext, "请先登录哦~", Toast.LENGTH_SHORT).show();
				}else{
					String tag = (String) v.getTag();
					dialog.setContent("请稍候...");
					dialog.show();
					// A null tag means the song is not yet collected, so add it; any tag means
					// remove it.
					if(tag == null){
						collectUnion((ImageView) v,ids,position);					
					}else{
						cancelCollect((ImageView) v,ids,position);
					}
				}
			}
		});
		return covertView;
	}
	private static int mPosition;
	/**
	 * Sends the collect request as a GET whose query carries the token string, the article ids and
	 * the uid; the button changes only after the server confirms.
	 */
	private void collectUnion(final ImageView favor, final String ids, final int position) {
		String url = "https://www.songbook.example/index.php?app=api&mod=Source&act=setCollection"+Utils.getTokenString(mContext);
		url += "&ids="+ids;		
		url += "&uid="+Utils.getUid(mContext);
				
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				// Any failure dismisses the dialog and shows the same toast, and the button keeps
				// its old state.
				dialog.dismiss();
				Toast.makeText(mContext, "网络连接超时", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				dialog.dismiss();
				try {
					String str = byteToString(responseBody);
					JSONObject result = new JSONObject(str);
					// optInt gives 0 when "code" is absent, so only an explicit 1 counts as
					// success; the server's message is shown either way.
					final int code = result.optInt("code");
					String message = result.optString("message");
					if(code == 1){
						//服务器处理成功后更新adapter界面
						getItem(position).setCollect(true);
						favor.setImageResource(R.drawable.ic_mycenter_favour_press);
						favor.setTag("collect");
					}	
					Log.v("ResourceCheckUnionAdapter", result.toString());
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
					// On an unparseable body the dialog is already gone and the button is left
					// unchanged.
					Toast.makeText(mContext, "数据解析错误", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Same flow as collectUnion against the uncollect action; on success it also removes the row
	 * from the list.
	 */
	private void cancelCollect(final ImageView favor, final String ids, final int position) {
		String url = "https://www.songbook.example/index.php?app=api&mod=Source&act=unCollection"+Utils.getTokenString(mContext);
		url += "&uid="+Utils.getUid(mContext)+"&ids="+ids;
				
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				dialog.dismiss();
				Toast.makeText(mContext, "网络连接超时", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				dialog.dismiss();
				try {
					String str = byteToString(responseBody);
					JSONObject result = new JSONObject(str);
					final int code = result.optInt("code");
					String message = result.optString("message");
					if(code == 1){
						//服务器处理成功后更新adapter界面
						//让服务器处理完以后动态更新列表
						getItem(position).setCollect(false);
						favor.setImageResource(R.drawable.ic_mycenter_favour_normal);
						favor.setTag(null);
						// The row is removed only while mPosition is not -1. Removal shifts every
						// later row up by one, e.g. removing position 2 of 5 leaves 4 rows, and
						// updateList then redraws.
						if(mPosition != -1){
							mSongList.remove(position);
							updateList(mSongList);
						}
					}	
					Log.v("ResourceCheckUnionAdapter", result.toString());
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据解析错误", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	//字节转成string 
	public String byteToString(byte[] responseBody) {
		// new String with "utf-8" throws only if the charset is unsupported, which Java guarantees
		// it isn't, so the null return is not reached for a non-null body.
		String strRead = null;
		try {
			strRead = new String(responseBody,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return strRead;
	}
}
