/*
 * Signs a user in against the login endpoint and then closes itself. onClick checks the two fields
 * and hands them to loginAsyncHttpClientPost, which shows the shared SmallDialog, posts the form
 * and, in the response callbacks, writes the uid, the two oauth values and an isLogin flag to
 * PreferenceUtil. Every outcome ends by posting a message to mHandler one second later: what 1
 * finishes the activity, and every message dismisses the dialog. The clear button on the user name
 * field is shown or hidden by onTextChanged as the text length moves between zero and non-zero.
 */
package com.cydatra.activity.loginregister;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cydatra.R;
import com.cydatra.common.ACache;
import com.cydatra.common.Constants;
import com.cydatra.common.FontManager;
import com.cydatra.common.PreferenceUtil;
import com.cydatra.widget.SmallDialog;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面：用户名 + 密码登录，注册、找回密码入口。登录成功后回到打开它的界面
 * （设置页的账户信息行打开时带 int extra "FLAG" = 10，设置页在 onResume 中刷新登录状态）。
 */
public class LoginActivity extends Activity implements View.OnClickListener, TextWatcher {

	private ImageButton btn_actionbar_login_back;
	private EditText et_login_username, et_login_password;
	private ImageView btn_login_username_del;
	private Button btn_login_login, btn_login_register;
	private TextView tv_login_forgotpassword;
	/**
	 * Created once in onCreate and reused for every attempt. The request shows it with "登录中...",
	 * the callbacks swap in the result text, and mHandler dismisses it.
	 */
	private SmallDialog dialog;

	/**
	 * Built with the no-argument constructor while the activity is constructed on the main thread,
	 * so handleMessage runs there and may touch views. what 1 means success; any other value only
	 * closes the dialog.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1://登录成功，回到打开登录页的界面
				finish();
				break;
			default:
				break;
			}
			// Runs for every message, after finish() as well, so the dialog never stays up whether
			// the login succeeded or not.
			dialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_login);
		ViewGroup root = (ViewGroup) findViewById(R.id.LinearLayout_login);
		if (root != null) {
			FontManager.changeFonts(root);
		}
		// Starts with empty text; each request sets its own text before showing it.
		dialog = new SmallDialog(this, "");
		dialog.setCanceledOnTouchOutside(false);

		btn_actionbar_login_back = (ImageButton) findViewById(R.id.btn_actionbar_login_back);
		et_login_username = (EditText) findViewById(R.id.et_login_username);
		et_login_password = (EditText) findViewById(R.id.et_login_password);
		btn_login_username_del = (ImageView) findViewById(R.id.btn_login_username_del);
		btn_login_login = (Button) findViewById(R.id.btn_login_login);
		btn_login_register = (Button) findViewById(R.id.btn_login_register);
		tv_login_forgotpassword = (TextView) findViewById(R.id.tv_login_forgotpassword);

		btn_actionbar_login_back.setOnClickListener(this);
		btn_login_username_del.setOnClickListener(this);
		btn_login_login.setOnClickListener(this);
		btn_login_register.setOnClickListener(this);
		tv_login_forgotpassword.setOnClickListener(this);

		// Only the user name field is watched; the password field has no clear button.
		et_login_username.addTextChangedListener(this);
		// 用户名为空时不显示清除按钮
		btn_login_username_del.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.btn_actionbar_login_back:
			finish();
			break;
		case R.id.btn_login_username_del:
			et_login_username.setText("");
			break;
		case R.id.btn_login_login:
			// Both values are trimmed, so input of only spaces counts as empty and outer spaces
			// are not sent; for example " ab " is posted as "ab".
			String uname = et_login_username.getText().toString().trim();
			String password = et_login_password.getText().toString().trim();
			if (uname.isEmpty()) {
				Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
				// break leaves the switch without starting a request; the same happens for an
				// empty password below.
				break;
			}
			if (password.isEmpty()) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				break;
			}
			loginAsyncHttpClientPost(uname, password);
			break;
		case R.id.btn_login_register:
			intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_login_forgotpassword:
			intent = new Intent(this, LoginRetrievePassActivity.class);
			startActivity(intent);
			// The second argument 0 means no exit animation for this activity.
			overridePendingTransition(R.anim.dialog_enter, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * 登录，成功后把令牌保存到 "login_token"
	 */
	public void loginAsyncHttpClientPost(String uname, String password) {
		// A new client is built for each attempt and not kept.
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Constants.LOGIN_URL;
		RequestParams params = new RequestParams();
		params.put("uname", uname);
		params.put("password", password);
		dialog.setContent("登录中...");
		dialog.show();
		// The handler is created on the main thread, and async-http delivers its callbacks through
		// that thread's looper, so the dialog can be updated directly here.
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// onSuccess also receives other 2xx codes. Anything but exactly 200, for example
				// 204, is reported with the connection failure text.
				if (statusCode == 200) {
					Message message = new Message();
					// Starts as failure; only the status "1" branch raises it to 1.
					message.what = 0;
					try {
						JSONObject jsonObject = new JSONObject(byteToString(responseBody));
						Log.v("login", "------------status-----" + jsonObject.optString("status"));
						// getString throws when "status" is missing, which sends the flow to the
						// parse-error text. optString on "msg" yields "" when that key is absent,
						// and the empty-check below then falls back to a default.
						String status = jsonObject.getString("status");
						String msg = jsonObject.optString("msg");
						if (status.equals("1")) {
							PreferenceUtil preference = PreferenceUtil.getInstance(LoginActivity.this);
							// Each getString throws if its key is missing. Values saved before
							// that point stay saved, isLogin is not set, and the flow falls to the
							// parse-error text with what 0.
							preference.saveString("uid", jsonObject.getString("uid"));
							preference.saveString("oauth_token_secret", jsonObject.getString("oauth_token_secret"));
							preference.saveString("oauth_token", jsonObject.getString("oauth_token"));
							// Written after the three values, so isLogin true is only stored once
							// all of them have parsed.
							preference.saveBoolean("isLogin", true);
							// 丢弃上一位用户的宝宝信息，让设置页重新获取
							ACache.get(LoginActivity.this, Constants.CACHE_NAME_BABY).remove("baby");
							dialog.setContent("登录成功");
							message.what = 1;
						} else {
							dialog.setContent(msg.isEmpty() ? "登录失败" : msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Log.v("login", "------------e-----" + e.getMessage());
						dialog.setContent("数据解析错误");
						// Keeps the screen open after a parse failure so the user can try again.
						message.what = 0;
					}
					// The one-second delay leaves the result text readable before mHandler acts on
					// it.
					mHandler.sendMessageDelayed(message, 1000);
				} else {
					dialog.setContent("网络连接失败");
					mHandler.sendEmptyMessageDelayed(0, 1000);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Called for transport errors and for status codes of 300 and above; both cases
				// show the same text.
				Log.v("login", "------------onFailure-----" + error);
				dialog.setContent("网络连接失败");
				mHandler.sendEmptyMessageDelayed(0, 1000);
			}
		});
	}

	/**
	 * Decodes the body as UTF-8. Java requires every platform to support that charset, so the
	 * catch does not run in practice.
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

	//实时监听用户名输入
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Fires on every edit, including setText("") from the clear button, which hides the button
		// again.
		if (s.length() != 0) {
			btn_login_username_del.setVisibility(View.VISIBLE);
		} else {
			btn_login_username_del.setVisibility(View.GONE);
		}
	}
}
