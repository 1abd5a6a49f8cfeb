/*
 * Lets the user pick one of their story albums and assign it to the bound machine passed in the
 * "machine" intent extra. On creation it shows a wait dialog, reads the device model and telephony
 * device id into static fields, and loads the album list from a JSON array into
 * SetFaultAlbumAdapter. Tapping a row stores that row's item in a static field and sends its id
 * together with the machine's code and verify code. On success the activity hands the album name
 * back to its caller and finishes. setAlbum relies on getAlbum having already filled the device
 * fields.
 */
package com.cydatra.activity.mycenter.bundle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cydatra.R;
import com.cydatra.adapter.mycenter.bundle.SetFaultAlbumAdapter;
import com.cydatra.bean.homepage.secpage.HotSortListViewItem;
import com.cydatra.bean.shop.BundingMachineBean;
import com.cydatra.common.Constants;
import com.cydatra.common.FontManager;
import com.cydatra.common.Utils;
import com.cydatra.widget.SmallDialog;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：设置故事专辑
 */
public class SettingFaultAlbumActivity extends Activity {

	private static final String TAG = SettingFaultAlbumActivity.class
			.getSimpleName();
	private ImageButton btn_actionbar_choose_fault_album_back;
	private ListView lv_choose_fault_album;
	private SmallDialog dialog;
	private SetFaultAlbumAdapter album_adapter;
	private BundingMachineBean machine;
	/**
	 * Filled by getPhoneDeviceInfo and added to both request URLs; being static, these values
	 * outlive this instance.
	 */
	private static String DEVICE_TYPE;
	private static String DEVICE_ID;
	/**
	 * The album from the last tap; setAlbum's success callback reads it to return the name, so it
	 * must be set before setAlbum runs.
	 */
	private static HotSortListViewItem item;
	/**
	 * Points at the most recently created instance so other code can reach it; it is assigned in
	 * onCreate and never cleared here.
	 */
	public static Activity instance=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bundle_choose_fault_album);
		instance=this;
		ViewGroup root = (ViewGroup) findViewById(R.id.root);
		if (root != null) {
			FontManager.changeFonts(root);
		}

		// 此处为自定义控件
		dialog = new SmallDialog(this, "");
		dialog.setCanceledOnTouchOutside(false);
		btn_actionbar_choose_fault_album_back = (ImageButton) findViewById(R.id.btn_actionbar_choose_fault_album_back);
		lv_choose_fault_album = (ListView) findViewById(R.id.lv_choose_fault_album);
		// 添加监听事件
		btn_actionbar_choose_fault_album_back
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SettingFaultAlbumActivity.this.finish();
					}
				});
		// When the caller passes no such extra this stays null, and row taps then do nothing.
		machine = (BundingMachineBean) getIntent().getSerializableExtra(
				"machine");
		lv_choose_fault_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				item = album_adapter.getItem(position);
				if (item != null) {
					if (machine != null) {
						setAlbum(item.getId());
						Log.v("bundle",
								"---------get-----params----code----"
										+ machine.getMachineCode());
						Log.v("bundle", "---------get-----params----album_id----"
								+ item.getId());
					}
				}
			}

		});
		// The list stays empty until this request succeeds, so no tap can reach album_adapter
		// before the adapter exists.
		getAlbum();
	}

	/**
	 * 获取我的故事专辑
	 */
	private void getAlbum() {
		dialog.setContent("请稍候...");
		dialog.show();
		// Must run before the URL is built, because the token and device_type parameters come from
		// the static fields it sets.
		getPhoneDeviceInfo();
		String url = "https://www.api.example/"
				+ "index.php?app=newapi&mod=Story&act=get_my_storys"
				+ Utils.getTokenString(this);
		url = url + "&token=" + DEVICE_ID + "&device_type=" + DEVICE_TYPE;// 安卓的token是硬件id
		url = url + "&format=json";
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			// 失败调用
			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,
					Throwable throwable) {
				Toast.makeText(SettingFaultAlbumActivity.this, "网络连接失败", Toast.LENGTH_SHORT)
						.show();
				dialog.dismiss();
			}

			// 成功调用
			// 获取json 集合数据成功后的解析
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				Log.v("bundle", "-----------setting-------result---------"
						+ result);
				JSONArray json;
				try {
					// The body must be a top-level JSON array; anything else throws JSONException,
					// which leaves the list without an adapter while the dialog still closes.
					json = new JSONArray(result);
					ArrayList<HotSortListViewItem> list = new ArrayList<HotSortListViewItem>();
					for (int i = 0; i < json.length(); i++) {
						JSONObject object = json.getJSONObject(i);
						// getInt makes id mandatory: a single entry without a numeric id aborts
						// the whole list, while the other fields fall back to empty strings
						// through optString.
						int id = object.getInt("id");
						String icon = object.optString("cover");
						String description = object.optString("intro");
						String name = object.optString("album_name");
						String bid = object.optString("bid");
						JSONObject user_info = object.optJSONObject("user_info");
						// album_count is read from the nested user_info object; when that object
						// is absent the count is an empty string.
						String count = user_info != null ? user_info.optString("album_count") : "";

						HotSortListViewItem item = new HotSortListViewItem(id
								+ "", name, icon, description, count, bid);
						list.add(item);
					}
					album_adapter = new SetFaultAlbumAdapter(
							SettingFaultAlbumActivity.this, list);
					lv_choose_fault_album.setAdapter(album_adapter);

					dialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * 设置故事专辑
	 */
	private void setAlbum(String albumId) {
		String url = "https://www.api.example/"
				+ "index.php?app=newapi&mod=Story&act=setJq"
				+ Utils.getTokenString(this);
		url = url + "&token=" + DEVICE_ID + "&device_type=" + DEVICE_TYPE;
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("user_id", Utils.getUid(SettingFaultAlbumActivity.this));
		// The machine's code and verify code identify the target device; machine is non-null here
		// because the click handler checks it before calling.
		params.put("code", machine.getMachineCode());
		params.put("yzcode", machine.getVerifyCode());
		params.put("album_id", albumId);
		params.put("format", "json");
		Log.v("bundle", "---------setFaultAlbum-----params----user_id----"
				+ Utils.getUid(SettingFaultAlbumActivity.this));
		Log.v("bundle", "---------setFaultAlbum-----params----code----"
				+ machine.getMachineCode());
		Log.v("bundle", "---------setFaultAlbum-----params----album_id----"
				+ albumId);
		// Sent as a GET, so these params are appended to the query string after the token fields
		// already in the URL.
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,
					Throwable throwable) {
				// A network failure is only logged; the activity stays open so the user can tap
				// again.
				Log.v(TAG, "网络连接失败");

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				Log.v("bundle", "---------setFaultAlbum-----result--------"
						+ result);
				// The body is compared as plain text: "-1" means an unknown machine code, "0"
				// means the server refused, and any other text, even an empty body, counts as
				// success.
				if (result.equals("-1")) {
					// 机器号不存在
					Toast.makeText(SettingFaultAlbumActivity.this, "不存在的用户机器号",
							Toast.LENGTH_SHORT).show();
				} else if (result.equals("0")) {
					// 设置专辑失败
					Toast.makeText(SettingFaultAlbumActivity.this, "设置专辑失败", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(SettingFaultAlbumActivity.this, "设置成功", Toast.LENGTH_SHORT)
							.show();
					// The caller receives RESULT_BUNDLE_DEFAULT_ABLUM with the album name only
					// when item is set; otherwise finish() leaves the default result.
					if (item != null) {
						Intent intent = new Intent();
						intent.putExtra("album", item.getName());
						setResult(Constants.RESULT_BUNDLE_DEFAULT_ABLUM, intent);
					}
					finish();
				}
			}
		});

	}

	private void getPhoneDeviceInfo() {
		new Build();
		DEVICE_TYPE = Build.MODEL;
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The telephony device id becomes the token parameter for both requests.
		DEVICE_ID = tm.getDeviceId();
	}

}
