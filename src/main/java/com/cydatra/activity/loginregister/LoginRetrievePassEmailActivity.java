/*
 * Asks the server to send a password reset mail to the address typed in, and closes once the
 * server reports success. onClick rejects an empty trimmed address.
 * backPasswordByEmailAsyncHttpClientPost posts the fixed app, mod and act fields together with the
 * address and shows processDialog. The response callbacks put the result text into that dialog.
 * Every path then posts to mHandler one second later: what 1 finishes the activity, and any
 * message dismisses the dialog.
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

/**
 * 通过邮箱找回密码：填写注册邮箱，服务器发送重置邮件。
 */
public class LoginRetrievePassEmailActivity extends Activity implements View.OnClickListener{

	private ImageButton btn_actionbar_register_retrieve_password_email_back;
	private Button btn_retrieve_password_email_sendemail;
	private EditText et_mycenter_backpass_email;//邮箱
	private SmallDialog processDialog;
	/**
	 * Created during construction on the main thread, so it runs there. Only what 1 closes the
	 * screen, and every message closes the dialog.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case 1://邮件已发送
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
		
		setContentView(R.layout.login_retrieve_password_email);
		
		//更改字体
		ViewGroup root = (ViewGroup) findViewById(R.id.root);
		if (root != null) {
			FontManager.changeFonts(root);
		}
		processDialog = new SmallDialog(this, "");
		processDialog.setCanceledOnTouchOutside(false);
		
		//上方导航栏返回按钮
		btn_actionbar_register_retrieve_password_email_back = (ImageButton) findViewById(R.id.btn_actionbar_register_retrieve_password_email_back);
		btn_actionbar_register_retrieve_password_email_back.setOnClickListener(this);
		
		//发送邮件按钮
		btn_retrieve_password_email_sendemail = (Button) findViewById(R.id.btn_retrieve_password_email_sendemail);
		btn_retrieve_password_email_sendemail.setOnClickListener(this);
		
		// Read only when the send button is tapped; no check is made on the address beyond
		// emptiness.
		et_mycenter_backpass_email = (EditText) findViewById(R.id.et_mycenter_backpass_email);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_actionbar_register_retrieve_password_email_back://上方导航栏返回按钮
			finish();
			break;
		case R.id.btn_retrieve_password_email_sendemail://发送邮件
			String email = et_mycenter_backpass_email.getText().toString().trim();
			
			if (email.isEmpty()) {
				Toast.makeText(this, "请填写邮箱", Toast.LENGTH_SHORT).show();
				// return has the same effect as break here, because nothing follows the switch.
				return;
			}
			
			backPasswordByEmailAsyncHttpClientPost(email);
			break;
		default:
			break;
		}
	}

	public void backPasswordByEmailAsyncHttpClientPost(String email) {
		AsyncHttpClient client = new AsyncHttpClient();
		// The server action is chosen by the form fields below, not by this base address.
		String url = "http://www.appserver.example/index.php?";
		RequestParams params = new RequestParams();
		  params.put("app","api");
		  params.put("mod", "Oauth");
		  params.put("act", "backPasswordByEmail");
		  params.put("email", email);
		  
		  processDialog.setContent("请稍后...");
		  processDialog.show();
		  
		  client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {

					// Starts at 0, and only the code "1" branch raises it. Every other path leaves
					// the screen open for another try.
					Message message = new Message();
					message.what = 0;
					if (statusCode == 200) {
						try {
							JSONObject json = new JSONObject(byteToString(responseBody));
							// getString throws when "code" is missing, which sends the flow to the
							// parse-error text. optString gives "" for a missing "message", which
							// the defaults below replace.
							String code = json.getString("code");
							String message_string = json.optString("message");
							Log.v("change", "------------json-----"+json.toString());
							// Example: {"code":"1"} shows the default sent text and finishes;
							// {"code":"0","message":"x"} shows x and stays open.
							if (code.equals("1")) {
								if (message_string.isEmpty()) {
									message_string = "重置密码邮件已发送，请查收";
								}
								message.what = 1;
							} else if (message_string.isEmpty()) {
								message_string = "邮件发送失败";
							}
							processDialog.setContent(message_string);
						} catch (JSONException e) {
							e.printStackTrace();
							Log.v("change", "------------e-----"+e.getMessage());
							processDialog.setContent("数据解析错误");
						}
					} else {
						// Also reached for 2xx codes other than 200 that arrive in onSuccess.
						processDialog.setContent("网络连接失败");
					}
					// Sent on every onSuccess path, including parse and status failures, so the
					// dialog is always dismissed.
					mHandler.sendMessageDelayed(message, 1000);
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
	
	/**
	 * Decodes as UTF-8. Every Java platform must support that charset, so null is not returned in
	 * practice.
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
