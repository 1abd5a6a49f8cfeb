/*
 * Shows a single list that combines songs downloaded to the BuDing folder on external storage with
 * the user's collection on the server, and lets the user clear both. Each onResume empties the
 * shared static list, adds the downloaded files whose metadata is found in the "download" ACache,
 * then fetches the collection and merges it in, keeping the download state of entries already
 * present. The clear action deletes the cached metadata and the files, asks the server to
 * uncollect every collected id, and empties the list on success. A broadcast receiver registered
 * in onCreate and unregistered in onDestroy shows a toast when a download finishes.
 */
package com.cydatra.activity.mycenter.mysongbook;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cydatra.R;
import com.cydatra.activity.MainActivity;
import com.cydatra.activity.musicplayer.MusicPlayerActivity;
import com.cydatra.adapter.mycenter.MySongBookAdapter;
import com.cydatra.bean.resource.MusicResource;
import com.cydatra.common.ACache;
import com.cydatra.common.FontManager;
import com.cydatra.common.Utils;
import com.cydatra.widget.PopupWindowDialog;
import com.cydatra.widget.SmallDialog;
import com.cydatra.widget.TaskListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySongResourceActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = MySongResourceActivity.class
			.getSimpleName();
	private static int FLAG = 0;
	private ImageButton btn_actionbar_mycenter_mysongbook_back;
	private TextView tv_action_mycenter_clearmysongbook;
	private ListView lv_mycenter_mysongbook;
	/**
	 * Static and rebuilt from scratch on every onResume; the adapter is handed this list and
	 * onItemClick indexes into it, so row positions match list positions.
	 */
	private static ArrayList<MusicResource> myCenterSongList;
	private MySongBookAdapter songAdapter;
	private SmallDialog dialog;
	/**
	 * Snapshot of the download folder from the last getLocalFiles call; dialog() deletes exactly
	 * these files, so a file added after that scan is not removed.
	 */
	private File[] fileList;
	private static final String CACHE_NAME = "download";
	/**
	 * Keyed by file name with the .mp3 part cut off; each value is the MusicResource saved for
	 * that download.
	 */
	private ACache mCache;
	private static boolean firstIn = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycenter_home_mysongbook);
		mCache = ACache.get(MySongResourceActivity.this, CACHE_NAME);
		ViewGroup root = (ViewGroup) findViewById(R.id.root);
		if (root != null) {
			FontManager.changeFonts(root);
		}
		// 自定义
		dialog = new SmallDialog(this, "");
		dialog.setCanceledOnTouchOutside(false);
		lv_mycenter_mysongbook = (ListView) findViewById(R.id.lv_mycenter_mysongbook);
		btn_actionbar_mycenter_mysongbook_back = (ImageButton) findViewById(R.id.btn_actionbar_mycenter_mysongbook_back);
		tv_action_mycenter_clearmysongbook = (TextView) findViewById(R.id.tv_action_mycenter_clearmysongbook);
		btn_actionbar_mycenter_mysongbook_back.setOnClickListener(this);
		tv_action_mycenter_clearmysongbook.setOnClickListener(this);
		myCenterSongList = new ArrayList<MusicResource>();
		// Starts with a null list; rows appear once getLocalFiles or the collection request calls
		// updateList.
		songAdapter = new MySongBookAdapter(this, null);
		lv_mycenter_mysongbook.setAdapter(songAdapter);
		lv_mycenter_mysongbook.setOnItemClickListener(this);
		// 显示对话框
		dialog.setContent("请稍候...");
		// Shown here and again by getCollectResource; only that request's callbacks dismiss it,
		// and onResume always runs that request after onCreate.
		dialog.show();
		// 注册广播监听，接收下载完成后发送的广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.cydatra.android.downmp3.BROADCAST");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Must be matched by the unregisterReceiver call in onDestroy.
		registerReceiver(mDownloadStateReceiver, filter);
	}

	/**
	 * 接收下载完成后发送的广播，下载成功时其中包含文件路径
	 */
	protected BroadcastReceiver mDownloadStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.cydatra.android.downmp3.BROADCAST")) {
				String path = intent.getStringExtra("com.cydatra.android.downmp3.PATH");
				Log.v("down", "---本地路径-------" + path);
				String title = intent.getStringExtra("com.cydatra.android.downmp3.TITLE");
				// Without a path only a log line is written; otherwise the toast combines the
				// title extra with the path.
				if (path != null) {
					String toast_message = title + ".mp3" + "下载完成\n" + "本地路径："
							+ path;
					Toast.makeText(MySongResourceActivity.this,
							toast_message, Toast.LENGTH_SHORT).show();
				} else {
					Log.v("down", "--------------未找到下载路径---------------");
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		if (myCenterSongList != null) {
			// Cleared first so that coming back from the player doesn't duplicate entries; local
			// files are added before the collection so the merge in getCollectResource can find
			// them.
			myCenterSongList.clear();
		}
		getLocalFiles();
		getCollectResource();
	}

	private void getLocalFiles() {
		File dirs_sd = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/BuDing/");
		MusicResource songBookItem;
		if (dirs_sd.exists()) {
			fileList = dirs_sd.listFiles();
			for (int i = 0; fileList != null && i < fileList.length; i++) {
				File file = fileList[i];
				String name = file.getName();
				String sName = ".mp3";
				// Only names containing .mp3 count, and everything from the first occurrence on is
				// cut, so "Rain.mp3" becomes the cache key "Rain".
				int index = name.indexOf(sName);
				if (index != -1) {
					name = name.substring(0, index);
					if (myCenterSongList != null) {
						songBookItem = (MusicResource) mCache.getAsObject(name);
						// Files with no cached metadata are skipped, so a file copied into the
						// folder by other means never shows up.
						if (songBookItem != null) {
							songBookItem.setDownLoad(true);
							songBookItem.setCollect(false);
							songBookItem.setTitle(name);
							myCenterSongList.add(songBookItem);
						}
					}
				}
			}
			songAdapter.updateList(myCenterSongList);
		} else {
			Log.v(TAG, "没有资源下载目录");
		}
	}

	/**
	 * 获取收藏资源
	 */
	private void getCollectResource() {
		String url = null;
		// Without a login the request carries no uid.
		if (!Utils.isLogin(MySongResourceActivity.this)) {
			url = "http://www.api.example/"
					+ "index.php?app=api&mod=Source&act=getCollection";
		} else {
			url = "http://www.api.example/"
					+ "index.php?app=api&mod=Source&act=getCollection&uid="
					+ Utils.getUid(MySongResourceActivity.this);
		}

		dialog.setContent("请稍候...");
		dialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				Log.v(TAG, "网络连接失败");
				Log.v("collection", "-----get----error---------------"
						+ error.toString());
				dialog.dismiss();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String str = byteToString(responseBody);
					JSONObject result = new JSONObject(str);
					// Only code 1 is processed; any other code just dismisses the dialog without a
					// message.
					int code = result.optInt("code");
					if (code == 1) {
						JSONArray array = result.optJSONArray("data");
						if (array != null && array.length() != 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject data = array.getJSONObject(i);
								String article_id = data
										.optString("article_id");
								if (article_id.isEmpty()) {
									continue;
								}
								String count = data.optString("ping_count");
								String title = data.optString("title");
								String ftitle = data.optString("ftitle");
								String down = data.optString("down");
								String file_img = data.optString("file_img");
								String file_url = data.optString("file_url");

								MusicResource item = new MusicResource();
								item.setArticle_id(article_id);
								item.setCount(count);
								item.setTitle(title);
								item.setFtitle(ftitle);
								item.setDown(down);
								item.setFile_img(file_img);
								item.setFile_url(file_url);
								item.setCollect(true);
								item.setDownLoad(false);
								// 无论如何都要更新该list
								if (myCenterSongList != null) {
									// indexOf relies on MusicResource.equals to find the local
									// copy of the same resource. When one is found, its download
									// flag and path carry over, the old entry is dropped and the
									// merged one is appended at the end.
									int index = myCenterSongList.indexOf(item);
									if (index != -1) {// 如果包含有该item
														// 则需要更新，将之前的删除，下载状态从之前的item获取
										boolean download = myCenterSongList
												.get(index).isDownLoad();
										item.setDownLoad(download);
										item.setDownloadPath(myCenterSongList
												.get(index).getDownloadPath());
										myCenterSongList.remove(index);
									}
									// An item that is not found locally is appended as collected
									// but not downloaded.
									myCenterSongList.add(item);
								}
							}
							// The clear label is dimmed to 0.4 when nothing is listed; it stays
							// clickable, and onClick then shows the empty-list toast instead.
							if (myCenterSongList.size() != 0) {
								songAdapter.updateList(myCenterSongList);
								tv_action_mycenter_clearmysongbook
										.setAlpha(1.0f);
							} else {
								tv_action_mycenter_clearmysongbook
										.setAlpha(0.4f);
								Toast.makeText(MySongResourceActivity.this,
										"暂无更多", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(MySongResourceActivity.this, "暂无更多",
									Toast.LENGTH_SHORT).show();
						}
					}

					Log.v(TAG, result.toString());

					dialog.dismiss();
				} catch (Exception e) {
					Log.v("collection", "----get-----exception---------------"
							+ e.getMessage());
					dialog.dismiss();
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(MySongResourceActivity.this,
				MusicPlayerActivity.class);
		// The cast needs MusicResource to implement Parcelable; otherwise it throws
		// ClassCastException.
		intent.putExtra("mysongbean", (Parcelable) myCenterSongList.get(position));
		intent.putExtra("FLAG", 2);
		startActivity(intent);
		Log.v("list", "----------send bean--file_url----------"
				+ myCenterSongList.get(position).getFile_url());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_actionbar_mycenter_mysongbook_back:
			finish();
			break;
		// 清空
		case R.id.tv_action_mycenter_clearmysongbook:
			if (myCenterSongList != null && myCenterSongList.size() != 0) {
				dialog();
			} else {
				Toast.makeText(MySongResourceActivity.this, "暂无更多", Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}

	protected void dialog() {
		PopupWindowDialog confirm_dialog = new PopupWindowDialog(this, "",
				"\u2265\ufe4f\u2264 确认要清空么？", "我后悔啦~", "是滴");
		confirm_dialog.setTaskListener(new TaskListener() {

			@Override
			public void onSuccess() {
				// Confirming wipes every cached entry and every file from the last scan, not only
				// the .mp3 files, before the collection is touched.
				mCache.clear();
				if (fileList != null && fileList.length > 0) {
					for (int i = 0; i < fileList.length; i++) {
						File file = fileList[i];
						String name = file.getName();
						boolean delete = file.delete();
						if (delete) {
							Log.v(TAG, "删除" + name);
						} else {
							Log.e(TAG, "删除" + name + "失败");
						}
					}
					// MainActivity is started with FLAG 7 and current 3 only when there were files
					// to delete.
					Intent intent = new Intent(
							MySongResourceActivity.this,
							MainActivity.class);
					/**
					 * 清除之后刷新
					 */
					intent.putExtra("FLAG", 7);
					intent.putExtra("current", 3);
					startActivity(intent);
					Toast.makeText(MySongResourceActivity.this, "清除成功",
							Toast.LENGTH_SHORT).show();
				}
				// The list itself is still intact at this point; it is needed to find out which
				// entries are collected.
				songAdapter.updateList(myCenterSongList);
				String ids = "";
				// Builds a comma-separated list of the collected entries' ids; for example, two
				// collected entries with ids 5 and 9 give "5,9", and downloaded-only entries are
				// left out.
				for (int i = 0; i < myCenterSongList.size(); i++) {
					MusicResource item = myCenterSongList.get(i);
					if (item.isCollect()) {
						if (i != myCenterSongList.size() - 1) {
							ids = ids + item.getArticle_id() + ",";
						} else {
							ids = ids + item.getArticle_id();
						}
					}
				}
				dialog.setContent("请稍后...");
				dialog.show();
				// With no collected entries no request is made and the dialog closes at once, so
				// the list and the adapter keep their old contents.
				if (!ids.isEmpty()) {
					cancelCollect(ids);
				} else {
					dialog.dismiss();
				}
			}

			@Override
			public void onError() {

			}

			@Override
			public void onCancel() {

			}
		});
		confirm_dialog.show();

	}

	private void cancelCollect(String ids) {
		String url = "https://www.api.example/"
				+ "index.php?app=api&mod=Source&act=unCollection"
				+ Utils.getTokenString(this);
		// The server receives the uid and all ids in one call.
		url = url + "&uid=" + Utils.getUid(this) + "&ids=" + ids;

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				dialog.dismiss();
				Toast.makeText(MySongResourceActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				JSONObject json;
				try {
					json = new JSONObject(new String(responseBody));
					int code = json.optInt("code");
					String message = json.optString("message");
					if (code == 1) {
						// Only code 1 empties the list and the adapter; the server's message is
						// shown in either case.
						myCenterSongList.clear();
						songAdapter.updateList(myCenterSongList);
					}
					dialog.dismiss();
					Log.v(TAG, json.toString());
					Toast.makeText(MySongResourceActivity.this, message, Toast.LENGTH_SHORT)
							.show();
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
					Toast.makeText(MySongResourceActivity.this, "数据解析错误", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (mDownloadStateReceiver != null) {
			// 注销广播接收器
			unregisterReceiver(mDownloadStateReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Decodes as UTF-8 and returns null only if that charset is unsupported; the caller's catch
	 * block then handles the failed parse.
	 */
	public String byteToString(byte[] responseBody) {
		String strRead = null;
		try {
			strRead = new String(responseBody, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return strRead;
	}
}
