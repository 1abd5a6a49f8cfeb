/*
 * Stand-in for com.zxing.activity.CaptureActivity (the ZXing-based QR code scanner screen bundled
 * with the app). A small stand-in written from the app's callers (BundleBuDingActivity starts it
 * with startActivityForResult and reads the String extra "result" = "<machine code>:<check code>"):
 * there is no camera scanning here; the user types the code the QR would hold.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * “扫描”界面：输入框里填 机器号:验证码，点确定后以 RESULT_OK 返回，
 * extra "result" 为 "机器号:验证码"。返回键则以 RESULT_CANCELED 返回。
 */
public class CaptureActivity extends Activity {

	private EditText et_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 界面用代码搭建，不用应用的资源
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(padding, padding, padding, padding);

		TextView tv_tips = new TextView(this);
		tv_tips.setText("请输入二维码内容（机器号:验证码）");
		root.addView(tv_tips, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		et_code = new EditText(this);
		et_code.setSingleLine(true);
		et_code.setInputType(InputType.TYPE_CLASS_TEXT);
		et_code.setHint("机器号:验证码");
		root.addView(et_code, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Button btn_ok = new Button(this);
		btn_ok.setText("确定");
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnResult();
			}
		});
		root.addView(btn_ok, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}

	/**
	 * 检查输入：必须是 机器号:验证码 两段且都不为空（全角冒号也认），否则提示并留在本界面。
	 */
	private void returnResult() {
		String text = et_code.getText().toString().trim().replace('：', ':');
		String[] parts = text.split(":", -1);
		if (parts.length != 2 || parts[0].trim().length() == 0 || parts[1].trim().length() == 0) {
			et_code.setError("格式：机器号:验证码");
			return;
		}
		Intent data = new Intent();
		data.putExtra("result", parts[0].trim() + ":" + parts[1].trim());
		setResult(RESULT_OK, data);
		finish();
	}
}
