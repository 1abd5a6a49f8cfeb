/*
 * Shows a dialog-like chooser pinned to the bottom of the screen over a dimmed background. It
 * sends the user to phone-based or email-based password retrieval, or closes. onCreate sets up the
 * window, inflates the layout, applies fonts, moves the window to the bottom and wires all three
 * buttons to onClick.
 */
package com.cydatra.activity.loginregister;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.cydatra.R;
import com.cydatra.common.FontManager;

public class LoginRetrievePassActivity extends Activity implements View.OnClickListener{
	
	private Button btn_forgotpassword_phone;//找回手机密码
	private Button btn_forgotpassword_email;//找回邮箱密码
	private Button btn_forgotpassword_cancel;//取消
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; Android rejects window feature requests once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		
		setContentView(R.layout.login_dialog_forgotpassword);
		
		//更改字体
				ViewGroup root = (ViewGroup) findViewById(R.id.root);
				if (root != null) {
					FontManager.changeFonts(root);
				}
		
		// Runs after setContentView so the bottom-gravity attributes apply to the window that now
		// holds the inflated layout.
		popupDialogFromButtom();
		
		btn_forgotpassword_phone = (Button) findViewById(R.id.btn_forgotpassword_phone);
		btn_forgotpassword_email = (Button) findViewById(R.id.btn_forgotpassword_email);
		btn_forgotpassword_cancel = (Button) findViewById(R.id.btn_forgotpassword_cancel);
		
		btn_forgotpassword_cancel.setOnClickListener(this);
		btn_forgotpassword_phone.setOnClickListener(this);
		btn_forgotpassword_email.setOnClickListener(this);
	}
	
	@SuppressWarnings("deprecation")
	@Override//找回密码的三个按钮
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_forgotpassword_phone:

				Intent intent_forgetpassword_phone = new Intent(LoginRetrievePassActivity.this, LoginRetrievePassPhoneActivity.class);
				startActivity(intent_forgetpassword_phone);
				// Called right after startActivity so the slide-in/slide-out pair replaces the
				// default transition for this switch.
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				// Finishing the chooser means Back from the retrieval screen skips it and returns
				// to whatever opened the chooser.
				finish();
		
			break;
		case R.id.btn_forgotpassword_email:
			
			
			Intent intent_forgetpassword_email = new Intent(LoginRetrievePassActivity.this, LoginRetrievePassEmailActivity.class);
			startActivity(intent_forgetpassword_email);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			finish();
				
			break;
		case R.id.btn_forgotpassword_cancel:
			finish();
			// 0 gives the screen underneath no enter animation while this window plays dialog_exit
			// as it closes.
			overridePendingTransition(0, R.anim.dialog_exit);
			break;
		default:
			break;
		}
	}
	
	

	private static int screenHeight; 
	@SuppressWarnings("deprecation")
	public void popupDialogFromButtom(){ 
		screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight(); 
		WindowManager.LayoutParams wl = getWindow().getAttributes(); 
		// Full width plus bottom gravity makes the window span the screen edge to edge at the
		// bottom; its height is left as is.
		wl.width = LayoutParams.FILL_PARENT;
		wl.gravity = Gravity.BOTTOM; 
		getWindow().setAttributes(wl);
	}

}
