/*
 * Shows the settings screen for one bound machine and handles its default album. The machine bean
 * comes from the launching intent, and its current album name is shown in a label. Taps either
 * open a child screen (album picker or baby age) or send a POST that resets the album on the
 * server. The album picker returns its choice through onActivityResult. The reset callback writes
 * the server's album name and id back into the shared machine bean and refreshes the label. The
 * static instance lets other screens finish this one, and the back button uses the child screens'
 * static instances to close them too.
 */
package com.cydatra.activity.mycenter.bundle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cydatra.AppApplication;
import com.cydatra.R;
import com.cydatra.bean.mycenter.MachineUser;
import com.cydatra.bean.shop.BundingMachineBean;
import com.cydatra.common.Constants;
import com.cydatra.common.FontManager;
import com.cydatra.common.Utils;
import com.cydatra.widget.SmallDialog;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBuDingActivity extends Activity implements
	android.view.View.OnClickListener {
    /**
     * Request code that onActivityResult matches to recognise the album picker's result.
     */
    private static final int SELECT_ALBUM = 1;
    /**
     * Set in onCreate, so it always points at the most recently created instance, which other
     * screens can finish.
     */
    public static Activity instance;

    private RelativeLayout layout_bundle_mybuding_setfaultinfo;
    private RelativeLayout layout_bundle_mybuding_agesetting;
    private Button btn_recoverFaultAlbum;
    private ImageButton btn_actionbar_bundle_setting_back;

    /**
     * Static, so all instances share one bean: each onCreate overwrites it from its intent, and
     * the reset callback changes it in place.
     */
    private static BundingMachineBean machine;
    private MachineUser user = null;
    private SmallDialog dialog;
    private TextView tv_album;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.bundle_mybuding);
	instance = this;

	ViewGroup root = (ViewGroup) findViewById(R.id.root);
	if (root != null) {
	    FontManager.changeFonts(root);
	}

	// One dialog is reused for the reset progress; touching outside does not close it, so it stays
	// up until a response callback dismisses it.
	dialog = new SmallDialog(this, "");
	dialog.setCanceledOnTouchOutside(false);

	btn_actionbar_bundle_setting_back = (ImageButton) findViewById(R.id.btn_actionbar_bundle_setting_back);
	btn_recoverFaultAlbum = (Button) findViewById(R.id.btn_recoverFaultAlbum);
	layout_bundle_mybuding_setfaultinfo = (RelativeLayout) findViewById(R.id.layout_bundle_mybuding_setfaultinfo);
	layout_bundle_mybuding_agesetting = (RelativeLayout) findViewById(R.id.layout_bundle_mybuding_agesetting);

	btn_actionbar_bundle_setting_back.setOnClickListener(this);
	btn_recoverFaultAlbum.setOnClickListener(this);
	layout_bundle_mybuding_setfaultinfo.setOnClickListener(this);
	layout_bundle_mybuding_agesetting.setOnClickListener(this);

	tv_album = (TextView) findViewById(R.id.tv_album);
	// The extra may be missing; the label below and both navigation branches in onClick then do
	// nothing.
	machine = (BundingMachineBean) getIntent().getSerializableExtra(
		"machine");
	if (machine != null && machine.getBaby() != null) {
	    Log.v("setBaby", "----mybuding----get----sex-----------"
		    + machine.getBaby().getSex());
	    Log.v("setBaby", "----mybuding----get----date-----------"
		    + machine.getBaby().getBirthday());
	}
	if (machine != null) {
	    tv_album.setText("当前默认专辑 《" + machine.getCurrentAlbum() + "》");
	}

    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.btn_actionbar_bundle_setting_back:
	    // Finishes any open child screen before this one, so back leaves the whole settings flow
	    // at once.
	    if (SetBabyAgeActivity.instance != null) {
		SetBabyAgeActivity.instance.finish();
	    }
	    if (SettingFaultAlbumActivity.instance != null) {
		SettingFaultAlbumActivity.instance.finish();
	    }
	    finish();
	    break;
	case R.id.btn_recoverFaultAlbum:
	    // 一键恢复默认专辑
	    recoverToFaultAlbum();
	    break;
	case R.id.layout_bundle_mybuding_setfaultinfo:
	    // 跳转到专辑列表
	    if (machine != null) {

		Intent intent = new Intent(MyBuDingActivity.this,
			SettingFaultAlbumActivity.class);
		intent.putExtra("machine", machine);
		// Started for a result so the chosen album name can come back under the "album" extra.
		startActivityForResult(intent, SELECT_ALBUM);
	    }
	    break;
	case R.id.layout_bundle_mybuding_agesetting:
	    // 宝宝年龄设置
	    if (machine != null) {
		Intent intent = new Intent(MyBuDingActivity.this,
			SetBabyAgeActivity.class);
		intent.putExtra("machine", machine);
		// Started without a result; on a successful save the age screen opens BundleBuDingActivity
		// itself.
		startActivity(intent);
	    }
	    break;

	default:
	    break;
	}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// All three checks must pass; the returned text replaces the label as is, without the prefix
	// that onCreate adds.
	if (requestCode == SELECT_ALBUM
		&& resultCode == Constants.RESULT_BUNDLE_DEFAULT_ABLUM
		&& data != null) {
	    String album = data.getStringExtra("album");
	    tv_album.setText(album);
	}
    }

    public void recoverToFaultAlbum() {
	dialog.setContent("恢复中...");
	dialog.show();
	AsyncHttpClient client = new AsyncHttpClient();
	// The token string and user id go in the query, while the machine code goes in the POST body.
	String url = "https://api.storyapp.example/index.php?app=newapi&mod=Story&act=getDefaultAlbum"
		+ Utils.getTokenString(MyBuDingActivity.this);
	url += "&user_id=" + Utils.getUid(MyBuDingActivity.this);
	RequestParams params = new RequestParams();
	params.put("code", machine.getMachineCode());
	params.put("format", "json");
	client.post(url, params, new AsyncHttpResponseHandler() {
	    @Override
	    public void onSuccess(int statusCode, Header[] headers, byte[] body) {
		// Any 200 counts as success: a body that is not JSON only logs the exception, and the
		// toast still reports success while the label stays unchanged.
		if (statusCode == 200) {
		    String result = byteToString(body);
		    try {
			JSONObject jsonData = new JSONObject(result);
		        // optString does not throw on missing keys, so a partial reply still updates
		        // whatever fields it carries.
		        machine.setCurrentAlbum(jsonData.optString("album_name"));
		        machine.setAlbumId(jsonData.optString("id"));
		        tv_album.setText("当前默认专辑 《" + machine.getCurrentAlbum() + "》");
		    } catch (JSONException e) {
			e.printStackTrace();
		    }
		    Toast.makeText(AppApplication.mContext, "已恢复默认专辑",
			    Toast.LENGTH_SHORT).show();
		    dialog.dismiss();
		} else {
		    Toast.makeText(AppApplication.mContext, "恢复失败",
			    Toast.LENGTH_SHORT).show();
		    dialog.dismiss();
		}
	    }

	    @Override
	    public void onFailure(int statusCode, Header[] headers,
		    byte[] responseBody, Throwable error) {
		// Runs for network errors and non-2xx statuses; every branch dismisses the dialog so it
		// cannot stay on screen.
		error.printStackTrace();
		Toast.makeText(AppApplication.mContext, "网络异常",
			Toast.LENGTH_SHORT).show();
		dialog.dismiss();
	    }
	});
    }

    /**
     * Decodes the body as UTF-8 and returns null only if that charset lookup throws.
     */
    public String byteToString(byte[] body) {
	String strRead = null;
	try {
	    strRead = new String(body, "utf-8");
	} catch (UnsupportedEncodingException e) {
	    e.printStackTrace();
	}
	return strRead;
    }

}
