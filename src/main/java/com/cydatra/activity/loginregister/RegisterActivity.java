/*
 * Drives the registration form: it collects username, verification code, phone, password, baby
 * birthday and sex, checks them in a fixed order, and passes them on to RegisterUploadPicActivity
 * as intent extras. A separate button posts the phone number to the server to request a
 * verification code. That button also starts a 60-second countdown that keeps it unclickable until
 * the countdown ends. The birthday comes back from PickBabysBirthActivity through
 * onActivityResult. Both requests decode the reply with byteToString and read its status and msg
 * keys.
 */
package com.cydatra.activity.loginregister;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cydatra.R;
import com.cydatra.activity.MainActivity;
import com.cydatra.activity.mycenter.softwaresetting.PickBabysBirthActivity;
import com.cydatra.common.Constants;
import com.cydatra.common.FontManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener,TextWatcher{
	private EditText et_register_username,et_register_password;
	private RadioGroup radioGroup_mycenter_sex;
	private TextView tv_register_showbirthday;
	/**
	 * Static, so these values are shared by every instance of the activity and keep the last
	 * input; the next-step click refills them before using them.
	 */
	private static String phone,uname,sex,verifyCode,password,birthday;
	private ImageButton btn_actionbar_register_back;
	private Button btn_register_nextstep,btn_send_verifyCode;
	private ImageView btn_register_username_del;
	private EditText et_register_phone,et_register_verifyCode,et_register_comfirmpassword;
	
	/**
	 * Created on the first code request and reused afterwards; calling start() on it again
	 * restarts the countdown from the full length.
	 */
	private TimeCount timer;
	/**
	 * Total countdown in milliseconds; with the 1000 ms interval given in onClick this yields one
	 * tick per second for about 60 seconds.
	 */
	private static final long TIME_LONG = 60 * 1000;// 60s
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_register);
		ViewGroup root=(ViewGroup) findViewById(R.id.LinearLayout_register);
		// findViewById returns null when the layout lacks this id; in that case fonts are left
		// unchanged.
		if(root!=null){
			FontManager.changeFonts(root);
		}
		btn_actionbar_register_back = (ImageButton) this.findViewById(R.id.btn_actionbar_register_back);
		btn_register_nextstep = (Button) this.findViewById(R.id.btn_register_nextstep);
		btn_register_username_del = (ImageView) this.findViewById(R.id.btn_register_username_del);
		btn_send_verifyCode = (Button) this.findViewById(R.id.btn_send_verifyCode);
		
		et_register_phone = (EditText) this.findViewById(R.id.et_register_phone);
		et_register_verifyCode = (EditText) this.findViewById(R.id.et_register_verifyCode);
		et_register_username = (EditText) this.findViewById(R.id.et_register_username);
		et_register_password = (EditText)this.findViewById(R.id.et_register_password);
		et_register_comfirmpassword = (EditText)this.findViewById(R.id.et_register_comfirmpassword);
		radioGroup_mycenter_sex = (RadioGroup) findViewById(R.id.radioGroup_mycenter_sex);
		((RadioButton)radioGroup_mycenter_sex.getChildAt(0)).setChecked(true);
		// setCompoundDrawables draws a drawable only within its bounds, so each icon is first
		// sized to its minimum width and height; the male button gets the checked icon up front.
		Drawable dw_checked = getResources().getDrawable(R.drawable.ic_babysex_ischecked);
		dw_checked.setBounds(0, 0,dw_checked.getMinimumWidth(),dw_checked.getMinimumHeight());
		
		((RadioButton)findViewById(R.id.radio_sex_male)).setCompoundDrawables(dw_checked, null, null, null);
		radioGroup_mycenter_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Both icons are rebuilt on every change; any checked id other than the male
				// button is handled as female, and the other button gets the unchecked icon.
				Drawable dw_checked = getResources().getDrawable(R.drawable.ic_babysex_ischecked);
				dw_checked.setBounds(0, 0,dw_checked.getMinimumWidth(),dw_checked.getMinimumHeight());
				Drawable dw_unchecked = getResources().getDrawable(R.drawable.ic_babysex_notchecked);
				dw_unchecked.setBounds(0, 0,dw_unchecked.getMinimumWidth(),dw_unchecked.getMinimumHeight());
				if(checkedId == R.id.radio_sex_male){
					((RadioButton)findViewById(R.id.radio_sex_male)).setCompoundDrawables(dw_checked, null, null, null);
					((RadioButton)findViewById(R.id.radio_sex_female)).setCompoundDrawables(dw_unchecked, null, null, null);
				}else{
					((RadioButton)findViewById(R.id.radio_sex_female)).setCompoundDrawables(dw_checked, null, null, null);
					((RadioButton)findViewById(R.id.radio_sex_male)).setCompoundDrawables(dw_unchecked, null, null, null);
				}
			}
		});
		
		tv_register_showbirthday = (TextView) findViewById(R.id.tv_register_showbirthday);
		
		btn_actionbar_register_back.setOnClickListener(this);
		btn_register_nextstep.setOnClickListener(this);
		btn_register_username_del.setOnClickListener(this);
		btn_send_verifyCode.setOnClickListener(this);
		
		// Only the username field is watched, so onTextChanged toggles the clear button for that
		// field alone.
		et_register_username.addTextChangedListener(this);
		tv_register_showbirthday.setOnClickListener(this);
	
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_actionbar_register_back:
			finish();
			break;
		case R.id.btn_register_nextstep:
			// The first failing field shows its toast and breaks out, so later fields are not read
			// and no screen is opened.
			uname = et_register_username.getText().toString().trim();
			if(uname.isEmpty()){
				Toast.makeText(RegisterActivity.this, "请填写用户名",Toast.LENGTH_SHORT).show();
				break;
			}
			// Encoded after the emptiness check on the raw text, so a name typed as "a b" is
			// passed on as "a+b".
			uname = URLEncoder.encode(uname);
			  
			verifyCode = et_register_verifyCode.getText().toString().trim();
			if(verifyCode.isEmpty()){
				Toast.makeText(RegisterActivity.this, "请输入收到的验证码",Toast.LENGTH_SHORT).show();
				break;
			}
			
			phone = et_register_phone.getText().toString().trim();
			if(phone.isEmpty()){
				Toast.makeText(RegisterActivity.this, "请输入手机号码",Toast.LENGTH_SHORT).show();
				break;
			}
			password = et_register_password.getText().toString().trim();
			if(password.isEmpty()){
				Toast.makeText(RegisterActivity.this, "请设置密码",Toast.LENGTH_SHORT).show();
				break;
			}
			birthday = tv_register_showbirthday.getText().toString().trim();
			if(birthday.isEmpty()){
				Toast.makeText(RegisterActivity.this, "请设置宝宝年龄",Toast.LENGTH_SHORT).show();
				break;
			}
			
			String confirm_password = et_register_comfirmpassword.getText().toString().trim();
			// Compared after trimming, so passwords that differ only in leading or trailing spaces
			// count as equal.
			if(!confirm_password.equals(password)){
				Toast.makeText(RegisterActivity.this, "输入密码不一致",Toast.LENGTH_SHORT).show();
				break;
			}
			
			//判断选中性别
			RadioButton radioButton =(RadioButton)findViewById(radioGroup_mycenter_sex.getCheckedRadioButtonId());
			// Sex is chosen from the button's label: "男" gives "1" and "女" gives "0"; any other
			// label leaves sex at whatever the static field last held.
			String whichSex = radioButton.getText().toString();
			if(whichSex.equals("男")){
				sex = "1";
			}else if(whichSex.equals("女")){
				sex = "0";
			}
			
			// No request is made here; the values are only forwarded, under the same key names
			// that the register request posts.
			Intent intent = new Intent(this,RegisterUploadPicActivity.class);
			intent.putExtra("uname", uname);
			intent.putExtra("sex", sex);
			intent.putExtra("birthday", birthday);
			intent.putExtra("password", password);
			intent.putExtra("phone", phone);
			intent.putExtra("verifyCode", verifyCode);
			startActivity(intent);
			break;
		case R.id.tv_register_showbirthday:
			Intent it = new Intent(this, PickBabysBirthActivity.class);
			// The picked date arrives in onActivityResult under this request code.
			startActivityForResult(it, Constants.REQUEST_GET_DATE);
			break;
		case R.id.btn_register_username_del:
			et_register_username.setText("");
			break;
		case R.id.btn_send_verifyCode:
			// Read separately from the next-step path, so a code can be requested before the rest
			// of the form is filled.
			phone = et_register_phone.getText().toString().trim();
			Log.v("register", "-----phone-----"+phone);
			if(phone==null || phone.equals("")){
				Toast.makeText(RegisterActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
				break;
			}
			if(timer == null){
				timer = new TimeCount(TIME_LONG,1000);
			}
			// The countdown starts before the request is sent and keeps running whatever the
			// request's outcome.
			timer.start();
			
			getCodeAsyncHttpClientPost(phone);
		// After the code request, control falls through to default, which only breaks.
		default:
			break;
		}
	
	}

	/**
	 * Posts all registration fields to the register action; AsyncHttpClient reports the reply
	 * through the two callbacks below.
	 */
	public void registerAsyncHttpClientPost(String uname,String sex,String birthday,String password,String phone,String verifyCode) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://www.app-server.example/index.php?";
	
		//创建请求对象
		RequestParams params = new RequestParams();
		params.put("app", "api");
		params.put("mod", "Oauth");
		params.put("act", "register");
		params.put("uname", uname);
		params.put("sex", sex);
		params.put("birthday", birthday);
		params.put("password", password);
		params.put("phone", phone);
		params.put("verifyCode", verifyCode);
		
		//发送POST请求，得到响应的内容
		client.post(url, params,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Status "0" only shows msg; status "1" shows msg and opens MainActivity; any
				// other status does nothing. A body that is not JSON, or that lacks status or msg,
				// lands in the catch and is only logged.
				if(statusCode ==200){
					try {
						JSONObject object = new JSONObject(byteToString(responseBody));
						Log.v("json", "------------objcet-----"+object.toString());
						String status = object.getString("status");
						String msg = object.getString("msg");
						if(status.equals("0")){
							Toast.makeText(RegisterActivity.this, "-------msg--------"+msg, Toast.LENGTH_SHORT).show();
						}else if(status.equals("1")){
							Toast.makeText(RegisterActivity.this, "-------msg--------"+msg, Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(RegisterActivity.this,MainActivity.class);
							// If MainActivity is already in the task, every activity above it,
							// this one included, is finished.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清除目标之上的activity
							startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Log.v("check", "------------e-----"+e.getMessage());
					}
				}else{
					Toast.makeText(RegisterActivity.this, "网络异常", Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Transport failures are only logged; the user sees no toast here, unlike a
				// non-200 status in onSuccess.
				error.printStackTrace();
				Log.v("json", "------------onFailure-----"+error);
			}
		});
	}
	/**
	 * Asks the server, through the GetTelCode action, to send a verification code for phone.
	 */
	public void getCodeAsyncHttpClientPost(String phone) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://www.app-server.example/index.php?";
	
		//创建请求对象
		RequestParams params = new RequestParams();
		params.put("app", "api");
		params.put("mod", "Oauth");
		params.put("act", "GetTelCode");
		params.put("phone", phone);
		
		
		//发送POST请求，得到响应的内容
		client.post(url, params,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] responseBody) {
				if(statusCode ==200){
					try {
						JSONObject object = new JSONObject(byteToString(responseBody));
						Log.v("register", "------------objcet-----"+object.toString());
						String status = object.getString("status");
						String msg = object.getString("msg");
						// Both statuses only log msg; the toast below shows msg for any reply that
						// parses, whatever its status.
						if(status.equals("0")){
							Log.v("register", "------------msg-----"+msg);
						}else if(status.equals("1")){
							Log.v("register", "------------msg-----"+msg);
						}
						Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
						Log.v("register", "------------e-----"+e.getMessage());
					}
				}else{
					Toast.makeText(RegisterActivity.this, "网络连接失败", Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {
				// Only logged; the countdown started in onClick keeps running.
				error.printStackTrace();
				Log.v("register", "------------onFailure-----"+error);
			}
		});
	}
	/**
	 * Decodes the body as UTF-8. Null would come back only if that charset were unsupported, and
	 * every Java platform must support UTF-8.
	 */
	public String byteToString(byte[] responseBody) {
		String strRead = null;
		try {
			strRead = new String(responseBody,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return strRead;
	}

	//实时监听EditText的变化
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Shows the clear button while the username has text. It hides the button once the field
		// is empty, including after the clear button empties it.
		if(s.length() !=0){
			btn_register_username_del.setVisibility(View.VISIBLE);
		}else{
			btn_register_username_del.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The birthday label is filled only when both codes match and data is present. Otherwise
		// the label keeps its text, and the next-step check rejects it if that text is empty.
		if(requestCode == Constants.REQUEST_GET_DATE && resultCode == Constants.RESULT_GET_DATE && data != null){
			String date = data.getStringExtra("date");
			tv_register_showbirthday.setText(date);
		}
	}
	/*
	 * 倒计时
	 */
	class TimeCount extends CountDownTimer {
		/**
		 * Inner class, so its callbacks reach the outer send button directly; the arguments are
		 * the total time and the tick interval, both in milliseconds.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {//计时完毕时触发
			// Once the countdown ends, the button is relabelled for resending and can be clicked
			// again.
			btn_send_verifyCode.setText("重新发送");
			btn_send_verifyCode.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished){//计时过程显示
			// Disabled on every tick and re-enabled only in onFinish, so the button stays
			// unclickable for the whole countdown.
			btn_send_verifyCode.setClickable(false);
			// Integer division truncates: with 42,500 ms left, the label shows 42 followed by the
			// resend suffix.
			btn_send_verifyCode.setText(millisUntilFinished /1000+"秒后重发");
		}
	}
}
