/*
 * Last step of registration: it takes the user's details from intent extras, lets the user pick
 * and crop an avatar, posts the registration form to the server and, on success, stores the login
 * tokens and moves to the next screen. An avatar chosen through the popup comes back in
 * onActivityResult as a cropped bitmap, and the done button writes it to tempFile before
 * registering. After the server replies, all follow-up steps go through mHandler codes: 0 only
 * closes the dialog, 1 opens the next activity, and 2 starts uploadPhoto. A successful
 * registration therefore leads either straight to code 1 or through the upload to code 1.
 */
package com.cydatra.activity.loginregister;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cydatra.R;
import com.cydatra.activity.MainActivity;
import com.cydatra.common.ACache;
import com.cydatra.common.Constants;
import com.cydatra.common.FontManager;
import com.cydatra.common.PreferenceUtil;
import com.cydatra.common.Utils;
import com.cydatra.widget.CustomPopupWindow;
import com.cydatra.widget.SmallDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterUploadPicActivity extends Activity implements View.OnClickListener{

	private static final String TAG = RegisterActivity.class.getSimpleName();
	private SmallDialog dialog;
	private CustomPopupWindow popUp;
	private RelativeLayout  layout_register_uploadpic;
	private Button btn_register_savepic_done;
	private ImageButton btn_actionbar_register_uploadpic_back;
	private TextView tv_action_register_skip;
	private ImageView btn_register_skiploadpic;	
	/**
	 * tempFile and isSkip are set only by the done button. After a successful registration, both
	 * are checked to decide whether an avatar upload follows.
	 */
	private File tempFile=null;
	private boolean isSkip = true;
	/**
	 * These are static, so they are shared by every instance of this activity and overwritten by
	 * each onCreate. Any missing extra leaves its field null, and registration is then refused in
	 * onClick.
	 */
	private static String uname;
	private static String sex;
	private static String birthday;
	private static String password;
	private static String phone;
	private static String verifyCode;
	/* 用来标识请求照相功能的activity */
	private static final int PHOTO_REQUEST_CAMERA = 10;

	/* 用来标识请求gallery的activity */
	private static final int PHOTO_REQUEST_GALLERY = 11;

	/* 用来标识请求裁剪图片后的activity */
	private static final int PHOTO_REQUEST_CUT = 12;
	/* 拍照的照片存储位置 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * Holds the cropped avatar from the PHOTO_REQUEST_CUT result. While it is null, the done
	 * button shows a prompt and does nothing else.
	 */
	private Bitmap bitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_upload_pic);
		ViewGroup root = (ViewGroup) findViewById(R.id.main);
		if (root != null) {
			FontManager.changeFonts(root);
		}
		// One dialog serves both requests and stays open until a handler message dismisses it.
		// Touching outside it cannot close it, so the user waits for the outcome.
		dialog = new SmallDialog(this, "");
		dialog.setCanceledOnTouchOutside(false);
		layout_register_uploadpic = (RelativeLayout) findViewById(R.id.layout_register_uploadpic);
		btn_register_savepic_done = (Button) findViewById(R.id.btn_register_savepic_done);
		btn_actionbar_register_uploadpic_back = (ImageButton) findViewById(R.id.btn_actionbar_register_uploadpic_back);
		tv_action_register_skip = (TextView)findViewById(R.id.tv_action_register_skip);
		btn_register_skiploadpic = (ImageView)findViewById(R.id.btn_register_skiploadpic);
		
		btn_register_savepic_done.setOnClickListener(this);		
		btn_actionbar_register_uploadpic_back.setOnClickListener(this);
		tv_action_register_skip.setOnClickListener(this);
		btn_register_skiploadpic.setOnClickListener(this);
		
		uname = getIntent().getStringExtra("uname");
		sex = getIntent().getStringExtra("sex");
		birthday = getIntent().getStringExtra("birthday");
		password = getIntent().getStringExtra("password");
		phone = getIntent().getStringExtra("phone");
		verifyCode = getIntent().getStringExtra("verifyCode");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_actionbar_register_uploadpic_back:
			finish();
			break;
		case R.id.tv_action_register_skip:
				// Skipping registers the user without touching bitmap or tempFile.
				if (uname == null || sex == null || birthday == null || password == null || phone == null || verifyCode == null) {
					Toast.makeText(this, "异常，请检查信息", Toast.LENGTH_SHORT).show();
					break;
				}
				registerAsyncHttpClientPost(uname, sex, birthday, password, phone, verifyCode);
			break;
		// Opens the gallery with request code 11. The chosen image comes back in onActivityResult
		// and is sent on to cropping.
		case R.id.pick_photo:
			Utils.getImgFromGallery(this, PHOTO_REQUEST_GALLERY);
			popUp.dismiss();
			break;
		case R.id.take_photo:
			popUp.dismiss();
			break;
		case R.id.pop_cancel:
			popUp.dismiss();
			break;
		case R.id.btn_register_skiploadpic:
			// The popup is built once and reused. This activity is its click listener, so its item
			// clicks arrive in this same switch.
			if (popUp == null) {
				popUp = new CustomPopupWindow(this, R.layout.pop_up_pick_photo, 
						new int [] {R.id.take_photo, R.id.pick_photo, R.id.pop_cancel}, this);
			}
			
			popUp.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.btn_register_savepic_done:
			if (bitmap == null) {
				Toast.makeText(this, "请选择头像", Toast.LENGTH_SHORT).show();
				return;
			}
			// The compressed avatar goes into a fixed file name at the external storage root,
			// replacing any earlier one. isSkip is cleared before the field check, so the file
			// will be uploaded once registration succeeds.
			tempFile =  new File(Environment.getExternalStorageDirectory(),
					PHOTO_FILE_NAME);
			Utils.compressBmpToFile(bitmap, tempFile);
			isSkip = false;
			if (uname == null || sex == null || birthday == null || password == null || phone == null || verifyCode == null) {
				Toast.makeText(this, "异常，请检查信息", Toast.LENGTH_SHORT).show();
				break;
			}
			registerAsyncHttpClientPost(uname, sex, birthday, password, phone, verifyCode);
			break;
		default:
			break;
		}
	}
	public void getPicFromPhone() {
	}
	/**
	 * Status "0" shows the server's msg and closes the dialog after 1 s. Status "1" saves uid,
	 * both tokens and the login flags, then either uploads the avatar or forwards to the next
	 * screen.
	 */
	public void registerAsyncHttpClientPost(String uname, String sex, String birthday, String password, String phone, String verifyCode) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://www.app-server.example/index.php?app=api&mod=Oauth&act=register";
		// Only uname is URL-encoded, using the one-argument encode with the platform's default
		// charset. The other fields are sent as they are.
		String uname_encode = URLEncoder.encode(uname);
		RequestParams params = new RequestParams();
		params.put("uname", uname_encode);
		params.put("sex", sex);	
		params.put("birthday", birthday);	
		params.put("password", password);	
		params.put("phone", phone);	
		params.put("verifyCode", verifyCode);	
		dialog.setContent("请稍后...");
		dialog.show();
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (statusCode == 200) {
					// The same Message is used in every branch. Its code starts at 0, so status
					// "0" or a parse error only closes the dialog.
					Message message = new Message();
					message.what = 0;
					try {
						JSONObject jsonObject = new JSONObject(byteToString(responseBody));
						Log.v("json", "------------objcet-----"+jsonObject.optString("status"));
						String status = jsonObject.getString("status");
						String msg = jsonObject.getString("msg");
						if (status.equals("0")) {
							dialog.setContent(msg);
							mHandler.sendMessageDelayed(message, 1000);
						} else if (status.equals("1")) {
							// The preferences are written before any navigation, so the next
							// screen already sees the user as logged in.
							PreferenceUtil preference = PreferenceUtil.getInstance(RegisterUploadPicActivity.this);
							String  uid_login = jsonObject.getString("uid");
							String oauth_token_secret = jsonObject.getString("oauth_token_secret");
							String oauth_token = jsonObject.getString("oauth_token");
							preference.saveString("uid", uid_login);
							preference.saveString("oauth_token_secret", oauth_token_secret);
							preference.saveString("oauth_token", oauth_token);
							preference.saveBoolean("isLogin", true);
							preference.saveBoolean("newer", true);//判断是否是第一次注册 是否是新用户
							// Removes the "baby" entry from the cache named by
							// Constants.CACHE_NAME_BABY.
							ACache.get(RegisterUploadPicActivity.this, Constants.CACHE_NAME_BABY).remove("baby");//上一位用户的宝宝信息
							// Example: after the done button, isSkip is false and tempFile is set,
							// so code 2 starts uploadPhoto at once. After skip, code 1 forwards to
							// the next screen after 1 s.
							if (!isSkip && tempFile != null) {//不是跳过 选了图片 就上传图片
								message.what = 2;
								mHandler.sendMessage(message);
							} else {
								dialog.setContent("注册成功");
								message.what = 1;
								mHandler.sendMessageDelayed(message, 1000);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Log.v("check", "------------e-----"+e.getMessage());
						dialog.setContent("数据解析错误");
						mHandler.sendMessageDelayed(message, 1000);
					}
				} else {
					// This covers a success callback whose status is not 200.
					dialog.setContent("网络连接失败");
					mHandler.sendEmptyMessageDelayed(0, 1000);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Log.v("json", "------------onFailure-----"+error);
				dialog.setContent("网络连接失败");
				mHandler.sendEmptyMessageDelayed(0, 1000);
			}
		});
	}
	/**
	 * Sends uid and the avatar file as a multipart post to the face-update endpoint, with Utils'
	 * token string added to the URL. Because registration has already succeeded, a missing file
	 * still forwards to the next screen with code 1. An upload failure sends code 0, which only
	 * closes the dialog.
	 */
	private void uploadPhoto() {
		// 这里有上传头像的功能。。。。
		String url = "https://www.app-server.example/index.php?app=api&mod=User&act=faceUpdate"
				+ Utils.getTokenString(this);

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("uid", Utils.getUid(this));
		try {
			// put throws FileNotFoundException when tempFile does not exist on disk.
			params.put("file", tempFile);
		} catch (FileNotFoundException e1) {
			Log.e(TAG, "file not found");
			dialog.setContent("头像未发现");
			mHandler.sendEmptyMessageDelayed(1, 1000);
			return;
		}
		dialog.setContent("正在上传头像");
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Log.e(TAG, "网络连接失败");
				dialog.setContent("网络连接失败");
				mHandler.sendEmptyMessageDelayed(0, 1000);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String temp = new String(responseBody);
				try {
					JSONObject json = new JSONObject(temp);
					// optInt gives 0 when status is missing, so a missing status counts as a
					// failed upload.
					int status = json.optInt("status");
					if (status != 1) {
						dialog.setContent("头像上传失败");
						mHandler.sendEmptyMessageDelayed(0, 1000);
					} else {
						dialog.setContent("头像上传成功");
						mHandler.sendEmptyMessageDelayed(1, 1000);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.setContent("数据解析错误");
					mHandler.sendEmptyMessageDelayed(0, 1000);
				}
			}
		});

	}
	/**
	 * Decodes the bytes as UTF-8. It returns null only when that encoding is unsupported.
	 */
	public String byteToString(byte[] postEntityByte) {
		String strDe = null;
		try {
			strDe = new String(postEntityByte, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return strDe;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than OK, such as a cancelled picker, deletes the temporary file and
		// drops the result.
		if (resultCode != RESULT_OK) {
			if (tempFile != null && tempFile.exists()) {
				tempFile.delete();//删除临时图片				
			}
			return;
		}
		
		switch (requestCode) {

		case PHOTO_REQUEST_CAMERA:
			if (Utils.hasSdcard()) {
				// 裁剪照片
				Utils.crop(Uri.fromFile(tempFile), PHOTO_REQUEST_CUT);
			} else {
				Toast.makeText(this, "存储卡不存在无法存储图片",
						Toast.LENGTH_SHORT).show();
			}
			break;

		case PHOTO_REQUEST_GALLERY:

				// The gallery's content Uri goes to cropping with request code 12.
				Uri uri = data.getData();
				//裁剪照片
				Utils.crop(uri, PHOTO_REQUEST_CUT);
				break;
		case PHOTO_REQUEST_CUT:
			try {
				// 将裁剪的照片在用户界面上显示出来
				bitmap = data.getParcelableExtra("data");
				btn_register_skiploadpic.setImageBitmap(bitmap);
				
				// 将SD卡中临时保存的截图删除
				if (tempFile != null) {
					tempFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	/**
	 * The handler is created in a field initializer, so it is bound to the main looper and
	 * handleMessage runs on the UI thread. That lets it touch the dialog and start activities.
	 */
	public Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				dialog.dismiss();
				break;
			case 1:
				Intent intent;
				try {
					// Utils.FORWARD names the class of the next activity. If that class cannot be
					// loaded, MainActivity is opened instead, and CLEAR_TOP is set on the intent
					// in both cases.
					Class<?> clazz=Class.forName(Utils.FORWARD);
					intent = new Intent(RegisterUploadPicActivity.this, clazz);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					intent = new Intent(RegisterUploadPicActivity.this, MainActivity.class);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				dialog.dismiss();
				break;
			case 2:
				uploadPhoto();
				break;
			default:
				break;
			}
		};
	};
}
