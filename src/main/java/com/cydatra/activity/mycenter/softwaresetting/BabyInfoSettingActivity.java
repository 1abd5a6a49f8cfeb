/*
 * Lets a user view and edit a baby's nickname, birthday and sex. Values load from the ACache entry
 * "baby". If that entry is absent and the user is logged in, they load from the server's user-info
 * call instead. The birthday comes back from PickBabysBirthActivity through onActivityResult, and
 * the sex comes from a small dialog whose two labels feed back into onClick. save reads the three
 * displayed values: logged-out users get a Baby written straight to the cache, while logged-in
 * users send changed values to the server, whose reply appears in the progress dialog before
 * mHandler acts on it a second later.
 */
package com.cydatra.activity.mycenter.softwaresetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cydatra.R;
import com.cydatra.bean.Baby;
import com.cydatra.common.ACache;
import com.cydatra.common.Constants;
import com.cydatra.common.FontManager;
import com.cydatra.common.Utils;
import com.cydatra.common.jsondemo.ImgDataListener;
import com.cydatra.common.jsondemo.NetComTools;
import com.cydatra.widget.CustomPopupWindow;
import com.cydatra.widget.SmallDialog;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.simonvt.datepicker.DatePicker;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyInfoSettingActivity extends Activity implements View.OnClickListener {

	/**
	 * Filled by getToken from the "login_token" preferences, falling back to empty strings;
	 * static, so every instance of the activity shares them.
	 */
	private static String uid_login;
	private static String oauth_token_secret;
	private static String oauth_token;
	private ImageButton btn_actionbar_mycenter_babyinfo_back;
	private EditText et_mycenter_babyinfo_babynickname;
	
	private TextView tv_mycenter_babyinfo_babybirth_show;
	private TextView tv_mycenter_babyinfo_babysex_show;
	
	private CustomPopupWindow popUp;
	private Button btnOk;
	private DatePicker datePicker;
	/**
	 * Built on the first tap on the sex field and reused afterwards; its male and female labels
	 * route their clicks back into onClick.
	 */
	private AlertDialog sex_dialog;
	private SharedPreferences sharedPreferences;
	/**
	 * Cache area that holds the Baby under key "baby"; setBabyInfo, save, saveInfoOffline and
	 * getBabyInfo all read, replace or remove that entry.
	 */
	private ACache mCache;
	/**
	 * Set by setBabyInfo or getBabyInfo; save compares the form against it to decide whether
	 * anything changed.
	 */
	private Baby baby;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycenter_home_babyinfo);
		ViewGroup container = (ViewGroup) findViewById(R.id.main);
		if (container != null) {
			FontManager.changeFonts(container);
		}
		// Must be opened before setBabyInfo, which reads the cached Baby from it.
		mCache = ACache.get(this,"budingBaby");
		// Progress dialog for save; touching outside does not close it, so only the response
		// handlers and mHandler dismiss it.
		dialog = new SmallDialog(this,"",0);
		dialog.setCanceledOnTouchOutside(false);
		btn_actionbar_mycenter_babyinfo_back = (ImageButton) findViewById(R.id.btn_actionbar_mycenter_babyinfo_back);
		tv_mycenter_babyinfo_babybirth_show = (TextView) findViewById(R.id.tv_mycenter_babyinfo_babybirth_show);
		tv_mycenter_babyinfo_babysex_show = (TextView) findViewById(R.id.tv_mycenter_babyinfo_babysex_show);
		et_mycenter_babyinfo_babynickname = (EditText) findViewById(R.id.et_mycenter_babyinfo_babynickname);
		tv_mycenter_babyinfo_babybirth_show.setOnClickListener(this);
		tv_mycenter_babyinfo_babysex_show.setOnClickListener(this);
		btn_actionbar_mycenter_babyinfo_back.setOnClickListener(this);
		sharedPreferences = getSharedPreferences("login_token",
				Context.MODE_PRIVATE);
		setBabyInfo();
		
	}
	/**
	 * Fills the form from the cached Baby. Without one it clears the fields and, for a logged-in
	 * user, calls getBabyInfo, which fills them later when the response arrives.
	 */
	private void setBabyInfo() {
		baby = (Baby)mCache.getAsObject("baby");
		if(baby != null){
			String s = baby.getSex() == 0? "女宝宝" : "男宝宝";
			String nickname = baby.getNickname();
			String birthday = baby.getBirthday();
			et_mycenter_babyinfo_babynickname.setText(nickname);
			tv_mycenter_babyinfo_babybirth_show.setText(birthday);
			tv_mycenter_babyinfo_babysex_show.setText(s);
			
			// Moves the cursor after the last character so editing continues at the end of the
			// nickname.
			Spannable spanText =  et_mycenter_babyinfo_babynickname.getText();
			Selection.setSelection(spanText, spanText.length());
		}else {
			et_mycenter_babyinfo_babynickname.setText("");
			tv_mycenter_babyinfo_babybirth_show.setText("");
			tv_mycenter_babyinfo_babysex_show.setText("");
			if(Utils.isLogin(this)){
				getBabyInfo();
			}
			
		}
	}
	public void getToken() {
		uid_login = sharedPreferences.getString("uid", "");
		oauth_token_secret = sharedPreferences.getString("oauth_token_secret", "");
		oauth_token = sharedPreferences.getString("oauth_token", "");
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_actionbar_mycenter_babyinfo_back:
			finish();
			break;
		case R.id.btn_ok:
			// 宝宝生日
			String date = (datePicker.getYear()) + "年" + (datePicker.getMonth()) + 1 + "月"
					+ (datePicker.getDayOfMonth()) + "日";
			tv_mycenter_babyinfo_babybirth_show.setText(date);
			break;
		case R.id.tv_male:
			tv_mycenter_babyinfo_babysex_show.setText("男宝宝");
			sex_dialog.dismiss();
			break;
		case R.id.tv_female:
			tv_mycenter_babyinfo_babysex_show.setText("女宝宝");
			sex_dialog.dismiss();
			break;
		// The birthday is not picked here; PickBabysBirthActivity returns it and onActivityResult
		// writes it into this field.
		case R.id.tv_mycenter_babyinfo_babybirth_show:
			Intent intent = new Intent(this,PickBabysBirthActivity.class);
			startActivityForResult(intent, Constants.REQUEST_GET_DATE);
			break;
		case R.id.tv_mycenter_babyinfo_babysex_show:
			// show is called before the custom layout is set, so the layout replaces the dialog's
			// own content instead of being replaced by it on first show.
			if (sex_dialog == null) {
				sex_dialog = new AlertDialog.Builder(this).create();
				sex_dialog.show();
				Window window = sex_dialog.getWindow();
				// load my layout file
				window.setContentView(R.layout.dialog_sex_type);
				TextView tv_man = (TextView) window.findViewById(R.id.tv_male);
				TextView tv_woman = (TextView) window.findViewById(R.id.tv_female);
				tv_man.setOnClickListener(this);
				tv_woman.setOnClickListener(this);
			}
			// Covers later taps after a dismissal; right after creation the dialog is already
			// showing.
			if (!sex_dialog.isShowing()) {
				sex_dialog.show();
			}
			break;
		}

	}

	// 保存宝宝的信息
	public void save(View v){
		String nick_name = et_mycenter_babyinfo_babynickname.getText().toString().trim();
		String birthday = tv_mycenter_babyinfo_babybirth_show.getText().toString();
		String sex_type = tv_mycenter_babyinfo_babysex_show.getText().toString();
		
		// Saving is refused only when all three fields are empty; any single value is enough.
		if (nick_name.isEmpty() && birthday.isEmpty() && sex_type.isEmpty()) {
			Toast.makeText(this, "请至少设置一种信息", Toast.LENGTH_SHORT).show();
		}else{
			// Any text other than the male label, including an empty field, becomes "0".
			if(sex_type.equals("男宝宝")){
				sex_type = "1";
			}else{
				sex_type = "0";
			}
			// Logged-out users save only to the local cache and send nothing.
			if(!Utils.isLogin(this)){//本地保存
				saveInfoOffline(nick_name,birthday,sex_type);
			}else if(baby == null){
				// A logged-in user with no loaded Baby gets the unchanged message, and no request
				// is made.
				Toast.makeText(this, "信息未作修改", Toast.LENGTH_SHORT).show();
			}else{
				// Sex is compared as text, e.g. a cached sex 1 matches "1". The request is sent
				// only when at least one field differs.
				if(nick_name.equals(baby.getNickname()) && birthday.equals(baby.getBirthday()) && sex_type.equals(baby.getSex()+"")){
					Toast.makeText(this, "信息未作修改", Toast.LENGTH_SHORT).show();
				}else{
					// Only the nickname is URL-encoded; birthday and sex are appended as they are.
					nick_name = URLEncoder.encode(nick_name);
					String url = "https://www.appserver.example/index.php?app=api&mod=User&act=setBabyInfo" + Utils.getTokenString(this);
					url += "&uid=" + Utils.getUid(this);
					url += "&nickname=" + nick_name;
					url += "&birthday=" + birthday+"&sex="+sex_type;
					dialog.setContent("请稍候...");
					dialog.show();
					AsyncHttpClient client = new AsyncHttpClient();
					client.get(url, new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							dialog.dismiss();
							Toast.makeText(BabyInfoSettingActivity.this,
									responseBody != null ? new String(responseBody) : String.valueOf(error), Toast.LENGTH_SHORT).show();
						}
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String result = new String(responseBody);
							// msg.what starts at 0, so a non-success code only closes the dialog
							// after the delay. Code 1 sets it to 1, so mHandler also finishes the
							// activity.
							Message msg = new Message();
							msg.what = 0;
							try {
								JSONObject jsonObject = new JSONObject(result);
								if(jsonObject.getInt("code") == 1){
									// Dropping the cached Baby makes the next visit reload it from
									// the server through setBabyInfo and getBabyInfo.
									mCache.remove("baby");
									String message = jsonObject.getString("message");
									dialog.setContent(message);
									msg.what = 1;
									// The one-second delay keeps the server message visible before
									// mHandler acts.
									mHandler.sendMessageDelayed(msg,1000);
								}else{
									String message = jsonObject.getString("message");
									dialog.setContent(message);
									mHandler.sendMessageDelayed(msg,1000);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// A reply that is not valid JSON closes the dialog at once and
								// leaves the activity open.
								dialog.dismiss();
							}
						}
					});
				}
			}
		}
	}
	// 保存在本地
	private void saveInfoOffline(String nick_name,String birthday,String sex_type) {
		// Reuses the loaded Baby when there is one, so fields not set here, such as intro, keep
		// their values.
		if(baby == null){
			baby = new Baby();
		}
		// Age is approximated with 365-day years and 30-day months. For example, 400 days gives
		// year 1 and month 35/30 = 1, so both parts appear with their units, while 20 days gives
		// an empty label.
		long day = getDays(birthday, getStringDate());
		long year = day/365;
		long month = day%365/30;
		String day_str = "";
		if(year != 0){
			day_str += year + "岁";
		}
		if(month != 0){
			day_str += month + "月";
		}
		baby.setNickname(nick_name);
		baby.setBirthday(birthday);
		baby.setAge(day_str);
		// save only ever passes "0" or "1", so this parse does not fail.
		baby.setSex(Integer.parseInt(sex_type));
		mCache.put("baby", baby);
		Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
		finish();
	}
	/**
	 * 获取当前时间
	 * 
	 * @return 返回short类型的时间格式
	 */
	public static String getStringDate() {
		// Formats today as yyyy-MM-dd in the default time zone, the pattern getDays parses.
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(currentTime);
	}

	/**
	 * 两个时间之间相差距离多少天
	 * 
	 * @param date1
	 *            时间参数 1：
	 * @param date2
	 *            时间参数 2：
	 * @return 相差天数
	 */
	public static long getDays(String date1, String date2) {
		// A null or empty date gives 0 days, so saving without a birthday yields an empty age
		// label.
		if (date1 == null || date1.equals(""))
			return 0;
		if (date2 == null || date2.equals(""))
			return 0;
		// 转换为标准时间
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		java.util.Date date = null;
		java.util.Date mydate = null;
		try {
			date = myFormatter.parse(date1);
			mydate = myFormatter.parse(date2);
		} catch (Exception e) {
		}
		// Whole days between the dates, truncated, with the absolute value making argument order
		// irrelevant; e.g. 2020-01-01 and 2020-03-01 give 60. Single-digit month and day, as
		// PickBabysBirthActivity sends them, still parse.
		long day = (date.getTime() - mydate.getTime()) / (24 * 60 * 60 * 1000);
		return Math.abs(day);
	}
	
	/**
	 * Bound to the thread that creates the activity, so it runs on the UI thread. A what of 1
	 * finishes the activity, and every message closes the progress dialog.
	 */
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				finish();
				break;

			default:
				break;
			}
			dialog.dismiss();
		}
	};
	private SmallDialog dialog;
	private Intent intent = null;

	/**
	 * Fetches the account profile, fills the form and rewrites the cached Baby. The avatar
	 * downloads separately into the "buding" cache under "baby_photo" and is stored only when a
	 * bitmap arrives.
	 */
	private void getBabyInfo() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://www.appserver.example/index.php?app=api&mod=User&act=getUserInfo" + Utils.getTokenString(this);
		url += "&uid=" + Utils.getUid(this);
		client.post(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					try {
						JSONObject object = new JSONObject(new String(responseBody));
						String nickname = object.optString("nickname");
						// optString returns an empty string for a missing key, so an empty
						// nickname falls back to uname.
						if (nickname == null || nickname.isEmpty()) {
							nickname = object.optString("uname");
						}
						String sex = object.optString("sex");
						String age = object.optString("age");
						String intro = object.optString("intro");
						String birthday = object.optString("birthday");
						
						// The birthday arrives in seconds, and appending three zeros turns it into
						// milliseconds, e.g. 1500000000 becomes 1500000000000 before formatting as
						// yyyy-MM-dd. A non-numeric value shows as an empty date.
						String time = birthday+"000";//秒转换为毫秒
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
						String dateTime = birthday.matches("\\d+") ? df.format(Long.parseLong(time)) : "";
						et_mycenter_babyinfo_babynickname.setText(nickname);
						tv_mycenter_babyinfo_babybirth_show.setText(dateTime);
						// The raw sex text is shown with the baby suffix, while the cached sex
						// below is 1 only when that text equals the male character.
						tv_mycenter_babyinfo_babysex_show.setText(sex+"宝宝");
						
						Spannable spanText =  et_mycenter_babyinfo_babynickname.getText();
						Selection.setSelection(spanText, nickname.length());
						
						String avatar_small = object.optString("avatar_small");
						NetComTools.getInstance(BabyInfoSettingActivity.this).getNetImage(
								avatar_small, new ImgDataListener() {
                                    @Override
                                    public void OnReceive(Bitmap bitmap) {
                                        if (bitmap != null) {
                                            ACache.get(BabyInfoSettingActivity.this, "buding").put("baby_photo",bitmap);
                                        }
                                    }

                                    @Override
                                    public void OnError(String error) {
                                    }
                                });
						// Re-reads the cache rather than using the field, so a Baby stored
						// meanwhile keeps its other data.
						baby = (Baby) mCache.getAsObject("baby");
						if(baby == null){
							baby = new Baby();
						}
						baby.setNickname(nickname);
						baby.setAge(age);
						baby.setBirthday(dateTime);
						baby.setIntro(intro);
						if("男".equals(sex)){
							baby.setSex(1);
						}else{
							baby.setSex(0);
						}
						mCache.put("baby",baby);
					} catch (JSONException e) {
						e.printStackTrace();
						Log.v("json", "------------e-----" + e.getMessage());
					}
				} else {
					// A success callback with another status code only shows a network error
					// toast.
					Toast.makeText(BabyInfoSettingActivity.this, "网络异常", Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Failures are only logged; the form stays as setBabyInfo left it.
				error.printStackTrace();
				Log.v("json", "------------onFailure-----" + error);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request or result codes, or a missing intent, leave the birthday field unchanged.
		if(requestCode == Constants.REQUEST_GET_DATE && resultCode == Constants.RESULT_GET_DATE && data != null){
			String date = data.getStringExtra("date");
			tv_mycenter_babyinfo_babybirth_show.setText(date);
		}
		
	}
}
