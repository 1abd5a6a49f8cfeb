/*
 * Full-screen birthday picker started for a result by BabyInfoSettingActivity. Confirming returns
 * the chosen date as the "date" extra with RESULT_GET_DATE and closes the screen. Lifting a finger
 * above the picker panel closes it without setting a result.
 */
package com.cydatra.activity.mycenter.softwaresetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.cydatra.R;
import com.cydatra.common.Constants;
import com.cydatra.common.FontManager;

import net.simonvt.datepicker.DatePicker;

public class PickBabysBirthActivity extends Activity {

	private RelativeLayout main;
	private Button btn_ok;
	private DatePicker mDatePicker;
	private static int screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去电池条
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.dialog_pick_baby_birth);
		ViewGroup container = (ViewGroup) findViewById(R.id.main);
		if (container != null) {
			FontManager.changeFonts(container);
		}
		main = (RelativeLayout) findViewById(R.id.main);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		mDatePicker = (DatePicker) findViewById(R.id.datepicker);
		
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getMonth is zero-based, hence the +1. Month and day are not zero-padded, so 5
				// March 2020 is sent as "2020-3-5".
				int month = mDatePicker.getMonth()+1;
				Intent data = new Intent();
				data.putExtra("date", mDatePicker.getYear()+"-"+month+"-"+mDatePicker.getDayOfMonth());
				setResult(Constants.RESULT_GET_DATE,data);
				finish();
			}
		});
		
		main.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The panel's top offset is compared with the touch y on main. A finger lifted
				// above it closes the activity, and returning true consumes every touch on the
				// background.
				int height = main.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						finish();
					}
				}
				return true;
			}
		});
	}

	/**
	 * Stretches the window to full width and the display's height, anchored to the bottom edge.
	 */
	private void init() {
		screenHeight = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 设置宽度
		lp.gravity = Gravity.BOTTOM;
		lp.height = screenHeight;
		getWindow().setAttributes(lp);
	}
}
