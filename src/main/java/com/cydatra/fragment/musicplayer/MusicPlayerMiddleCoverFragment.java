/*
 * Shows the current track's title and album name with favorite, download and share buttons over
 * the player cover. Title, album and favorite flag start from the fragment arguments and are later
 * replaced by the UPDATE broadcast, whose receiver is registered in onCreateView and removed in
 * onDestroyView. showInfo redraws from those three fields. Button clicks act on the item that
 * MusicPlayerActivity.musicList holds at AppApplication.position: favoriting sends a GET and
 * changes the icon only when the reply's code is 1, downloading hands a MusicResource to
 * DownMp3Service, and sharing opens a plain-text chooser.
 */
package com.cydatra.fragment.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cydatra.AppApplication;
import com.cydatra.R;
import com.cydatra.activity.musicplayer.MusicPlayerActivity;
import com.cydatra.bean.homepage.secpage.MusicPlayerListViewItem;
import com.cydatra.bean.resource.MusicResource;
import com.cydatra.common.FontManager;
import com.cydatra.common.Utils;
import com.cydatra.service.resource.DownMp3Service;
import com.cydatra.widget.SmallDialog;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放器中间页：封面、曲名、专辑名，以及收藏、下载、分享按钮。
 * The player loads the cover into iv_musicplayer_cover itself (MusicPlayerActivity.setMusicFragment);
 * titles come from the launch arguments and from the "com.cydatra.interface.UPDATE" broadcast.
 */
public class MusicPlayerMiddleCoverFragment extends Fragment implements View.OnClickListener {

	private ImageView iv_musicplayer_cover;
	private TextView tv_fm_player_title;//曲名
	private TextView tv_fm_player_author;//专辑名
	private Button btn_musicplayer_favor, btn_musicplayer_down, btn_musicplayer_share;
	private SmallDialog dialog;

	private String title;
	private String albumName;
	/**
	 * Mirrors the favorite icon; setFavorState keeps it in step, so a later showInfo redraws the
	 * same state.
	 */
	private boolean isCollection = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_musicplayer_middle_cover, container, false);
		ViewGroup mViewGroup = (ViewGroup) view.findViewById(R.id.LinearLayout1);
		if (mViewGroup != null) {
			FontManager.changeFonts(mViewGroup);
		}

		iv_musicplayer_cover = (ImageView) view.findViewById(R.id.iv_musicplayer_cover);
		tv_fm_player_title = (TextView) view.findViewById(R.id.tv_fm_player_title);
		tv_fm_player_author = (TextView) view.findViewById(R.id.tv_fm_player_author);
		btn_musicplayer_favor = (Button) view.findViewById(R.id.btn_musicplayer_favor);
		btn_musicplayer_down = (Button) view.findViewById(R.id.btn_musicplayer_down);
		btn_musicplayer_share = (Button) view.findViewById(R.id.btn_musicplayer_share);

		btn_musicplayer_favor.setOnClickListener(this);
		btn_musicplayer_down.setOnClickListener(this);
		btn_musicplayer_share.setOnClickListener(this);

		// One dialog is reused for every favorite request; setCollection swaps its text before
		// showing it, and a touch outside it doesn't close it while a request is pending.
		dialog = new SmallDialog(getActivity(), "");
		dialog.setCanceledOnTouchOutside(false);

		// 获取启动参数
		Bundle bundle = getArguments();
		// A missing key leaves the field null, which showInfo draws as an empty string.
		if (bundle != null) {
			if (bundle.getString("title_union") != null) {
				title = bundle.getString("title_union");
			}
			if (bundle.getString("albumName") != null) {
				albumName = bundle.getString("albumName");
			}
			isCollection = bundle.getBoolean("is_collection", false);
		}
		showInfo();

		/**
		 * 注册界面更新广播
		 */
		IntentFilter filter_state = new IntentFilter();
		filter_state.addAction("com.cydatra.interface.UPDATE");
		// Registered against the activity for the life of this view; onDestroyView unregisters it,
		// and since each runs once per view the pair stays balanced when the view is re-created.
		getActivity().registerReceiver(updateReceiver, filter_state);
		return view;
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(updateReceiver);
		super.onDestroyView();
	}

	/**
	 * 显示曲名、专辑名和收藏状态
	 */
	private void showInfo() {
		// Nothing is drawn before the views are bound.
		if (tv_fm_player_title == null) {
			return;
		}
		tv_fm_player_title.setText(title == null ? "" : title);
		tv_fm_player_author.setText(albumName == null ? "" : albumName);
		setFavorState(isCollection);
	}

	private void setFavorState(boolean collect) {
		isCollection = collect;
		if (collect) {
			btn_musicplayer_favor.setBackgroundResource(R.drawable.bg_btn_musicplayer_favor_act);
		} else {
			btn_musicplayer_favor.setBackgroundResource(R.drawable.bg_btn_musicplayer_favor);
		}
	}

	/**
	 * 广播接收：曲名、专辑名、收藏状态
	 */
	protected BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.cydatra.interface.UPDATE".equals(intent.getAction())) {
				// Each sender puts only some of the keys, so only the keys present are applied.
				if (intent.getStringExtra("title") != null) {
					title = intent.getStringExtra("title");
				}
				// When one intent carries both ftitle and albumName, albumName is applied last and
				// wins; ftitle "A" with albumName "B" shows "B".
				if (intent.getStringExtra("ftitle") != null) {
					albumName = intent.getStringExtra("ftitle");
				}
				if (intent.getStringExtra("albumName") != null) {
					albumName = intent.getStringExtra("albumName");
				}
				// hasExtra is checked so that a sender that omits the flag doesn't reset it to the
				// default false.
				if (intent.hasExtra("is_collection")) {
					isCollection = intent.getBooleanExtra("is_collection", false);
				}
				showInfo();
			}
		}
	};

	/**
	 * 当前播放的曲目，列表为空时为null
	 */
	private MusicPlayerListViewItem getCurrentItem() {
		// Both values are static and shared with the player; a position of -1 or one past the end
		// returns null instead of throwing.
		if (MusicPlayerActivity.musicList == null
				|| AppApplication.position < 0
				|| AppApplication.position >= MusicPlayerActivity.musicList.size()) {
			return null;
		}
		return MusicPlayerActivity.musicList.get(AppApplication.position);
	}

	@Override
	public void onClick(View v) {
		MusicPlayerListViewItem item = getCurrentItem();
		switch (v.getId()) {
		case R.id.btn_musicplayer_favor://收藏
			if (item == null) {
				Toast.makeText(getActivity(), "列表为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!Utils.isLogin(getActivity())) {
				Toast.makeText(getActivity(), "请先登录哦~", Toast.LENGTH_SHORT).show();
				break;
			}
			String ids = item.getArticle_id();
			if (ids == null || ids.equals("")) {
				Toast.makeText(getActivity(), "该曲目暂时不能收藏", Toast.LENGTH_SHORT).show();
				break;
			}
			// The new state is the inverse of the item's own flag, not of isCollection, so it
			// follows the track even if no broadcast has refreshed the icon.
			setCollection(item, ids, !item.isCollect());
			break;
		case R.id.btn_musicplayer_down://下载
			if (item == null) {
				Toast.makeText(getActivity(), "列表为空", Toast.LENGTH_SHORT).show();
				break;
			}
			String file_url = item.getFile_url();
			// 本地文件（已下载）无需再下
			if (file_url == null || (file_url.indexOf("http://") == -1 && file_url.indexOf("https://") == -1)) {
				Toast.makeText(getActivity(), "此资源已经下载过了", Toast.LENGTH_SHORT).show();
				break;
			}
			MusicResource song = new MusicResource();
			song.setArticle_id(item.getArticle_id());
			song.setTitle(item.getTitle());
			song.setFtitle(item.getFtitle());
			song.setFile_url(file_url);
			song.setFile_img(item.getFile_img());
			Intent intent = new Intent(getActivity(), DownMp3Service.class);
			intent.putExtra("song", (Parcelable) song);
			getActivity().startService(intent);
			// Starting the service returns at once, so this toast only means the request was
			// handed off.
			Toast.makeText(getActivity(), "正在下载", Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_musicplayer_share://分享
			if (item == null) {
				Toast.makeText(getActivity(), "列表为空", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			// Title and URL are joined by one space: title "Song" and URL "u" give "Song u".
			share.putExtra(Intent.EXTRA_TEXT, item.getTitle() + " " + item.getFile_url());
			startActivity(Intent.createChooser(share, "分享到"));
			break;
		default:
			break;
		}
	}

	/**
	 * 收藏（collect 为 true）或取消收藏
	 */
	private void setCollection(final MusicPlayerListViewItem item, String ids, final boolean collect) {
		// The action name picks collect or uncollect; the token string and uid from Utils are
		// appended to the query.
		String url = "https://www.music-api.example/index.php?app=api&mod=Source&act="
				+ (collect ? "setCollection" : "unCollection")
				+ Utils.getTokenString(getActivity()) + "&ids=" + ids
				+ "&uid=" + Utils.getUid(getActivity());
		dialog.setContent(collect ? "收藏中..." : "取消中...");
		dialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The dialog is dismissed before the isAdded check, so it never stays up when the
				// reply arrives after the fragment has left; the rest needs an attached activity
				// for its toasts.
				dialog.dismiss();
				if (!isAdded()) {
					return;
				}
				try {
					JSONObject json = new JSONObject(byteToString(responseBody));
					int code = json.optInt("code");
					String message = json.optString("message");
					// Only code 1 changes the item's flag and the icon; any other code keeps both
					// and still shows the server's message.
					if (code == 1) {
						item.setCollect(collect);
						setFavorState(collect);
					}
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "数据解析错误", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				dialog.dismiss();
				Log.v("collection", "------------onFailure-----" + error);
				if (isAdded()) {
					Toast.makeText(getActivity(), "网络连接超时", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Decodes the reply bytes as UTF-8 text for JSONObject.
	 */
	public String byteToString(byte[] result) {
		String strRead = null;
		try {
			strRead = new String(result, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return strRead;
	}
}
