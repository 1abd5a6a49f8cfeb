/*
 * Lets a logged-in user change their password. A save click checks the three text fields in order,
 * then posts the old and new password to the server. The server's result code decides whether the
 * screen closes or which field gets focus, and its message is shown as a toast. On every resume
 * the stored uid and tokens are reloaded from the "login_token" preferences and, when all are
 * present, a user-info request stores the returned old_password in a field. Both requests use
 * byteToString to turn response bytes into JSON text.
 */
package com.cydatra.activity.loginregister;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cydatra.R;
import com.cydatra.common.FontManager;
import com.cydatra.common.Utils;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassWordActivity extends Activity{

	private EditText et_mycenter_accountinfosetting_older;
	private EditText et_mycenter_changepassword_new;
	private EditText et_mycenter_changepassword_confirmnew;
	private TextView tv_action_mycenter_changepassword_save;
	
	private SharedPreferences sharedPreferences;
	private String oauth_token_secret;
	private String oauth_token;
	private String uid_login;
	
	/**
	 * Set only by a successful user-info response, so it stays null until that request returns.
	 */
	private String old_password;//旧密码
	
	private String input_old_password;
	private String password_new;
	private String password_confirmnew;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycenter_home_changepassword);
		//----------------------字体库---------------------------
		ViewGroup root = (ViewGroup) findViewById(R.id.root);//顶层
		// Font replacement is skipped when the layout has no view with id root.
		if(root != null){
			FontManager.changeFonts(root);
		}
		
		et_mycenter_accountinfosetting_older = (EditText) findViewById(R.id.et_mycenter_accountinfosetting_older);
		et_mycenter_changepassword_new = (EditText) findViewById(R.id.et_mycenter_changepassword_new);
		et_mycenter_changepassword_confirmnew = (EditText) findViewById(R.id.et_mycenter_changepassword_confirmnew);
		tv_action_mycenter_changepassword_save = (TextView) findViewById(R.id.tv_action_mycenter_changepassword_save);
		
		tv_action_mycenter_changepassword_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks stop at the first failure: an empty old password first, then an empty new
				// password, and the confirm field is read only after both pass. Because of trim,
				// input of only spaces counts as empty.
				input_old_password = et_mycenter_accountinfosetting_older.getText().toString().trim();//旧密码
				if("".equals(input_old_password)){
					Toast.makeText(ChangePassWordActivity.this, "请输入旧密码", Toast.LENGTH_SHORT).show();
				}else{
					password_new = et_mycenter_changepassword_new.getText().toString().trim();//新密码
					if("".equals(password_new)){
						Toast.makeText(ChangePassWordActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
					}else{
						password_confirmnew = et_mycenter_changepassword_confirmnew.getText().toString().trim();//确认新密码
						//输入的新密码相同
						if(password_new.equals(password_confirmnew)){
							changePassByPassAsyncHttpClientPost(input_old_password, password_confirmnew);
						}else{
							Toast.makeText(ChangePassWordActivity.this, "输入的新密码不一致", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
		// Assigned before onResume runs, which dereferences it without a null check.
		sharedPreferences = getSharedPreferences("login_token", Context.MODE_PRIVATE);
	}
	
	public void back(View view){
		finish();
	}
	
	//获取用户信息
	public void getUserInfoAsyncHttpClientPost(String uid, String oauth_token_secret,String oauth_token) {
		AsyncHttpClient client = new AsyncHttpClient();
		// Here uid and tokens travel as POST parameters instead of being appended to the URL.
		String path_token = "https://api.service.example/index.php?";
		
		RequestParams params = new RequestParams();
		params.put("app", "api");
		params.put("mod", "User");
		params.put("act", "getUserInfo");
		params.put("uid", uid);
		params.put("oauth_token_secret", oauth_token_secret);
		params.put("oauth_token", oauth_token);
		client.post(path_token, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					// Only status 200 is parsed. Any other status reaching onSuccess shows the
					// network-error toast instead.
					if(statusCode == 200){
						JSONObject userinfo_object = new JSONObject(byteToString(responseBody));
						Log.v("json", "-----object personalinfo-----");  
						// optString yields "" when the key is missing instead of throwing.
						old_password = userinfo_object.optString("old_password");
					}else{
						Toast.makeText(ChangePassWordActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.v("json", "------------e-----"+e.getMessage());
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Log.v("json", "------------onFailure-----"+error);
			}
		});
	}
	
	//通过旧密码修改用户密码
	public void changePassByPassAsyncHttpClientPost(String oldpassword,String newpassword) {
		AsyncHttpClient client = new AsyncHttpClient();
		String path_token = "https://api.service.example/index.php?";
		// Whatever query text Utils.getTokenString returns is appended directly after the "?",
		// while the action fields go in the POST body.
		path_token += Utils.getTokenString(this);
		
		
		RequestParams params = new RequestParams();
		
		params.put("app", "api");
		params.put("mod", "User");
		params.put("act", "setUserpasswordByPassword");
		params.put("oldpassword", oldpassword);
		params.put("newpassword",newpassword);
		client.post(path_token,params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					// A status other than 200 is dropped with no toast, unlike in the user-info
					// request.
					if(statusCode == 200){
						JSONObject changePassword_object = new JSONObject(byteToString(responseBody));
						Log.v("json", "-----object personalinfo-----"+changePassword_object.toString());  
						// getString throws JSONException when "code" or "message" is missing. That
						// skips the focus handling and the toast, leaving only a log entry.
						String code = changePassword_object.getString("code");
						String msg = changePassword_object.getString("message");
						Log.v("changePass", "------msg----------"+msg);
						// "1" closes the screen. "0" and "-4" focus the old-password field, "-1"
						// and "-2" focus the new-password field, and "-3", "-5" or any other code
						// leave focus alone. In every case the server message is toasted
						// afterwards, even after finish().
						if(code.equals("1")){
							finish();
						}else if(code.equals("0")){
							et_mycenter_accountinfosetting_older.requestFocus();
						}else if(code.equals("-1")){
							et_mycenter_changepassword_new.requestFocus();
						}else if(code.equals("-2")){
							et_mycenter_changepassword_new.requestFocus();
						}else if(code.equals("-3")){
							
						}else if(code.equals("-4")){
							et_mycenter_accountinfosetting_older.requestFocus();
						}else if(code.equals("-5")){
							
						}
						Toast.makeText(ChangePassWordActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					Log.v("json", "------------e-----"+e.getMessage());
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Failure is only logged, so the user sees no message and can tap save again.
				error.printStackTrace();
				Log.v("json", "------------onFailure-----"+error);
			}
		});
	}
	public String byteToString(byte[] responseBody){
		// Returns null only if the UTF-8 charset is reported unsupported.
		String strRead = null;
		try {
			strRead = new String(responseBody, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return strRead;
	}
	
	@Override
	    public void onResume() {
		super.onResume();  
		// Credentials are reread on every resume, so a login completed on another screen is picked
		// up.
		getToken();
		Log.v("json", "----mycenter----uid----"+uid_login);
		// A missing "isLogin" flag counts as true.
		if(sharedPreferences.getBoolean("isLogin", true) && uid_login != null && 
				oauth_token_secret != null && oauth_token != null){
			getUserInfoAsyncHttpClientPost(uid_login, oauth_token_secret,  oauth_token);
		} 
    }
	public void getToken(){
		// Missing keys come back as "" instead of null.
		uid_login = sharedPreferences.getString("uid", "");
		oauth_token_secret = sharedPreferences.getString("oauth_token_secret", "");
		oauth_token = sharedPreferences.getString("oauth_token", "");
	}
}
