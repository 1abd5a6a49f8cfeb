/*
 * A notification list screen backed by an on-disk ACache list stored under the key "notify". If
 * the launching intent sets the "notify" extra, new notifications are fetched, added in front of
 * the cached ones, shown and saved back. Without the extra, only the cached list is displayed.
 * Fetch outcomes such as an empty reply, bad JSON or network failure are reported as toasts
 * through mHandler. The screen always finishes with RESULT_OK, and clear deletes the stored list.
 */
package com.cydatra.activity.mycenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cydatra.R;
import com.cydatra.adapter.mycenter.MyCenterMyNotificaion;
import com.cydatra.bean.mycenter.MyCenterNotificationItem;
import com.cydatra.common.ACache;
import com.cydatra.common.FontManager;
import com.cydatra.common.Utils;
import com.cydatra.widget.SmallDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends Activity {
	private final static String CACHE_KEY = "notify";
	private ListView lv_mycenter_notification;
	private MyCenterMyNotificaion notifyAdapter;
	private ArrayList<MyCenterNotificationItem> notifyList;
	private ACache mCache;
	private SmallDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycenter_home_notification);
		//设置字体
		ViewGroup root = (ViewGroup) findViewById(R.id.root);
		if(root!=null){
			 FontManager.changeFonts(root);
		}
		// Opens the cache named "buding"; the same instance backs the load, the save after a
		// fetch, and clear.
		mCache = ACache.get(this, "buding");
		dialog = new SmallDialog(NotificationActivity.this, "");
		dialog.setCanceledOnTouchOutside(false);
		lv_mycenter_notification=(ListView)findViewById(R.id.lv_mycenter_notification);
		initNofity();
	}
	private void initNofity(){
		// Null when nothing has been cached yet; the fetch path then creates the list before
		// adding items.
		notifyList = (ArrayList<MyCenterNotificationItem>) mCache.getAsObject(CACHE_KEY);
		// The same string is used as the intent extra name and as the cache key.
		Boolean notify = getIntent().getBooleanExtra(CACHE_KEY, false);
		if(notify){
			String url = "https://www.appserver.example/index.php?app=api&mod=Notifytion&act=get_system_notify"+Utils.getTokenString(NotificationActivity.this);
			Log.v(CACHE_KEY, "-----------url-------------"+url);
			getNotification(url);
		}else{
			if (notifyList == null || notifyList.size()==0) {
				Toast.makeText(NotificationActivity.this, "暂无通知", Toast.LENGTH_SHORT).show();
			} else {
				notifyAdapter = new MyCenterMyNotificaion(NotificationActivity.this, notifyList);
				lv_mycenter_notification.setAdapter(notifyAdapter);
			}
		}
	}
	private void getNotification(String url){
		dialog.setContent("加载中...");
		dialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if(statusCode == HttpStatus.SC_OK){
					String content = new String(responseBody);
					Message msg = new Message();
					msg.what = 0x0;
					try {
						JSONArray jsonArray = new JSONArray(content);
						// The return still runs the finally block, so the dialog is dismissed and
						// msg, with what 0x0, is sent, and the handler shows "暂无内容".
						if(jsonArray.length()==0){
							msg.obj = "暂无内容";
							return;
						}
						msg.what = 0x1;
						if(notifyList==null){
							notifyList = new ArrayList<MyCenterNotificationItem>();
						}
						for(int i = 0;i<jsonArray.length();i++){
							JSONObject obj = jsonArray.getJSONObject(i);
							MyCenterNotificationItem item = new MyCenterNotificationItem();
							item.setmTitle(obj.optString("name"));
							JSONObject object = obj.getJSONObject("data");
							// The server time is in seconds; appending "000" turns it into
							// milliseconds for SimpleDateFormat. For example, "1500000000" becomes
							// 1500000000000 ms, which is then formatted as yyyy-MM-dd.
							String ctime = object.optString("ctime")+"000";
							SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
							String temp = sf.format(Long.parseLong(ctime));
							item.setmTime(temp);
							item.setmContent(object.optString("title"));
							// Each item is inserted at index 0, so the server's array order is
							// reversed and all new items come before the previously cached ones.
							notifyList.add(0, item);
						}
						notifyAdapter = new MyCenterMyNotificaion(NotificationActivity.this, notifyList);
						lv_mycenter_notification.setAdapter(notifyAdapter);
						// Saves the merged list, so a later launch without the extra shows these
						// items too.
						mCache.put(CACHE_KEY,notifyList);
					} catch (JSONException e) {
						msg.obj = "json exception";
					}finally{
						dialog.dismiss();
						mHandler.sendMessage(msg);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// The message is taken from mHandler's pool with what 0x0, so handleMessage turns
				// it into a long toast.
				Message msg = mHandler.obtainMessage(0x0);
				msg.obj = "网络连接失败";
				mHandler.sendMessage(msg);
				dialog.dismiss();
			}
		});
	}
	
	public void back(View v){
		this.finish();
	}
	
	@Override
	public void finish() {
		Intent data = new Intent();
		
		// Every way of closing the screen, including back(), goes through here and returns
		// RESULT_OK with an empty intent.
		setResult(RESULT_OK, data);
		super.finish();
	}
	
	public void clear(View v){
		// Removes only the stored entry; the list currently on screen is not changed. The toast
		// reports whether ACache said something was removed.
		boolean removed = mCache.remove(CACHE_KEY);
		if(removed){
			Toast.makeText(NotificationActivity.this, "清空完成", Toast.LENGTH_SHORT).show();;
		}else{
			Toast.makeText(NotificationActivity.this, "操作失败", Toast.LENGTH_SHORT).show();;
		}
	}
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what 0x0 shows its text as a toast; the 0x1 sent after a successful parse
			// matches no case and has no effect.
			switch (msg.what) {
			case 0x0:
				String content = (String)msg.obj;
				Toast.makeText(NotificationActivity.this, content, Toast.LENGTH_LONG).show();
				break;
			}
			
		};
	}; 
}
