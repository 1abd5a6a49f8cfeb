/*
 * Edits the baby's sex and birthday for a bound machine and saves them with one GET request.
 * onCreate reads the bean from the intent, and initBaby prefills the radio icon and birthday text
 * from it. The radio listener swaps the checked and unchecked icons and records the choice in the
 * static sex field. Tapping the birthday text opens a date picker, whose result is written into
 * that text. Save requires a non-empty birthday, collects the device model and telephony device
 * id, and sends everything as query parameters. A reply of "1" opens BundleBuDingActivity and
 * closes this screen.
 */
package com.cydatra.activity.mycenter.bundle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cydatra.R;
import com.cydatra.activity.mycenter.softwaresetting.PickBabysBirthActivity;
import com.cydatra.bean.Baby;
import com.cydatra.bean.shop.BundingMachineBean;
import com.cydatra.common.Constants;
import com.cydatra.common.FontManager;
import com.cydatra.common.Utils;
import com.cydatra.widget.SmallDialog;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public class SetBabyAgeActivity extends Activity implements
	android.view.View.OnClickListener {
    private static final String TAG = SetBabyAgeActivity.class
	    .getSimpleName();
    /**
     * Static reference that MyBuDingActivity's back handler uses to close this screen.
     */
    public static Activity instance;

    private ImageButton btn_actionbar_mycenter_babyinfo_back;
    private TextView tv_action_mycenter_babyinfo_save;
    private RadioGroup radioGroup_mycenter_sex;
    private TextView et_bundle_mybuding_setbabyage_babybirth;
    /**
     * Static values filled by getPhoneDeviceInfo just before each save.
     */
    private static String DEVICE_TYPE;
    private static String DEVICE_ID;
    /**
     * 0 is male and 1 is female, as the listener and initBaby set it. Being static, it keeps the
     * last choice across instances, and initBaby only resets it when the bean has a baby whose sex
     * is 0 or 1.
     */
    private static int sex = 0;
    private SmallDialog dialog;
    private BundingMachineBean machine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.bundle_mybuding_setbabyage);
	instance = this;

	ViewGroup root = (ViewGroup) findViewById(R.id.root);
	if (root != null) {
	    FontManager.changeFonts(root);
	}

	dialog = new SmallDialog(this, "");
	dialog.setCanceledOnTouchOutside(false);

	machine = (BundingMachineBean) getIntent().getSerializableExtra(
		"machine");

	btn_actionbar_mycenter_babyinfo_back = (ImageButton) findViewById(R.id.btn_actionbar_mycenter_babyinfo_back);
	tv_action_mycenter_babyinfo_save = (TextView) findViewById(R.id.tv_action_mycenter_babyinfo_save);
	et_bundle_mybuding_setbabyage_babybirth = (TextView) findViewById(R.id.et_bundle_mybuding_setbabyage_babybirth);
	radioGroup_mycenter_sex = (RadioGroup) findViewById(R.id.radioGroup_mycenter_sex);

	initBaby();

	radioGroup_mycenter_sex
		.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Bounds are set by hand because setCompoundDrawables, unlike the intrinsic-bounds
			// variant, draws nothing for a drawable without bounds.
			Drawable dw_checked = getResources().getDrawable(
				R.drawable.ic_babysex_ischecked);
			dw_checked.setBounds(0, 0,
				dw_checked.getMinimumWidth(),
				dw_checked.getMinimumHeight());

			Drawable dw_unchecked = getResources().getDrawable(
				R.drawable.ic_babysex_notchecked);
			dw_unchecked.setBounds(0, 0,
				dw_unchecked.getMinimumWidth(),
				dw_unchecked.getMinimumHeight());

			// Any checked id other than the male button is treated as female.
			if (checkedId == R.id.radio_sex_male) {
			    ((RadioButton) findViewById(R.id.radio_sex_male))
				    .setCompoundDrawables(dw_checked, null,
					    null, null);
			    ((RadioButton) findViewById(R.id.radio_sex_female))
				    .setCompoundDrawables(dw_unchecked, null,
					    null, null);
			    sex = 0;
			} else {
			    ((RadioButton) findViewById(R.id.radio_sex_female))
				    .setCompoundDrawables(dw_checked, null,
					    null, null);
			    ((RadioButton) findViewById(R.id.radio_sex_male))
				    .setCompoundDrawables(dw_unchecked, null,
					    null, null);
			    sex = 1;
			}
		    }
		});

	btn_actionbar_mycenter_babyinfo_back.setOnClickListener(this);
	tv_action_mycenter_babyinfo_save.setOnClickListener(this);
	et_bundle_mybuding_setbabyage_babybirth.setOnClickListener(this);
    }

    private void initBaby() {
	Drawable dw_checked = getResources().getDrawable(
		R.drawable.ic_babysex_ischecked);
	dw_checked.setBounds(0, 0, dw_checked.getMinimumWidth(),
		dw_checked.getMinimumHeight());

	if (machine != null) {
	    Baby baby = machine.getBaby();
	    if (baby != null) {
		// Only the matching button's icon changes here, not the group's checked state; a sex other
		// than 0 or 1 leaves both icons and the static field as they were.
		if (baby.getSex() == 0) {
		    ((RadioButton) findViewById(R.id.radio_sex_male))
			    .setCompoundDrawables(dw_checked, null, null, null);
		    sex = 0;
		} else if (baby.getSex() == 1) {
		    ((RadioButton) findViewById(R.id.radio_sex_female))
			    .setCompoundDrawables(dw_checked, null, null, null);
		    sex = 1;
		}
		// The stored birthday is shown verbatim; if it is empty, save is blocked until the picker
		// fills it.
		et_bundle_mybuding_setbabyage_babybirth.setText(baby
			.getBirthday());
	    }
	}
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.btn_actionbar_mycenter_babyinfo_back:
	    finish();
	    break;
	case R.id.tv_action_mycenter_babyinfo_save:
	    // 保存宝宝信息
	    String date = et_bundle_mybuding_setbabyage_babybirth.getText()
		    .toString();
	    // Only emptiness is checked; the text is whatever the picker or the bean supplied.
	    if (date.isEmpty()) {
		Toast.makeText(this, "请填写宝宝年龄", Toast.LENGTH_SHORT).show();
		return;
	    }
	    saveBabyInfo(sex, date);
	    break;
	case R.id.et_bundle_mybuding_setbabyage_babybirth:
	    Intent intent = new Intent(SetBabyAgeActivity.this,
		    PickBabysBirthActivity.class);
	    // The picker answers with RESULT_GET_DATE and a "date" extra, which onActivityResult
	    // handles.
	    startActivityForResult(intent, Constants.REQUEST_GET_DATE);
	    break;
	default:
	    break;
	}
    }

    /**
     * 保存宝宝信息
     */
    private void saveBabyInfo(int mySex, String myDate) {
	dialog.setContent("保存中...");
	dialog.show();

	// Refreshes DEVICE_TYPE and DEVICE_ID so the URL below carries current values.
	getPhoneDeviceInfo();

	String url = "https://api.storyapp.example/index.php?app=newapi&mod=Story&act=setJq"
		+ Utils.getTokenString(SetBabyAgeActivity.this);
	url += "&user_id=" + Utils.getUid(SetBabyAgeActivity.this) + "&code="
		+ machine.getMachineCode();
	// The birthday is appended exactly as displayed.
	url += "&sex=" + mySex + "&birthday=" + myDate;
	// The telephony device id is sent under the token parameter name.
	url += "&device_type=" + DEVICE_TYPE + "&token=" + DEVICE_ID;
	url += "&format=json";
	Log.v("setBaby", "-------------code---------" + machine.getMachineCode());
	Log.v("setBaby", "-------------sex---------" + mySex);
	Log.v("setBaby", "-------------birthday---------" + myDate);
	Log.v("setBaby", "-------------device_type---------" + DEVICE_TYPE);

	AsyncHttpClient client = new AsyncHttpClient();
	client.get(url, new AsyncHttpResponseHandler() {

	    @Override
	    public void onFailure(int statusCode, Header[] headers,
		    byte[] responseBody, Throwable error) {
		// The dialog is dismissed first; a failure shows no toast and only logs the error and any
		// body.
		dialog.dismiss();
		Log.v("setBaby", "---------setBaby-----onFailure-----error---------"
			+ error.toString());
		String result = null;
		try {
		    if (responseBody != null) {
			result = new String(responseBody, "utf-8");
		    }
		} catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
		}
		Log.v("setBaby",
			"---------setBaby-----onFailure-----result---------"
				+ result);

	    }

	    @Override
	    public void onSuccess(int statusCode, Header[] headers, byte[] result) {
		String response = null;
		try {
		    response = new String(result, "utf-8");

		    // The server replies in plain text. "1" opens BundleBuDingActivity and finishes, and
		    // "0" shows a toast and returns early. Any other reply only dismisses the dialog.
		    if (response.equals("1")) {
			Toast.makeText(SetBabyAgeActivity.this, "保存成功",
				Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(SetBabyAgeActivity.this,
				BundleBuDingActivity.class);
			startActivity(intent);
			finish();

		    } else if (response.equals("0")) {
			Toast.makeText(SetBabyAgeActivity.this, "保存失败",
				Toast.LENGTH_SHORT).show();
			dialog.dismiss();
			return;
		    }
		    dialog.dismiss();
		} catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
		}
		Log.v("setBaby",
			"---------setBaby-----onSuccess-----result---------"
				+ response);
	    }
	});
    }

    private void getPhoneDeviceInfo() {
	// MODEL is a static field of Build, read here through an instance.
	Build build = new Build();
	DEVICE_TYPE = build.MODEL;
	TelephonyManager tm = (TelephonyManager) this
		.getSystemService(Context.TELEPHONY_SERVICE);
	DEVICE_ID = tm.getDeviceId();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// The text changes only for the date picker's request, with RESULT_GET_DATE and non-null data.
	if (requestCode == Constants.REQUEST_GET_DATE
		&& resultCode == Constants.RESULT_GET_DATE && data != null) {
	    String date = data.getStringExtra("date");
	    et_bundle_mybuding_setbabyage_babybirth.setText(date);
	}
    }

}
