/*
 * Lists the machines bound to the current user and lets the user bind a new one. onResume reloads
 * the list, so the first load and every return to this screen go through getBundingMachine. If
 * bound entries come back, a ListView is shown; otherwise the manual-entry form is shown. The form
 * gets its codes from typed text or from a QR scan returned through onActivityResult, and
 * bindMachine sends them with device details, reloading the list when the server reports success.
 * Tapping a row opens MyBuDingActivity with that row's bean.
 */
package com.cydatra.activity.mycenter.bundle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cydatra.R;
import com.cydatra.adapter.MyBundingAdapter;
import com.cydatra.bean.Baby;
import com.cydatra.bean.shop.BundingMachineBean;
import com.cydatra.common.FontManager;
import com.cydatra.common.Utils;
import com.cydatra.widget.SmallDialog;
import com.zxing.activity.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BundleBuDingActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private static final String TAG= BundleBuDingActivity.class.getSimpleName();
	private EditText et_bundle_machinecode, et_bundle_checkcode;
	private ImageButton btn_actionbar_bundle_back;
	private RelativeLayout btn_scanQR;
	private LinearLayout bunding_layout;
	private ListView lv_myshop_machinecode;
	/**
	 * Static, so it is shared by every instance. onCreate replaces it, and it is cleared in
	 * onResume and again when a load succeeds.
	 */
	private static ArrayList<BundingMachineBean> list;
	private MyBundingAdapter adapter;

	private SmallDialog dialog;

	/**
	 * Static preferences file "set_album". After each load its code and yzcode keys hold the codes
	 * of the last bound entry.
	 */
	private static SharedPreferences	pref;
	private static SharedPreferences.Editor editor;
	private Button btn_bundle;
	/**
	 * Set in onCreate so that other screens can finish this one.
	 */
	public static Activity instance;
	/**
	 * Filled by getPhoneDeviceInfo right before each request. DEVICE_ID can be null, which makes
	 * bindMachine refuse to send.
	 */
	private static String DEVICE_TYPE,DEVICE_ID;
	/**
	 * Set from the trimmed text fields on a bundle click, or from the scanned result.
	 */
	private static String machinecode,checkcode;
	/**
	 * Static and overwritten for each bound entry, so after a load it holds the album name of the
	 * last entry.
	 */
	private static String album_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bundle_check_code);
		instance=this;
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.root);
		if (viewGroup != null) {
			FontManager.changeFonts(viewGroup);
		}

		dialog = new SmallDialog(this, "");
		dialog.setCanceledOnTouchOutside(false);
		
		pref=getSharedPreferences("set_album", MODE_PRIVATE);
		editor=pref.edit();
		list=new ArrayList<BundingMachineBean>();
		et_bundle_machinecode = (EditText) findViewById(R.id.et_bundle_machinecode);
		et_bundle_checkcode = (EditText) findViewById(R.id.et_bundle_checkcode);
		btn_actionbar_bundle_back = (ImageButton) findViewById(R.id.btn_actionbar_bundle_back);
		btn_scanQR = (RelativeLayout) findViewById(R.id.btn_scanQR);
		bunding_layout = (LinearLayout) findViewById(R.id.bunding_layout);
		btn_bundle=(Button) findViewById(R.id.btn_bundle);
		lv_myshop_machinecode = (ListView) findViewById(R.id.lv_myshop_machinecode);
		lv_myshop_machinecode.setOnItemClickListener(this);
		
		btn_scanQR.setOnClickListener(this);
		btn_bundle.setOnClickListener(this);
		
		btn_actionbar_bundle_back.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing here keeps a reload from appending to the rows of an earlier visit.
		if(list!=null){
			list.clear();
		}
		getBundingMachine();
	}

	private void getBundingMachine() {
		dialog.setContent("请稍候...");
		dialog.show();
		getPhoneDeviceInfo();
		String url="https://www.app-host.example/index.php?app=newapi&mod=Story&act=getJqList"+Utils.getTokenString(this);
		url+="&user_id="+Utils.getUid(this);

		AsyncHttpClient client=new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				Log.e(TAG, "网络链接失败");
				dialog.dismiss();
				lv_myshop_machinecode.setVisibility(View.GONE);
				bunding_layout.setVisibility(View.VISIBLE);
				Toast.makeText(BundleBuDingActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				Log.v("bundle", "-----------onFailure----error--------"+error.toString());
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {

					String result = byteToString(responseBody);

					// The body must be a JSON array. A JSON object or a null string throws
					// JSONException, and the catch then shows the bind form.
					JSONArray array=new JSONArray(result);
					list.clear();

					Log.v("bundle", "-----------onSuccess----result--------"+array.toString());
					for (int i = 0; i < array.length(); i++) {
						JSONObject json=array.getJSONObject(i);

						// An entry with an album_id counts as a bound machine. A missing album_id
						// defaults to -1, so the entry is treated as a message. Visibility is set
						// per entry, so the last one wins: for [bound, message] the form is shown,
						// and for [message, bound] the list is shown.
						if (json.optInt("album_id", -1) != -1) {
							JSONObject album_object=json.optJSONObject("album");

							String id="";
							// With no album object, the row shows a placeholder label and the
							// album id stays empty.
							if(album_object==null){
								album_name="<当前暂无默认专辑>";
							}else{
								album_name=album_object.optString("album_name");
								id=album_object.optString("id");
							}
							String code=json.optString("code");
							String yzcode=json.optString("yzcode");
							String birthday=json.optString("birthday");
							int sex=json.optInt("sex");
							Baby baby=new Baby();
							baby.setBirthday(birthday);
							baby.setSex(sex);
							BundingMachineBean mb=new BundingMachineBean();
							mb.setMachineCode(code);
							mb.setVerifyCode(yzcode);
							mb.setCurrentAlbum(album_name);
							mb.setAlbumId(id);
							mb.setBaby(baby);
							// Each bound entry overwrites these keys, so only the last entry's
							// codes remain stored.
							editor.putString("code", mb.getMachineCode());
							editor.putString("yzcode", mb.getVerifyCode());
							editor.commit();
							list.add(mb);
							if(list!=null){
								// The adapter is rebuilt after every add. After the loop it holds
								// all bound entries.
								adapter=new MyBundingAdapter(BundleBuDingActivity.this,list);
								lv_myshop_machinecode.setAdapter(adapter);
								lv_myshop_machinecode.setVisibility(View.VISIBLE);
								bunding_layout.setVisibility(View.GONE);
							}
						} else {
							Log.v(TAG,json.optString("message"));
							lv_myshop_machinecode.setVisibility(View.GONE);
							bunding_layout.setVisibility(View.VISIBLE);
							Log.v("bundle", "---------------message--------"+json.optString("message"));
						}
					}
					// For an empty array nothing inside the loop runs, so the visibility left over
					// from before is kept.
					dialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
					lv_myshop_machinecode.setVisibility(View.GONE);
					bunding_layout.setVisibility(View.VISIBLE);
					Log.v("bundle", "---------------e--------"+e.getMessage());
				}
			}
		});

	}

	/**
	 * UTF-8 is a charset every Java runtime must support, so the catch is not expected to run.
	 */
	public  String byteToString(byte[] responseBody) {
		String strRead = null;
		try {
			strRead = new String(responseBody,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return strRead;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back also finishes the related bundle screens through their static instance fields, when
		// they are set.
		case R.id.btn_actionbar_bundle_back:
			if(MyBuDingActivity.instance!=null){
				MyBuDingActivity.instance.finish();
			}
			if(SetBabyAgeActivity.instance!=null){
				SetBabyAgeActivity.instance.finish();
			}
			if(SettingFaultAlbumActivity.instance!=null){
				SettingFaultAlbumActivity.instance.finish();
			}
			finish();
			break;
		case R.id.btn_scanQR:
			Log.v("bundle", "-----------btn_scanQR------------");
			Intent aIntent = new Intent(this, CaptureActivity.class);
			// Request code 0. onActivityResult does not check it, so any RESULT_OK result is
			// parsed as a scan.
			startActivityForResult(aIntent, 0);
			break;
		case R.id.btn_bundle:
			// The check code is read and checked only once the machine code is non-empty.
			machinecode=et_bundle_machinecode.getText().toString().trim();
			if(machinecode.isEmpty()){
				Toast.makeText(this, "请输入机器号", Toast.LENGTH_SHORT).show();
			}else{
				checkcode=et_bundle_checkcode.getText().toString().trim();
				if(checkcode.isEmpty()){
					Toast.makeText(this, "请输入机器验证码", Toast.LENGTH_SHORT).show();
				}else{
					bindMachine();
				}
			}
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			// 显示扫描到的内容
			String result = bundle.getString("result");
			// A scan result has the form "machine:check". For example, "A12:9876" gives A12 and
			// 9876, a text with no colon is ignored, and any parts after a second colon are
			// dropped.
			String[] result2 = result.split(":");
			if (result2.length < 2) {
				return;
			}
			machinecode= result2[0];
			checkcode=result2[1];
			et_bundle_machinecode.setText(machinecode);
			et_bundle_checkcode.setText(checkcode);
			// The fields are locked so the scanned codes cannot be edited. A later bundle click
			// re-reads these same values.
			et_bundle_machinecode.setEnabled(false);
			et_bundle_checkcode.setEnabled(false);
		}
	}

	private void bindMachine(){
		getPhoneDeviceInfo();
		
		// All four values must be non-null. A device that returns no ID gets the fill-in prompt
		// instead of a request.
		if(machinecode!=null&&checkcode!=null&&DEVICE_TYPE!=null&&DEVICE_ID!=null){
			String url="https://www.app-host.example/index.php?app=newapi&mod=Login&act=bunding"+Utils.getTokenString(this);
			url+="&user_id="+Utils.getUid(this);
			url+="&code="+machinecode;
			url+="&yzcode="+checkcode;
			url+="&device_type="+DEVICE_TYPE;
			// This token parameter carries the device ID. The login token comes from
			// Utils.getTokenString.
			url+="&token="+DEVICE_ID;
			url+="&mac="+getMacAddress(this);
			url+="&format=json";

			AsyncHttpClient client=new AsyncHttpClient();
			client.get(url, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					Toast.makeText(BundleBuDingActivity.this, error.toString(), Toast.LENGTH_LONG).show();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						String result = byteToString(responseBody);

						Log.v("bundle", "--------onSuccess----------------"+result);
						JSONObject json=new JSONObject(result);
						String code=json.getString("code");
						String msg=json.getString("msg");
						// The code "10000" triggers a reload of the bound list. The server's msg
						// is shown either way.
						if("10000".equals(code)){
							getBundingMachine();
						}
						Toast.makeText(BundleBuDingActivity.this, msg, Toast.LENGTH_LONG).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}else{
			Toast.makeText(this, "请将信息填写完整", Toast.LENGTH_SHORT).show();
		}
	}

	private void getPhoneDeviceInfo() {
		Build build=new Build();
		// MODEL is a static field of Build, so the instance created above plays no part in the
		// value.
		DEVICE_TYPE=build.MODEL;
		TelephonyManager tm=(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		DEVICE_ID=tm.getDeviceId();
	}

	public static String getMacAddress(Context context) {
		// If the Wi-Fi service, the connection info or the MAC is unavailable, or anything throws,
		// the result stays as twelve zeros. Otherwise the colons are stripped, so
		// "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
		String macAddress = "000000000000";
		try {
			WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiMan == null ? null : wifiMan.getConnectionInfo();
			if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getMacAddress())) {
				macAddress = wifiInfo.getMacAddress().replace(":", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return macAddress;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The flag is saved before the list check. position indexes the static list that the
		// adapter was built from.
		Utils.saveBoolean(this, "is_bunding", true);
		if(list!=null){
			Intent intent=new Intent(BundleBuDingActivity.this,MyBuDingActivity.class);
			intent.putExtra("machine", list.get(position));
			startActivity(intent);
		}
	}
}
