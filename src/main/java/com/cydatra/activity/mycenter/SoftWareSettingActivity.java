/*
 * Drives a settings screen that ties two toggle switches to stored boolean preferences, shows the
 * size of a cache folder and a baby profile summary, and sends row taps to the account,
 * baby-profile or login screens. onCreate wires the views and fills in the toggles and cache size
 * once. onResume re-reads the login state every time the screen comes back, so the profile text
 * and the login/logout button follow changes made elsewhere. The baby summary is read from the
 * "budingBaby" cache. When it is missing and the user is logged in, it is fetched from the server,
 * shown, and written back to that cache. Clearing the cache and logging out both go through a
 * confirmation popup whose onSuccess does the work.
 */
package com.cydatra.activity.mycenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cydatra.R;
import com.cydatra.activity.loginregister.LoginActivity;
import com.cydatra.activity.mycenter.softwaresetting.AccountInfoSettingActivity;
import com.cydatra.activity.mycenter.softwaresetting.BabyInfoSettingActivity;
import com.cydatra.bean.Baby;
import com.cydatra.common.ACache;
import com.cydatra.common.FontManager;
import com.cydatra.common.Utils;
import com.cydatra.common.jsondemo.ImgDataListener;
import com.cydatra.common.jsondemo.NetComTools;
import com.cydatra.widget.PopupWindowDialog;
import com.cydatra.widget.TaskListener;

import java.io.File;
import java.math.BigDecimal;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面-系统设置界面
 */
public class SoftWareSettingActivity extends Activity implements View.OnClickListener{

	private RelativeLayout layout_mycenter_softwaresetting_accountinfo,
			layout_mycenter_softwaresetting_babyinfo,
			layout_mycenter_softwaresetting_wifi,
			layout_mycenter_softwaresetting_notification,
			layout_mycenter_softwaresetting_clear;
	/**
	 * Each switch writes its state to a stored boolean on every change, and setBaseProperties
	 * reads the same keys back when the screen starts.
	 */
	private ToggleButton switch_justwifi, switch_allownotification;

	private Button btn_mycenter_software_logoff;

	private ImageButton btn_actionbar_mycenter_softwaresetting_back;

	private TextView tv_software_babyinfo,/*婴幼儿档案*/tv_mycenter_home_advice_award/*缓存大小*/;
	
	/**
	 * Refreshed from Utils.isLogin in onResume and setLoginState, and set to false on logout. It
	 * decides whether the account row opens account info or login, and whether the bottom button
	 * logs out or opens login.
	 */
	private boolean isLogin = false;
	//缓存
	private ACache mCache;
	/**
	 * mCache holds general cached data such as the avatar bitmap and is cleared by both
	 * clear-cache and logout. mCache_baby holds the cached Baby under the key "baby".
	 */
	private ACache mCache_baby;
	private Baby baby = null;
	/**
	 * These are static, so the last values written by setBabyInfo are shared by every instance of
	 * this activity.
	 */
	private static String nickname, sex, age;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they would find nothing.
		setContentView(R.layout.mycenter_softwaresetting);
		//设置字体
		ViewGroup root = (ViewGroup) findViewById(R.id.root);
		if (root != null)
			FontManager.changeFonts(root);
		//获取缓存
		mCache = ACache.get(this, "buding");
		// getCacheSize measures a folder with the same name as the first cache, under the app
		// cache directory.
		mCache_baby=ACache.get(this, "budingBaby");
		//获取控件
		layout_mycenter_softwaresetting_accountinfo = (RelativeLayout) findViewById(R.id.layout_mycenter_softwaresetting_accountinfo);
		layout_mycenter_softwaresetting_babyinfo = (RelativeLayout) findViewById(R.id.layout_mycenter_softwaresetting_babyinfo);
		layout_mycenter_softwaresetting_wifi = (RelativeLayout) findViewById(R.id.layout_mycenter_softwaresetting_wifi);
		layout_mycenter_softwaresetting_notification = (RelativeLayout) findViewById(R.id.layout_mycenter_softwaresetting_notification);
		layout_mycenter_softwaresetting_clear = (RelativeLayout) findViewById(R.id.layout_mycenter_softwaresetting_clear);

		btn_actionbar_mycenter_softwaresetting_back = (ImageButton) findViewById(R.id.btn_actionbar_mycenter_softwaresetting_back);
		btn_mycenter_software_logoff=(Button)findViewById(R.id.btn_mycenter_software_logoff);
		tv_software_babyinfo = (TextView) findViewById(R.id.tv_software_babyinfo);
		
		switch_justwifi = (ToggleButton) findViewById(R.id.switch_justwifi);
		// The listener is attached before setBaseProperties calls setChecked, so restoring a saved
		// true value fires it and saves the same value again.
		switch_justwifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				if(isChecked){
					Utils.saveBoolean(SoftWareSettingActivity.this, "wifi_download", true);
				}else{
					Utils.saveBoolean(SoftWareSettingActivity.this, "wifi_download", false);
				}
			}
		});
		switch_allownotification = (ToggleButton) findViewById(R.id.switch_allownotification);
		switch_allownotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				if(isChecked){
					Utils.saveBoolean(SoftWareSettingActivity.this, "push_message", true);
				}else{
					Utils.saveBoolean(SoftWareSettingActivity.this, "push_message", false);
				}
			}
		});
		tv_mycenter_home_advice_award=(TextView)findViewById(R.id.tv_mycenter_home_advice_award);

		layout_mycenter_softwaresetting_accountinfo.setOnClickListener(this);
		layout_mycenter_softwaresetting_babyinfo.setOnClickListener(this);

		layout_mycenter_softwaresetting_wifi.setOnClickListener(this);
		layout_mycenter_softwaresetting_notification.setOnClickListener(this);
		layout_mycenter_softwaresetting_clear.setOnClickListener(this);

		btn_actionbar_mycenter_softwaresetting_back.setOnClickListener(this);
		btn_mycenter_software_logoff.setOnClickListener(this);
		//给控件赋值
		setBaseProperties();
		//显示缓存信息
		setCacheInfo();
	}

	/**
	 * 设置控件宝宝信息
	 */
	private void setBabyInfo() {
		// A null result means nothing is cached, and that sends control to the else branch, which
		// may fetch the profile from the network.
		baby = (Baby) mCache_baby.getAsObject("baby");
		if (baby != null) {
			String info="";
			// nickName / sex / age
			nickname = baby.getNickname();
			// Example: nickname "Lily", sex 1 and age "2" give "Lily/男宝宝/2". With an empty
			// nickname and no age, only the sex label is shown. Sex 0 maps to the girl label and
			// any other value maps to the boy label.
			if (nickname != null && !nickname.isEmpty()) {
				info += nickname + "/";
			}
			sex = baby.getSex() == 0 ? "女宝宝" : "男宝宝";
			info += sex;
			age = baby.getAge();
			if (age != null && !age.isEmpty()) {
				info += "/" + age;
			}
			tv_software_babyinfo.setText(info);
		} else {
			tv_software_babyinfo.setText("");
			// The fetch happens only when logged in, because the request sends the uid and token
			// from Utils. Logged-out users just see empty text.
			if (isLogin) {
				// 进行信息获取
				getBabyInfo();
			}
		}
	}

	/**
	 * 判断登陆状态来改变按钮的显示
	 */
	private void setLoginState() {
		isLogin=Utils.isLogin(this);
		if(!isLogin){
			btn_mycenter_software_logoff.setText("登录");
		}else{
			btn_mycenter_software_logoff.setText("注销登录");
		}
	}
	
	/**
	 * 设置ToggleBtn状态
	 */
	private void setBaseProperties() {
		// Switches are only ever turned on here. A stored false leaves a switch at whatever state
		// the layout gives it.
		boolean is_push=Utils.getBoolean(SoftWareSettingActivity.this, "push_message");
		if(is_push){
			switch_allownotification.setChecked(true);
		}
		boolean just_wifi=Utils.getBoolean(SoftWareSettingActivity.this, "wifi_download");
		if(just_wifi){
			switch_justwifi.setChecked(true);
		}
	}
	
	/**
	 * 显示缓存大小
	 */
	private void setCacheInfo(){
		String cache_size=getCacheSize();
		tv_mycenter_home_advice_award.setText(cache_size);
	}
	
	
	
	@Override
	public void onClick(View view) {
		Intent intent;
		// Only the back, account, baby-profile, clear and logoff ids have cases. The wifi and
		// notification rows are registered as well but fall through the switch without effect.
		switch (view.getId()) {
		// 返回按钮
		case R.id.btn_actionbar_mycenter_softwaresetting_back:
			finish();
			break;
		// 账户信息
		case R.id.layout_mycenter_softwaresetting_accountinfo:
			if(isLogin){
				intent=new Intent(SoftWareSettingActivity.this,AccountInfoSettingActivity.class);
				startActivity(intent);
			}else{
				intent=new Intent(SoftWareSettingActivity.this,LoginActivity.class);
				// FLAG 10 is passed only on this path. The logoff button's login path starts
				// LoginActivity without it.
				intent.putExtra("FLAG", 10);
				startActivity(intent);
			}
			break;
		// 婴幼儿档案
		case R.id.layout_mycenter_softwaresetting_babyinfo:
			intent=new Intent(SoftWareSettingActivity.this,BabyInfoSettingActivity.class);
			startActivity(intent);
			break;
		// 清除缓存
		case R.id.layout_mycenter_softwaresetting_clear:
			//提示框，是否要清除缓存 
			dialog();
			break;
		
		case R.id.btn_mycenter_software_logoff:
			if(isLogin){
				//提示框，是否要注销登录
				dialogLoginOut();
			}else{
				intent=new Intent(SoftWareSettingActivity.this,LoginActivity.class);
				startActivity(intent);
			}
			break;
		}
	}
	
	/**
	 * 注销登录的提示框
	 */
	protected void dialogLoginOut() {
		// The popup is built with an empty title, a message and two button labels. Only onSuccess
		// does anything.
		final PopupWindowDialog confirm_dialog = new PopupWindowDialog(
				SoftWareSettingActivity.this, "",
				"≥﹏≤ 确认要登出么？", "我后悔啦~", "是滴");
		confirm_dialog.setTaskListener(new TaskListener() {
			@Override
			public void onSuccess() {
				// 清除账户信息
				Utils.clear(SoftWareSettingActivity.this);
				// 清除页面显示
				tv_software_babyinfo.setText("");
				btn_mycenter_software_logoff.setText("登录");
				isLogin=false;
				// 清除缓存数据
				mCache.clear();
				mCache_baby.remove("baby");
			}

			@Override
			public void onError() {
			}

			@Override
			public void onCancel() {
			}
		});
		confirm_dialog.show();
	}
	
	/**
	 * 是否要清除缓存的提示框
	 */
	protected void dialog() {
		final PopupWindowDialog confirm_dialog = new PopupWindowDialog(
				SoftWareSettingActivity.this, "",
				"≥﹏≤ 确认要清除么？", "我后悔啦~", "是滴");
		confirm_dialog.setTaskListener(new TaskListener() {
			@Override
			public void onSuccess() {
				clearCache();
			}

			@Override
			public void onError() {
			}

			@Override
			public void onCancel() {
			}
		});
		confirm_dialog.show();
	}

	/**
	 * 清除缓存 
	 */
	private void clearCache(){
		// The size is measured again after clearing, so the label shows what is still left in the
		// folder.
		mCache.clear();
		String cache_size=getCacheSize();
		tv_mycenter_home_advice_award.setText(cache_size);
		Toast.makeText(SoftWareSettingActivity.this, "清除完成",Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 计算缓存大小
	 * @return
	 */
	private String getCacheSize() {
		// If anything throws, the exception is printed and the label gets the initial empty text.
		File f = new File(getCacheDir(),"buding");
		String cache_size="";
		try {
			long size = getFolderSize(f);
			cache_size = getFormatSize(size);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cache_size;
	}

	/**
	 * Adds up the lengths of plain files and descends into subdirectories. If an exception is
	 * thrown inside the loop, it is caught and the total gathered so far is returned.
	 */
	private long getFolderSize(File file)throws Exception
    {
    	long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++)
            {
                if (fileList[i].isDirectory())
                {
                    size = size + getFolderSize(fileList[i]);
                }
                else
                {
                    size = size + fileList[i].length();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
		return size;
    }
	
    /**
     * Divides by 1024 at each unit step and stops at the first unit whose next step would be below
     * 1. For 1536 bytes, kiloByte is 1.5 and megaByte is about 0.0015, so the result is "1.50KB".
     * Under 1024 bytes the raw double is appended, so 500 gives "500.0Byte".
     */
    private String getFormatSize(double size) { 
        double kiloByte = size/1024;
        if(kiloByte < 1) { 
            return size + "Byte";
        }

        double megaByte = kiloByte/1024;
        if(megaByte < 1) {
            // Going through Double.toString gives BigDecimal the short decimal form of the double
            // before it is rounded half up to two places.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }

        double gigaByte = megaByte/1024;
        if(gigaByte < 1) {
            BigDecimal result2  = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }

        double teraBytes = gigaByte/1024;
        if(teraBytes < 1){
            BigDecimal result3  = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }

    /**
	 * 删除指定目录下文件及目录
	 */
	public void deleteFolderFile(String filePath, boolean deleteThisPath) {
		// Works depth-first, so children are handled before their parent directory. With
		// deleteThisPath false, the top path is kept and only what is inside it is removed. A
		// directory is deleted only when listFiles shows it is empty.
		if (!TextUtils.isEmpty(filePath)) {
			try {
				File file = new File(filePath);
				if (file.isDirectory()) {// 处理目录
					File files[] = file.listFiles();
					for (int i = 0; i < files.length; i++) {
						deleteFolderFile(files[i].getAbsolutePath(), true);
					}
				}
				if (deleteThisPath) {
					if (!file.isDirectory()) {// 如果是文件，删除
						file.delete();
					} else {// 目录
						if (file.listFiles().length == 0) {// 目录下没有文件或者目录，删除
							file.delete();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		// Runs on first display and on every return. isLogin is read before setBabyInfo because
		// setBabyInfo uses it to decide whether to fetch.
		super.onResume();
		//登陆状态
		isLogin = Utils.isLogin(SoftWareSettingActivity.this);
		//设置宝宝信息
		setBabyInfo();
		//设置登陆按钮的显示
		setLoginState();
	}
	/**
	 * 获取宝宝信息
	 */
	private void getBabyInfo() {
		// Posts the uid to the user-info endpoint with the token string appended to the URL. The
		// handler updates both the label and the cache.
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.example/index.php?app=api&mod=User&act=getUserInfo"+Utils.getTokenString(this);
		RequestParams params = new RequestParams();
		params.put("uid", Utils.getUid(this));
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
				if (statusCode == 200) {
					try {
						JSONObject object = new JSONObject(new String(binaryData));
						// These locals hide the static fields of the same names, so the static
						// nickname, sex and age are not changed here.
						String nickname, sex, age, intro,uname,birthday,avatar_small;
						nickname = object.optString("nickname");
						uname=object.optString("uname");
						sex = object.optString("sex");
						age = object.optString("age");
						intro = object.optString("intro");
						birthday = object.optString("birthday");
						avatar_small=object.optString("avatar_small");

						String show_text="";// nickName / sex / age
						// An empty nickname falls back to uname. Example: nickname "", uname
						// "bob", sex "男" and empty age give "bob/男宝宝".
						if(nickname.isEmpty()){
							nickname=uname;
						}
						show_text += nickname ;
						if(!sex.isEmpty()){
							show_text += "/"+sex+"宝宝" ;
						}
						if (!age.isEmpty()) {
							show_text += "/"+age ;
						}
						tv_software_babyinfo.setText(show_text);

						// An already cached Baby is updated in place, so any fields not set below
						// keep their cached values.
						baby = (Baby) mCache_baby.getAsObject("baby");
						if (baby == null) {
							baby = new Baby();
						}
						if (nickname.isEmpty()) {
							nickname = uname;
						}
						baby.setUname(uname);
						baby.setNickname(nickname);
						baby.setAge(age);
						// The birthday is used only when it is all digits. It is read as seconds,
						// turned into milliseconds by appending three zeros, and formatted as
						// yyyy-MM-dd in the default time zone. Any other value stores an empty
						// birthday.
						baby.setBirthday(birthday.matches("\\d+") ? new java.text.SimpleDateFormat("yyyy-MM-dd").format(Long.parseLong(birthday + "000")) : "");
						baby.setIntro(intro);
						// Only the exact string "男" maps to 1. Anything else, including an empty
						// value, becomes 0, which setBabyInfo shows with the girl label.
						if ("男".equals(sex)) {
							baby.setSex(1);
						} else {
							baby.setSex(0);
						}
						// The avatar download is asynchronous. The bitmap is cached only when it
						// arrives non-null, and it may arrive after the Baby has been stored
						// below.
						NetComTools.getInstance(SoftWareSettingActivity.this).getNetImage(avatar_small, new ImgDataListener() {
							@Override
							public void OnReceive(Bitmap bitmap) {
								// 缓存头像
								if (bitmap!=null) {
									mCache.put("baby_photo", bitmap);
								}
							}
							@Override
							public void OnError(String erroinfo) {
							}
						});
						// Once the Baby is stored, the next setBabyInfo reads it from the cache
						// instead of making another request.
						mCache_baby.put("baby", baby);
						
					} catch (JSONException e) {
						// A body that is not a JSON object ends up here, and nothing is cached.
						Log.v("json", "------------e-----" + e.getMessage());
						Toast.makeText(SoftWareSettingActivity.this, "数据解析错误",Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(SoftWareSettingActivity.this, "网络异常",Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,	byte[] binaryData, Throwable error) {
				// Transport failures only log and show a toast, so the label stays empty until the
				// next onResume tries again.
				Log.v("json", "------------onFailure-----" + error);
				Toast.makeText(SoftWareSettingActivity.this, "网络连接失败",Toast.LENGTH_SHORT).show();
			}
		});
	}
}
