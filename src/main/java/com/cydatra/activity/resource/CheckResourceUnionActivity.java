/*
 * Shows one resource group's songs in a list, fetched from a server by the group id in the
 * starting intent, and lets the user play one or all songs, favourite or unfavourite them all at
 * once, and download them all. The network callbacks fill checkUnionListViewItemList, which the
 * adapter, click handlers, broadcast receiver and local-file scan all read and change in place.
 * Bulk download goes through mHandler: each song becomes a DOWNLOAD message that starts
 * DownMp3Service, and each completion broadcast becomes a DOWNLOAD_SUCCESS message that counts
 * toward the all-done toast. Downloaded songs are recognised by matching .mp3 files in a storage
 * folder against objects kept in an ACache, on every resume and after each load.
 */
package com.cydatra.activity.resource;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cydatra.R;
import com.cydatra.activity.musicplayer.MusicPlayerActivity;
import com.cydatra.adapter.resource.ResourceCheckUnionAdapter;
import com.cydatra.bean.resource.MusicResource;
import com.cydatra.common.ACache;
import com.cydatra.common.FontManager;
import com.cydatra.common.Utils;
import com.cydatra.common.jsondemo.NetComTools;
import com.cydatra.service.resource.DownMp3Service;
import com.cydatra.widget.SmallDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the four buttons and its own item listener for the list;
 * onClick dispatches on the view id.
 */
public class CheckResourceUnionActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView lv_resource_checkunion;
	/**
	 * Set only after a successful parse; null until then, which getLocalFiles checks before
	 * refreshing it.
	 */
	private ResourceCheckUnionAdapter adapter;

	private ImageButton btn_actionbar_resource_checkunion_back;
	/**
	 * Group id from the launching intent; static, so it is shared by every instance of this
	 * activity, and play-all sends it to the player.
	 */
	private static String id = null;
	private Intent intent;
	/**
	 * Cover extra from the intent, forwarded unchanged to the player by both the single-song and
	 * play-all paths.
	 */
	private static String cover = "";
	private ImageView album_cover;
	/**
	 * Read from the intent's bid extra and passed to loadCover as the image URL.
	 */
	private static String bid = "";
	private static String albumName;

	private Button btn_resource_checkunion_playall;
	private Button btn_resource_checkunion_favorall;
	private Button btn_resource_checkunion_downall;

	// 已经下载的歌曲
	private File[] fileList;

	/**
	 * Reassigned for every parsed JSON entry, so after parsing it refers to the last song in the
	 * list.
	 */
	private MusicResource item;
	// 歌本数据
	private ArrayList<MusicResource> checkUnionListViewItemList;
	private ArrayList<MusicResource> checkUnionListViewItemList_down;

	private static int FLAG = 0;
	private static String FAVOR = "FALSE";
	private static String DOWN = "FALSE";
	/**
	 * Handler message codes: DOWNLOAD starts one song's download, DOWNLOAD_SUCCESS counts one
	 * finished download.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_SUCCESS = 16;
	private static final int DOWNLOAD_ERROR = 17;
	private static boolean gotData = false; // 是否获取到了数据
	/**
	 * Becomes true when downCount reaches the list size; onClick reads it to tell a running bulk
	 * download from a finished one.
	 */
	private static boolean downFinish = false;

	/**
	 * Name of the ACache store whose entries getLocalFiles looks up by file name.
	 */
	private static final String CACHE_NAME = "download";
	private ACache mCache;
	/**
	 * Progress dialog shared by the list load and both favourite requests; every response path
	 * dismisses it.
	 */
	private SmallDialog dialog;
	/**
	 * Completion broadcasts counted during a bulk download, compared against the list size in
	 * mHandler.
	 */
	int downCount = 0;
	/**
	 * True once download-all starts; routes later completion broadcasts to the counter instead of
	 * a per-song toast.
	 */
	boolean isDownAll = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resource_home_checkunion);

		// Applies the shared font to every view under the root; skipped when the layout has no
		// view with the root id.
		ViewGroup root = (ViewGroup) findViewById(R.id.root);
		if (null != root) {
			FontManager.changeFonts(root);
		}
		
		// Created before onResume runs, because getLocalFiles needs mCache to recognise downloaded
		// songs.
		mCache = ACache.get(CheckResourceUnionActivity.this, CACHE_NAME);
		dialog = new SmallDialog(this, "");
		dialog.setCanceledOnTouchOutside(false);
		checkUnionListViewItemList_down = new ArrayList<MusicResource>();

		// -------------listview--------------
		lv_resource_checkunion = (ListView) findViewById(R.id.lv_resource_checkunion);
		btn_actionbar_resource_checkunion_back = (ImageButton) findViewById(R.id.btn_actionbar_resource_checkunion_back);
		btn_resource_checkunion_playall = (Button) findViewById(R.id.btn_resource_checkunion_playall);
		btn_resource_checkunion_favorall = (Button) findViewById(R.id.btn_resource_checkunion_favorall);
		btn_resource_checkunion_downall = (Button) findViewById(R.id.btn_resource_checkunion_downall);
		album_cover = (ImageView) findViewById(R.id.album_cover);
		// ----set listener--------------------------

		btn_actionbar_resource_checkunion_back.setOnClickListener(this);
		lv_resource_checkunion.setOnItemClickListener(this);

		btn_resource_checkunion_playall.setOnClickListener(this);
		btn_resource_checkunion_favorall.setOnClickListener(this);
		btn_resource_checkunion_downall.setOnClickListener(this);
		// ------------------广播注册---------------
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.cydatra.android.downmp3.BROADCAST");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Registered here and unregistered in onDestroy, so completion broadcasts reach this
		// screen only while it exists.
		registerReceiver(mDownloadStateReceiver, filter);

		intent = getIntent();
		if (intent != null) {
			id = intent.getStringExtra("id");
			// The request is asynchronous; cover, albumName and bid below are read before its
			// response arrives.
			getHotSortListViewAsyncHttpClientPost(id);
			Log.v("union_id", "----get---id---------" + id);

			// cover封面图，图片的
			Log.v("banner", "-------get id-------------" + id);

			cover = intent.getStringExtra("cover");

			albumName = intent.getStringExtra("albumName");
			Log.v("albumName", "--------union--------get---------" + albumName);

			bid = intent.getStringExtra("bid");
			// Without a bid extra no cover is loaded and the ImageView keeps whatever the layout
			// gives it.
			if (bid != null) {
				loadCover(bid);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rescans on every resume so songs downloaded while another screen was shown get marked;
		// before the first load finishes the list is null and nothing is marked.
		getLocalFiles();
	}

	private void loadCover(String url) {
		// Loads the image at url into album_cover, with bg_resoure_checkunion as the default
		// drawable; the two zeros are passed as given.
		NetComTools tools = NetComTools.getInstance(this);
		tools.loadNetImage(album_cover, url, R.drawable.bg_resoure_checkunion,
				0, 0);
	}

	// 联网加载数据
	public void getHotSortListViewAsyncHttpClientPost(String id) {
		// Shows the dialog, POSTs the group id, and on a 200 response parses a JSON array of songs
		// into a fresh list; every outcome dismisses the dialog and enables or disables the three
		// action buttons together.
		dialog.setContent("请稍候...");
		dialog.show();
		String url = "";
		AsyncHttpClient client = new AsyncHttpClient();
		// Logged-in users get their uid appended to the query string; the group id itself always
		// travels in the POST body.
		if (!Utils.isLogin(this)) {

			url = "http://api.example/index.php?app=api&mod=Source&act=getSourceByGroup";
		} else {
			// 用户已经登陆了
			String uid = Utils.getUid(this);
			url = "http://api.example/index.php"
					+ "?app=api&mod=Source&act=getSourceByGroup&uid=" + uid;
		}

		RequestParams params = new RequestParams();
		params.put("id", id);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The list is replaced before the status check, so after any success callback it
				// is non-null, though possibly empty.
				checkUnionListViewItemList = new ArrayList<MusicResource>();
				int size = 0;
				if (statusCode == 200) {
					String getStr = byteToString(responseBody);

					Log.v("check", "-------sec-----sort-----"
							+ byteToString(responseBody));

					try {
						// A body that is not a JSON array throws JSONException and falls into the
						// catch branch, which disables the buttons.
						JSONArray array = new JSONArray(getStr);
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							item = new MusicResource();

							item.setArticle_id(obj.optString("article_id"));
							item.setTitle(obj.optString("title"));
							String url = obj.optString("file_url");
							// 相对路径补全为下载地址
							if (url.indexOf("http://") == -1
									&& url.indexOf("https://") == -1) {
								url = "http://download.example/" + url;
							}
							item.setFile_url(url);

							item.setFile_img(obj.optString("file_img"));

							item.setCount(obj.optString("weekhit"));

							// Missing is_collection defaults to 0, meaning not collected; any
							// nonzero value counts as collected.
							int isCollection = obj.optInt("is_collection", 0);
							item.setCollect(isCollection == 0 ? false : true);

							checkUnionListViewItemList.add(item);
						}
						size = checkUnionListViewItemList.size();
						Log.v("check", "------------sort list-----" + size);
						// Matching local files right after parsing marks downloaded songs before
						// the adapter is built; getLocalFiles also refreshes any adapter left from
						// an earlier load.
						if (checkUnionListViewItemList != null && size != 0) {
							// 查看本地有没有下载
							getLocalFiles();
							
						}

						if (size != 0) {
							Log.v("getCollection",
									"----send-----name--------------------"
											+ checkUnionListViewItemList.get(0)
													.getTitle());
							Log.v("getCollection",
									"----send-----collectionOrNot--------------------"
											+ checkUnionListViewItemList.get(0)
													.isCollect());
						}
						// The label shows the count, e.g. 12 parsed songs give 播放全部(共12首).
						btn_resource_checkunion_playall.setText("播放全部" + "(共"
								+ size + "首)");
						
						// 设置listview适配器
						adapter = new ResourceCheckUnionAdapter(
								CheckResourceUnionActivity.this,
								checkUnionListViewItemList);
						lv_resource_checkunion.setAdapter(adapter);
						gotData = true;
						// An empty array also reaches here and enables the buttons; each button
						// handler then rejects the empty list with a toast.
						CheckResourceUnionActivity.this.buttonEnableYes();
						dialog.dismiss();
					} catch (JSONException e) {
						gotData = false;
						CheckResourceUnionActivity.this.buttonEnableNo();
						e.printStackTrace();
						Log.v("check",
								"------------e-----"
										+ e.getMessage());
						Toast.makeText(CheckResourceUnionActivity.this, "暂无音乐呢~",
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				} else {
					gotData = false;
					CheckResourceUnionActivity.this.buttonEnableNo();
					Toast.makeText(CheckResourceUnionActivity.this, "网络异常",
							Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Transport failures leave checkUnionListViewItemList as it was, null on a first
				// load, and disable the buttons.
				error.printStackTrace();
				Log.v("check", "------------onFailure-----" + error);
				gotData = false;
				CheckResourceUnionActivity.this.buttonEnableNo();
				Toast.makeText(CheckResourceUnionActivity.this, "网络异常",
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}

		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View convertView,
			int position, long id) {
		// Clicks before the first successful response do nothing, because the list is still null.
		if (checkUnionListViewItemList != null) {
			Intent intent = new Intent(CheckResourceUnionActivity.this,

			MusicPlayerActivity.class);
			// The clicked song goes to the player as a Parcelable, along with its title and, when
			// present, the album name and cover.
			intent.putExtra("mysongbean", (Parcelable) checkUnionListViewItemList
					.get(position));
			intent.putExtra("title_union", checkUnionListViewItemList
					.get(position).getTitle());
			if(albumName != null){
				intent.putExtra("albumName", albumName);
				Log.v("albumName", "--------union--------send---item------" + albumName);
			}
			if (cover != null) {

				intent.putExtra("cover", cover);
			}
			Log.v("cover", "------send-----------" + cover);

			Log.v("check", "------send---file_url-----"
					+ checkUnionListViewItemList.get(position).getFile_url());
			Log.v("isCollection", "------send--item--collection-----"
					+ checkUnionListViewItemList.get(position).isCollect());

			// FLAG 1 here and FLAG 0 in play-all mark which set of extras the player receives: one
			// song, or the group id.
			intent.putExtra("FLAG", 1);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 收藏全部资源
		case R.id.btn_resource_checkunion_favorall:

			if (checkUnionListViewItemList.size() == 0) {
				Toast.makeText(this, "音乐去哪儿了", Toast.LENGTH_SHORT).show();
				return;
			}

			if (!Utils.isLogin(this)) {
				Toast.makeText(CheckResourceUnionActivity.this, "您还没有登录哦~", Toast.LENGTH_SHORT)
						.show();
				return;
			}

			// 是否已经收藏资源
			String favorTag = (String) btn_resource_checkunion_favorall.getTag();

			ResourceCheckUnionAdapter adapter = (ResourceCheckUnionAdapter) lv_resource_checkunion
					.getAdapter();

			// Article ids are joined with commas and no trailing comma, e.g. ids 12, 15 and 20
			// give "12,15,20".
			int count = adapter.getCount();
			String ids = "";
			for (int i = 0; i < count; i++) {

				if (i != count - 1) {
					ids += adapter.getItem(i).getArticle_id() + ",";
				} else {
					ids += adapter.getItem(i).getArticle_id();
				}

			}

			Log.v("collection",
					"---------collection all------------------"
							+ ids);

			// Guards the case where the adapter holds no items even though the list size check
			// passed.
			if (ids.isEmpty()) {
				Toast.makeText(this, "没有要收藏的资源哦~", Toast.LENGTH_SHORT).show();
				return;
			}

			dialog.setContent("请稍候...");
			dialog.show();

			if (favorTag == null) { // 没有收藏资源
				collectAllResources(ids);
			} else { // 已经收藏了资源
				cancelCollect(ids);
			}

			break;
		// 下载全部资源
		case R.id.btn_resource_checkunion_downall:

			if (checkUnionListViewItemList.size() == 0) {
				Toast.makeText(this, "音乐去哪儿了", Toast.LENGTH_SHORT).show();
				return;
			}

			if (checkUnionListViewItemList.size() == 0) {
				Toast.makeText(this, "没有下载资源", Toast.LENGTH_SHORT).show();
				return;
			}
			// A non-null tag means download-all was already pressed; downFinish then separates a
			// running batch from a finished one.
			Object downTag = btn_resource_checkunion_downall.getTag();
			if (downTag != null) {
				if (!downFinish) {
					// 正在下载
					Toast.makeText(this, "正在下载", Toast.LENGTH_SHORT).show();
					return;
				} else {
					// 已经下载完成
					Toast.makeText(this, "已下载完成", Toast.LENGTH_SHORT).show();
					Log.v("collection", "---------down all------------------");
					return;
				}

			} else {

				Toast.makeText(this, "加入下载队列", Toast.LENGTH_SHORT).show();
				btn_resource_checkunion_downall
						.setBackgroundResource(R.drawable.bg_resoure_checkunion_down_press);
				// The tag is set before queuing, so a second press is rejected even before any
				// download finishes.
				btn_resource_checkunion_downall.setTag(1);
				isDownAll = true;

				int size = checkUnionListViewItemList.size();

				// One DOWNLOAD message per song; each is handled later on the handler's thread,
				// where it starts DownMp3Service with that song.
				for (int i = 0; i < size; i++) {
					Message msg = mHandler.obtainMessage(DOWNLOAD);
					msg.obj = checkUnionListViewItemList.get(i);

					mHandler.sendMessage(msg);
				}

			}

			break;
		case R.id.btn_actionbar_resource_checkunion_back:
			CheckResourceUnionActivity.this.finish();
			break;
		// 全部播放
		case R.id.btn_resource_checkunion_playall:
			if (checkUnionListViewItemList.size() == 0) {
				Toast.makeText(this, "音乐去哪儿了", Toast.LENGTH_SHORT).show();
				return;
			}
			// Play-all sends the group id instead of songs; the intent field is reused for this
			// request.
			intent = new Intent(this, MusicPlayerActivity.class);

			intent.putExtra("id", id);
			if(albumName != null){
				intent.putExtra("albumName", albumName);
				Log.v("albumName", "--------union--------send---all------" + albumName);
			}
			intent.putExtra("FLAG", 0);
			intent.putExtra("cover", cover);

			Log.v("union_id", "------send id--------" + id);
			this.startActivity(intent);
			break;
		}
	}

	// 收藏全部资源（联网请求收藏）
	private void collectAllResources(String ids) {
		// Builds the whole request as a GET query: action, the token string from Utils, the
		// comma-joined ids, then the uid.
		String url = "https://api.example/index.php"
				+ "?app=api&mod=Source&act=setCollection"
				+ Utils.getTokenString(CheckResourceUnionActivity.this)
				+ "&ids=" + ids;

		url += "&uid=" + Utils.getUid(CheckResourceUnionActivity.this);

		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				Toast.makeText(CheckResourceUnionActivity.this, "网络连接超时",
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					// Only code 1 counts as success; the server's message is toasted whenever the
					// body parses, whatever the code.
					int code = jsonObject.optInt("code");

					String message = jsonObject.optString("message");

					if (code == 1) {
						btn_resource_checkunion_favorall
								.setBackgroundResource(R.drawable.bg_resoure_checkunion_favor_press);
						// Tag "TRUE" makes the next favourite-all press call cancelCollect
						// instead.
						btn_resource_checkunion_favorall.setTag("TRUE");
						ResourceCheckUnionAdapter adapter = (ResourceCheckUnionAdapter) lv_resource_checkunion
								.getAdapter();
						// Marks every item collected in the adapter, then redraws so all rows show
						// the new state.
						adapter.setAllItemCollect();
						adapter.notifyDataSetChanged();
					}
					Log.v("ResourceCheckUnionAdapter", "---------收藏全部结果："
							+ "----------------" + jsonObject.toString());
					Toast.makeText(CheckResourceUnionActivity.this, message,
							Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CheckResourceUnionActivity.this, "数据解析错误",
							Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
			}
		});
	}

	// 取消收藏全部资源（联网）
	private void cancelCollect(String ids) {
		// Same request shape as collectAllResources, with the unCollection action.
		String url = "https://api.example/index.php"
				+ "?app=api&mod=Source&act=unCollection"
				+ Utils.getTokenString(CheckResourceUnionActivity.this)
				+ "&ids=" + ids;

		url += "&uid=" + Utils.getUid(CheckResourceUnionActivity.this);

		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				Toast.makeText(CheckResourceUnionActivity.this, "网络连接超时",
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					int code = jsonObject.optInt("code");

					String message = jsonObject.optString("message");

					if (code == 1) {
						btn_resource_checkunion_favorall
								.setBackgroundResource(R.drawable.bg_resoure_checkunion_favor_normal);
						// Clearing the tag makes the next favourite-all press collect again.
						btn_resource_checkunion_favorall.setTag(null);

						int count = lv_resource_checkunion.getAdapter()
								.getCount();
						for (int i = 0; i < count; i++) {
							// Model flags are cleared for every item so rows drawn later show
							// not-collected; this uses the adapter field set by the list load.
							adapter.getItem(i).setCollect(false);
							// 只有可见的条目有子视图
							View child = lv_resource_checkunion.getChildAt(i);
							ResourceCheckUnionAdapter.ViewHolder holder = child == null ? null
									: (ResourceCheckUnionAdapter.ViewHolder) child.getTag();
							if (holder != null) {
								// Visible rows are patched directly so their favour icons change
								// at once, without notifyDataSetChanged.
								holder.btn_union_favor
										.setImageResource(R.drawable.ic_mycenter_favour_normal);
								holder.btn_union_favor.setTag(null);
							} else {
								Log.v("ResourceCheckUnionAdapter",
										"holder is null");
							}
						}
					}
					Log.v("ResourceCheckUnionAdapter", "---------取消收藏全部结果："
							+ "----------------" + jsonObject.toString());
					Toast.makeText(CheckResourceUnionActivity.this, message,
							Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CheckResourceUnionActivity.this, "数据解析错误",
							Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Decodes the body as UTF-8; returns null only if the charset name is rejected.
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

	public String getTime() {
		// Formats the current time as year年month月day日 hour:minute:second with a trailing space,
		// using Locale.CHINA.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ",
				Locale.CHINA);
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		if (mDownloadStateReceiver != null) {
			unregisterReceiver(mDownloadStateReceiver);
		}

		super.onDestroy();
	}

	public void buttonEnableYes() {
		// Full opacity marks enabled; buttonEnableNo uses 0.4 alpha alongside disabling, so the
		// three buttons always change together.
		btn_resource_checkunion_playall.setEnabled(true);
		btn_resource_checkunion_playall.setAlpha(1.0f);

		btn_resource_checkunion_favorall.setEnabled(true);
		btn_resource_checkunion_favorall.setAlpha(1.0f);

		btn_resource_checkunion_downall.setEnabled(true);
		btn_resource_checkunion_downall.setAlpha(1.0f);

	}

	public void buttonEnableNo() {
		btn_resource_checkunion_playall.setEnabled(false);
		btn_resource_checkunion_playall.setAlpha(0.4f);

		btn_resource_checkunion_favorall.setEnabled(false);
		btn_resource_checkunion_favorall.setAlpha(0.4f);

		btn_resource_checkunion_downall.setEnabled(false);
		btn_resource_checkunion_downall.setAlpha(0.4f);

	}

	// 接收下载完成的广播
	protected BroadcastReceiver mDownloadStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the download broadcast is handled; one without a PATH extra is ignored
			// entirely.
			if (intent.getAction().equals(
					"com.cydatra.android.downmp3.BROADCAST")) {
				String path = intent.getStringExtra("com.cydatra.android.downmp3.PATH");
				Log.v("down", "---本地路径-------" + path);
				String title = intent.getStringExtra("com.cydatra.android.downmp3.TITLE");
				if (path != null) {
					
					// Every song whose title equals the broadcast title gets its file_url replaced
					// by the local path, so later plays from this list use the downloaded file;
					// the null check covers a broadcast arriving before the first load.
					for (int i = 0; checkUnionListViewItemList != null && i < checkUnionListViewItemList.size(); i++) {
						if (checkUnionListViewItemList.get(i).getTitle().equals(title)) {
							checkUnionListViewItemList.get(i).setFile_url(path);
						}
					}
					
					String msg = title + ".mp3" + "下载完成" + "\n本地路径：" + path;
					
					// During a bulk download completions are only counted, replacing the per-song
					// toast with one toast at the end.
					if(isDownAll){
						
						Message msg_finish = mHandler.obtainMessage(DOWNLOAD_SUCCESS);
						
						mHandler.sendMessage(msg_finish);
						
						
					}else{
						Toast.makeText(CheckResourceUnionActivity.this, msg,Toast.LENGTH_SHORT).show();
					}
					
				
					
				}

			}
		}
	};
	/**
	 * Created with the constructing thread's looper, so download starts and completion counting
	 * are handled one at a time in message order.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DOWNLOAD:

				MusicResource item = (MusicResource) msg.obj;
				Intent intent = new Intent(CheckResourceUnionActivity.this,
						DownMp3Service.class);
				intent.putExtra("flag", 0);
				intent.putExtra("song", (Parcelable) item);
				startService(intent);
				break;
			case DOWNLOAD_SUCCESS:
				// With 8 songs, for example, the eighth DOWNLOAD_SUCCESS sets downFinish and shows
				// the all-done toast; later counts never equal the size again.
				downCount++;
				if(downCount == checkUnionListViewItemList.size()){
					downFinish = true;
					Toast.makeText(CheckResourceUnionActivity.this, "全部下载完成",Toast.LENGTH_SHORT).show();
				}
				
				break;
			default:
				break;
			}
		}

	};

	// 标记本地已经下载的歌曲
	private void getLocalFiles() {
		Log.v("filefile", "-----------getLocalFiles-------------");

		MusicResource songBookItem_down;
		// Scans the BuDing folder at the root of external storage; when it is missing nothing is
		// marked and the adapter is not refreshed.
		File dirs_sd = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/BuDing/");
		if (dirs_sd.exists()) {

			fileList = dirs_sd.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				File file = fileList[i];
				String fileName = file.getName();
				int index = fileName.indexOf(".mp3");
				if (index != -1) {
					// The part before the first ".mp3" is the cache key, e.g. "Song.mp3" gives
					// "Song".
					String name = fileName.substring(0, index);
					// 此时checkListViewItemList应该有数据了
					// 现在查看是否有本地已经下载的
						if (checkUnionListViewItemList != null && mCache != null) {
							songBookItem_down = (MusicResource) mCache.getAsObject(name);

							// Matching uses the list's indexOf, so it follows MusicResource
							// equality between the cached object and the parsed entries; a missing
							// cache entry gives null and no match.
							int result = checkUnionListViewItemList
									.indexOf(songBookItem_down);
							if (result != -1) {
								checkUnionListViewItemList.get(result).setDownLoad(true);
							}
						}
					}
			}
			
			// Refreshes the existing adapter with the marked list; on a first load the adapter is
			// created afterwards from the same list objects.
			if(adapter != null){
				adapter.updateList(checkUnionListViewItemList);
			}
		} else {
			Log.v("collection", "没有资源下载目录");
		}
	}
}
