/*
 * Builds the "me" page: a header that switches between login/register buttons and the user's name,
 * nickname, intro and avatar, a badge with the unread notification count, the number of downloaded
 * songs, and entries that open the settings, notification, feedback, device-binding, about and
 * song-list screens. onCreate opens three ACache stores, onCreateView binds views and click
 * handlers, and onResume runs setLoginState and setSongCount. When the user is logged in, cached
 * info is drawn first, then two asynchronous requests overwrite it and fill unreadCount. The
 * notification screen's result clears that count.
 */
package com.cydatra.fragment.pager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cydatra.R;
import com.cydatra.activity.MainActivity;
import com.cydatra.activity.loginregister.LoginActivity;
import com.cydatra.activity.loginregister.RegisterActivity;
import com.cydatra.activity.mycenter.AboutUsActivity;
import com.cydatra.activity.mycenter.AdviceActivity;
import com.cydatra.activity.mycenter.NotificationActivity;
import com.cydatra.activity.mycenter.SoftWareSettingActivity;
import com.cydatra.activity.mycenter.bundle.BundleBuDingActivity;
import com.cydatra.activity.mycenter.mysongbook.MySongResourceActivity;
import com.cydatra.bean.Baby;
import com.cydatra.common.ACache;
import com.cydatra.common.Constants;
import com.cydatra.common.FontManager;
import com.cydatra.common.Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面第四页－我：登录/注册入口或个人信息，以及设置、通知、意见反馈、关于、绑定设备、我的歌单入口。
 * Everything shown is rebuilt from the login prefs, the caches and the server on every onResume,
 * so a returning login/settings screen or a re-created MainActivity shows the current state.
 */
@SuppressLint("ValidFragment")
public class MyCenterFragment extends Fragment implements View.OnClickListener {

	/** 打开通知页的请求码，返回时清空未读数 */
	private static final int REQUEST_NOTIFICATION = 1;

	private MainActivity activity;

	private View mycenter_home_personalshow_login, mycenter_home_personalshow_unlogin;
	private ImageView iv_mycenter_personalpic;
	private TextView tv_mycenter_login_username, tv_mycenter_login_nickname;
	private View layout_self_introduction;
	private TextView tv_mycenter_introduction;
	private Button btn_mycenter_home_login, btn_mycenter_home_register;

	private RelativeLayout layout_mycenter_softwaresetting, layout_mycenter_notification,
			layout_mycenter_advice, layout_mycenter_bundle_buding, layout_mycenter_aboutus,
			layout_mycenter_mysongresource;
	private TextView tv_mycenter_notification_number;//未读通知数
	private TextView tv_num;//已下载歌曲数

	private ACache mCache;//"buding"：头像 baby_photo
	private ACache mCache_baby;//"budingBaby"：宝宝信息 baby
	private ACache mCache_download;//"download"：已下载的歌曲

	/** 未读通知数 */
	private int unreadCount = 0;

	/**
	 * The empty constructor is the one the framework uses when it recreates the fragment; the lint
	 * suppression covers the extra constructor.
	 */
	public MyCenterFragment() {
	}

	public MyCenterFragment(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opened in onCreate, so the caches are ready before the first onResume and survive view
		// re-creation.
		mCache = ACache.get(getActivity(), Constants.CACHE_NAME);
		mCache_baby = ACache.get(getActivity(), Constants.CACHE_NAME_BABY);
		mCache_download = ACache.get(getActivity(), "download");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent the root element's layout_ attributes are not applied from a
		// container.
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.main_mycenter, null);
		FontManager.changeFonts(view);

		// 头部：已登录 / 未登录
		mycenter_home_personalshow_login = view.findViewById(R.id.mycenter_home_personalshow_login);
		mycenter_home_personalshow_unlogin = view.findViewById(R.id.mycenter_home_personalshow_unlogin);
		iv_mycenter_personalpic = (ImageView) view.findViewById(R.id.iv_mycenter_personalpic);
		tv_mycenter_login_username = (TextView) view.findViewById(R.id.tv_mycenter_login_username);
		tv_mycenter_login_nickname = (TextView) view.findViewById(R.id.tv_mycenter_login_nickname);
		layout_self_introduction = view.findViewById(R.id.layout_self_introduction);
		tv_mycenter_introduction = (TextView) view.findViewById(R.id.tv_mycenter_introduction);
		btn_mycenter_home_login = (Button) view.findViewById(R.id.btn_mycenter_home_login);
		btn_mycenter_home_register = (Button) view.findViewById(R.id.btn_mycenter_home_register);

		// 功能列表
		layout_mycenter_softwaresetting = (RelativeLayout) view.findViewById(R.id.layout_mycenter_softwaresetting);
		layout_mycenter_notification = (RelativeLayout) view.findViewById(R.id.layout_mycenter_notification);
		layout_mycenter_advice = (RelativeLayout) view.findViewById(R.id.layout_mycenter_advice);
		layout_mycenter_bundle_buding = (RelativeLayout) view.findViewById(R.id.layout_mycenter_bundle_buding);
		layout_mycenter_aboutus = (RelativeLayout) view.findViewById(R.id.layout_mycenter_aboutus);
		layout_mycenter_mysongresource = (RelativeLayout) view.findViewById(R.id.layout_mycenter_mysongresource);
		tv_mycenter_notification_number = (TextView) view.findViewById(R.id.tv_mycenter_notification_number);
		tv_num = (TextView) view.findViewById(R.id.tv_num);

		btn_mycenter_home_login.setOnClickListener(this);
		btn_mycenter_home_register.setOnClickListener(this);
		layout_mycenter_softwaresetting.setOnClickListener(this);
		layout_mycenter_notification.setOnClickListener(this);
		layout_mycenter_advice.setOnClickListener(this);
		layout_mycenter_bundle_buding.setOnClickListener(this);
		layout_mycenter_aboutus.setOnClickListener(this);
		layout_mycenter_mysongresource.setOnClickListener(this);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 登录状态可能在其他界面改变（登录、注册、注销），每次回到本页都刷新
		setLoginState();
		setSongCount();
	}

	/**
	 * 根据登录状态切换头部显示
	 */
	private void setLoginState() {
		if (Utils.isLogin(getActivity())) {
			mycenter_home_personalshow_login.setVisibility(View.VISIBLE);
			mycenter_home_personalshow_unlogin.setVisibility(View.GONE);
			layout_self_introduction.setVisibility(View.VISIBLE);
			// 先显示缓存，再从服务器刷新
			setCachedUserInfo();
			// Each onResume while logged in sends both requests again; replies that arrive after
			// the view is gone are dropped by their isAdded/getView checks.
			getUserInfo();
			getUnreadCount();
		} else {
			mycenter_home_personalshow_login.setVisibility(View.GONE);
			mycenter_home_personalshow_unlogin.setVisibility(View.VISIBLE);
			layout_self_introduction.setVisibility(View.GONE);
			// Logged out, the count is zeroed, so the badge hides and the notification screen is
			// opened with notify false.
			unreadCount = 0;
			setUnreadCount();
		}
	}

	/**
	 * 缓存中的宝宝信息和头像
	 */
	private void setCachedUserInfo() {
		// 设置页与宝宝档案页把 baby 存在 "budingBaby"，账户信息页存在 "buding"
		Baby baby = (Baby) mCache_baby.getAsObject("baby");
		// Falls back to the "buding" cache when "budingBaby" has no baby object; if neither has
		// one, the labels keep what they already show.
		if (baby == null) {
			baby = (Baby) mCache.getAsObject("baby");
		}
		if (baby != null) {
			setUserInfo(baby.getUname(), baby.getNickname(), baby.getIntro());
		}
		// The avatar comes only from the "buding" cache; while it is present getUserInfo skips the
		// network image.
		Bitmap photo = mCache.getAsBitmap("baby_photo");
		if (photo != null) {
			iv_mycenter_personalpic.setImageBitmap(photo);
		}
	}

	/**
	 * 显示用户名、昵称、简介（空值不覆盖已显示的内容）
	 */
	private void setUserInfo(String uname, String nickname, String intro) {
		if (uname != null && !uname.isEmpty()) {
			tv_mycenter_login_username.setText(uname);
		}
		if (nickname != null && !nickname.isEmpty()) {
			tv_mycenter_login_nickname.setText(nickname);
		}
		// Unlike uname and nickname, intro is skipped only for null, so an empty intro overwrites
		// the shown one; because optString returns "" for a missing key, a reply without intro
		// empties the label.
		if (intro != null) {
			tv_mycenter_introduction.setText(intro);
		}
	}

	/**
	 * 获取个人信息
	 */
	private void getUserInfo() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Constants.USER_INFO_URL + Utils.getTokenString(getActivity());
		RequestParams params = new RequestParams();
		// The uid goes as a POST field while the token is appended to the URL.
		params.put("uid", Utils.getUid(getActivity()));
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The reply may arrive after the fragment is detached or its view destroyed, and
				// the views could not be used then, so it is ignored.
				if (!isAdded() || getView() == null) {
					return;
				}
				try {
					JSONObject object = new JSONObject(byteToString(responseBody));
					String uname = object.optString("uname");
					String nickname = object.optString("nickname");
					String intro = object.optString("intro");
					String avatar_small = object.optString("avatar_small");
					setUserInfo(uname, nickname, intro);
					// 没有缓存的头像时从网络加载
					if (mCache.getAsBitmap("baby_photo") == null && !avatar_small.isEmpty()) {
						DisplayImageOptions options = new DisplayImageOptions.Builder()
								.showImageOnLoading(R.drawable.ic_launcher)
								.showImageOnFail(R.drawable.ic_launcher)
								.cacheInMemory(true)
								.cacheOnDisc(true)
								.bitmapConfig(Bitmap.Config.RGB_565)
								.build();
						ImageLoader.getInstance().displayImage(avatar_small, iv_mycenter_personalpic, options);
					}
				} catch (JSONException e) {
					// A malformed reply leaves the cached info on screen.
					Log.v("mycenter", "------------userinfo e-----" + e.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// 保留缓存中的信息
				Log.v("mycenter", "------------userinfo onFailure-----" + error);
			}
		});
	}

	/**
	 * 获取未读通知数
	 */
	private void getUnreadCount() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Constants.UNREAD_MES_URL + Utils.getTokenString(getActivity());
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (!isAdded() || getView() == null) {
					return;
				}
				try {
					JSONObject object = new JSONObject(byteToString(responseBody));
					// optInt yields 0 when "count" is missing or not numeric, which hides the
					// badge.
					unreadCount = object.optInt("count");
				} catch (JSONException e) {
					Log.v("mycenter", "------------unread e-----" + e.getMessage());
					unreadCount = 0;
				}
				setUnreadCount();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// On failure unreadCount keeps its previous value and the badge is not redrawn.
				Log.v("mycenter", "------------unread onFailure-----" + error);
			}
		});
	}

	/**
	 * 显示未读通知数，没有时隐藏
	 */
	private void setUnreadCount() {
		// A count of 3 shows "3"; 0 or any negative value hides the badge.
		if (unreadCount > 0) {
			tv_mycenter_notification_number.setText(unreadCount + "");
			tv_mycenter_notification_number.setVisibility(View.VISIBLE);
		} else {
			tv_mycenter_notification_number.setText("");
			tv_mycenter_notification_number.setVisibility(View.GONE);
		}
	}

	/**
	 * 我的歌单：统计已下载的歌曲（/BuDing/下有下载记录的mp3）
	 */
	private void setSongCount() {
		int count = 0;
		// listFiles returns null when the folder doesn't exist or can't be read, which leaves the
		// count at 0.
		File dirs_sd = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/BuDing/");
		File[] fileList = dirs_sd.listFiles();
		if (fileList != null) {
			for (int i = 0; i < fileList.length; i++) {
				String name = fileList[i].getName();
				if (fileList[i].isFile() && name.endsWith(".mp3")) {
					// The name without ".mp3" is the cache key: "lullaby.mp3" counts only if
					// "download" holds an object under "lullaby"; folders and other extensions are
					// skipped.
					name = name.substring(0, name.length() - ".mp3".length());
					if (mCache_download.getAsObject(name) != null) {
						count++;
					}
				}
			}
		}
		tv_num.setText(count + "");
	}

	@Override
	public void onClick(View v) {
		Activity context = getActivity();
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_mycenter_home_login://登录
			intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_mycenter_home_register://注册
			intent = new Intent(context, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_mycenter_softwaresetting://系统设置
			intent = new Intent(context, SoftWareSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_mycenter_notification://消息通知
			intent = new Intent(context, NotificationActivity.class);
			// 有未读通知时才去服务器取，否则只显示缓存
			intent.putExtra("notify", unreadCount > 0);
			// Started for a result so that onActivityResult can clear the badge when that screen
			// closes.
			startActivityForResult(intent, REQUEST_NOTIFICATION);
			break;
		case R.id.layout_mycenter_advice://软件意见反馈
			intent = new Intent(context, AdviceActivity.class);
			intent.putExtra("feedback", 0);
			startActivity(intent);
			break;
		case R.id.layout_mycenter_bundle_buding://绑定设备
			intent = new Intent(context, BundleBuDingActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_mycenter_aboutus://关于我们
			intent = new Intent(context, AboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_mycenter_mysongresource://我的歌单
			intent = new Intent(context, MySongResourceActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 通知页关闭时总是返回RESULT_OK：通知已读，清空未读数
		if (requestCode == REQUEST_NOTIFICATION && resultCode == Activity.RESULT_OK) {
			unreadCount = 0;
			// The result can arrive while there is no view; then only the field is reset, since
			// the badge view is gone.
			if (getView() != null) {
				setUnreadCount();
			}
		}
	}

	/**
	 * UTF-8 is a charset every Java platform must support, so the catch branch does not run in
	 * practice.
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
