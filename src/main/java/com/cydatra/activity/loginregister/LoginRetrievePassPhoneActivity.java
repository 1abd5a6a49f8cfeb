/*
 * Resets a password by phone in two steps: request a verification code for a number, then submit
 * phone, code and new password. Both network calls show processDialog with a waiting text. When
 * the server answers, they put its result text in the dialog and post a message to mHandler one
 * second later. mHandler dismisses the dialog and finishes the activity only for what == 1, the
 * successful reset. The phone number is kept in the static field phone and is set only when a code
 * is requested, so confirming needs an earlier code request in the same process.
 */
package com.cydatra.activity.loginregister;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cydatra.R;
import com.cydatra.common.FontManager;
import com.cydatra.widget.SmallDialog;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginRetrievePassPhoneActivity extends Activity implements View.OnClickListener{

	private Button btn_send_verifyCode;
	private Button btn_register_retrieve_password_phone_comfirmchange;
	private ImageButton btn_actionbar_register_retrieve_password_phone_back;
	private EditText et_phone;//手机号码
	private EditText et_code;//验证码
	private EditText et_password;//密码
	private SmallDialog processDialog;
	private EditText et_register_number;
	private static String phone;
	/**
	 * Created while the activity is built on the main thread, so the delayed messages from the
	 * HTTP callbacks run there. Every message dismisses processDialog, even after finish() for
	 * what == 1.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case 1://密码修改成功
				finish();
				break;

			default:
				break;
			}
			processDialog.dismiss();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.login_retrieve_password_phone);
		
		//更改字体
		ViewGroup root = (ViewGroup) findViewById(R.id.root);
		if (root != null) {
			FontManager.changeFonts(root);
		}
		processDialog = new SmallDialog(this, "");
		// Outside touches cannot close the dialog, so it stays up until mHandler or a JSON error
		// dismisses it.
		processDialog.setCanceledOnTouchOutside(false);
		
		//上方导航栏返回按钮
		btn_actionbar_register_retrieve_password_phone_back = (ImageButton) findViewById(R.id.btn_actionbar_register_retrieve_password_phone_back);
		btn_actionbar_register_retrieve_password_phone_back.setOnClickListener(this);
		
		//确认修改按钮
		btn_register_retrieve_password_phone_comfirmchange = (Button) findViewById(R.id.btn_register_retrieve_password_phone_comfirmchange);
		btn_register_retrieve_password_phone_comfirmchange.setOnClickListener(this);
		//发送验证码
		btn_send_verifyCode = (Button) findViewById(R.id.btn_send_verifyCode);
		btn_send_verifyCode.setOnClickListener(this);
		//初始化edittext
		et_phone = (EditText) findViewById(R.id.et_register_phone);
		et_code = (EditText) findViewById(R.id.et_register_verifyCode);
		et_password = (EditText) findViewById(R.id.et_register_number_comfirm);
		et_register_number = (EditText) findViewById(R.id.et_register_number);
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_actionbar_register_retrieve_password_phone_back://上方导航栏返回按钮
			finish();
			break;
		case R.id.btn_register_retrieve_password_phone_comfirmchange://确认修改按钮
			String code = et_code.getText().toString().trim();
			String password = et_password.getText().toString().trim();
			// Both password fields are trimmed, so leading or trailing spaces never reach the
			// server or the comparison.
			String confirm_password = et_register_number.getText().toString().trim();
			
			// Checks the number saved by the last code request, not the current text of et_phone.
			// Before any request it is null, so the toast shows and nothing is sent.
			if (phone == null || phone.isEmpty()) {
				Toast.makeText(this, "请填写手机号码", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (password.isEmpty()) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Any mismatch stops before the network, e.g. "abc123" vs "abc124". An empty code is
			// not checked here; the server reports it as -1.
			if (!password.equals(confirm_password)) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				return;
			}
			
			changePasswordPhoneViewAsyncHttpClientPost(phone, code, password);
			break;
		case R.id.btn_send_verifyCode://发送验证码
			// Saved to the static field so the later confirm click sends this exact number, even
			// if the field is edited afterwards.
			phone = et_phone.getText().toString().trim();

			if (phone == null || phone.isEmpty()) {
				Toast.makeText(this, "请填写手机号码", Toast.LENGTH_SHORT).show();
				return;
			}
			
			getCheckCodeViewAsyncHttpClientPost(phone);
			break;
		default:
			break;
		}
	}

	public void changePasswordPhoneViewAsyncHttpClientPost(String phone, String code, String password) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://www.appserver.example/index.php?";
		RequestParams params = new RequestParams();
		  params.put("app","api");
		  params.put("mod", "Oauth");
		  params.put("act", "backPasswordByPhone");
		  params.put("phone", phone);
		  params.put("code", code);
		  params.put("password", password);
		  
		  processDialog.setContent("请稍后...");
		  processDialog.show();
		  
		  client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {

					if (statusCode == 200) {
						
					Message message = new Message();
					// Defaults to 0, so every response except code "1" only dismisses the dialog.
					// An unknown code leaves message_string empty, and the dialog shows blank text
					// for a second.
					message.what = 0;
					try {
						JSONObject json = new JSONObject(byteToString(responseBody));
						// getString throws JSONException if "code" is absent or the body is not
						// JSON. The catch below then dismisses the dialog at once, with no
						// message.
						String code = json.getString("code");
						String message_string = "";
						Log.v("change", "------------json-----"+json.toString());
						if (code.equals("0")) {
							message_string = "手机号码为空";
						}else if (code.equals("-1")) {
							message_string = "验证码为空";
						}else if (code.equals("-2")) {
							message_string = "密码为空";
						}else if (code.equals("-3")) {
							message_string = "该手机号未注册";
						}else if (code.equals("-4")) {
							message_string = "验证码错误";
						}else if (code.equals("-5")) {
							message_string = "密码修改失败";
						}else if (code.equals("1")) {
							message_string = "密码修改成功";
							message.what = 1;
						}
						processDialog.setContent(message_string);
						// The one-second delay keeps the server's result readable in the dialog
						// before mHandler dismisses it or finishes the activity.
						mHandler.sendMessageDelayed(message, 1000);
						
					} catch (JSONException e) {
						e.printStackTrace();
						Log.v("change", "------------e-----"+e.getMessage());
						processDialog.dismiss();
					}
					
				}else {
					processDialog.setContent("网络连接失败");
					// A non-200 status in onSuccess is treated like a network failure: error text,
					// then a plain dismiss.
					mHandler.sendEmptyMessageDelayed(0, 1000);
				}


			}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					error.printStackTrace();
					Log.v("change", "------------onFailure-----"+error);
					processDialog.setContent("网络连接失败");
					mHandler.sendEmptyMessageDelayed(0, 1000);
				}
		
		});
	}
	
	
	public void getCheckCodeViewAsyncHttpClientPost(String phone) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://www.appserver.example/index.php?";
		RequestParams params = new RequestParams();
		  params.put("app","api");
		  params.put("mod", "Oauth");
		  params.put("act", "GetTelCode");
		  params.put("phone", phone);
		  
		  processDialog.setContent("请稍后...");
		  processDialog.show();
		  
		  client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {

					try {
					if (statusCode == 200) {
						
					
						JSONObject json = new JSONObject(byteToString(responseBody));
						// This response uses "status" and "msg" keys, unlike the reset response's
						// "code". Both known status branches only log. The dialog shows msg
						// whatever the status is, and what 0 keeps the activity open so the user
						// can enter the code.
						String code = json.getString("status");
						String message = json.getString("msg");
						Log.v("change", "------------json-----"+json.toString());
						if (code.equals("0")) {
							Log.v("change", "------------msg-----"+message);
						}else if (code.equals("-1")) {
							Log.v("change", "------------msg-----"+message);
						}
						
						processDialog.setContent(message);
						mHandler.sendEmptyMessageDelayed(0, 1000);
						
					}


					} catch (JSONException e) {
						e.printStackTrace();
						Log.v("change", "------------e-----"+e.getMessage());
						processDialog.dismiss();
					}
			}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					error.printStackTrace();
					Log.v("change", "------------onFailure-----"+error);
					processDialog.setContent("网络连接失败");
					// Same outcome as the reset failure path: the error text shows for a second,
					// then the dialog is dismissed and the screen stays open.
					mHandler.sendEmptyMessageDelayed(0, 1000);
				}
		
		});
	}
	
	/**
	 * Decodes the response bytes as UTF-8 for the JSON parser. It returns null only when the
	 * encoding exception is caught.
	 */
	public String byteToString(byte[] bs){
		String strRead = null;
		try {
			strRead = new String(bs, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return strRead;
	}
	
	
}
