/*
 * A bottom-anchored dimmed panel that lets the user stop music playback after a chosen number of
 * tracks or a chosen number of minutes. Dragging either seek bar writes its value into static
 * fields, zeroes the other bar and refreshes the title and confirm button, so only one mode is set
 * at a time. On confirm, the single nonzero value is sent as a broadcast whose action names the
 * mode, and the panel closes with an exit animation. Because the values are static, onResume puts
 * the previous selection back on the bars when the panel is reopened in the same process.
 */
package com.cydatra.activity.musicplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cydatra.R;
import com.cydatra.common.FontManager;

public class ClockActivity extends Activity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener{
	private Button btn_musicplayer_clock;
	private Button btn_musicplayer_dismiss;
	private SeekBar seekbar_musicplayer_track;
	private SeekBar seekbar_musicplayer_last_time;
	private TextView tv_showClock;
	
	/**
	 * Static, so the chosen track count and minutes outlive this activity instance. After any drag
	 * at most one of the two is nonzero, because each bar's handler resets the other to 0.
	 */
	private static int clock_track=0;
	private static int clock_time=0;
	
	private static int screenHeight = 0;// 屏幕高度
	
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Dims the activity underneath so this window looks like a dialog over it.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setContentView(R.layout.musicplayer_clock);
		init();
	}

	private void init() {
		
		// 1 设置字体
		ViewGroup root = (ViewGroup) findViewById(R.id.root);
		if(root!=null){
			 FontManager.changeFonts(root);
		}
		
		screenHeight = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		// Stretches the window to full width and pins it to the bottom edge of the screen.
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		p.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(p);
		btn_musicplayer_clock=(Button)findViewById(R.id.btn_musicplayer_clock);
		btn_musicplayer_dismiss=(Button)findViewById(R.id.btn_musicplayer_dismiss);
		seekbar_musicplayer_track=(SeekBar)findViewById(R.id.seekbar_musicplayer_track);
		seekbar_musicplayer_last_time=(SeekBar)findViewById(R.id.seekbar_musicplayer_last_time);
		tv_showClock=(TextView)findViewById(R.id.tv_showClock);
		
		
		btn_musicplayer_clock.setOnClickListener(this);
		btn_musicplayer_dismiss.setOnClickListener(this);
		seekbar_musicplayer_track.setOnSeekBarChangeListener(this);
		seekbar_musicplayer_last_time.setOnSeekBarChangeListener(this);
		// Stays disabled until a drag makes a value nonzero (see setClockButton).
		btn_musicplayer_clock.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_musicplayer_dismiss:
			finish();
			break;
		case R.id.btn_musicplayer_clock:
			// Both zero means nothing was chosen, so the click does nothing and the panel stays
			// open. Otherwise exactly one value is nonzero, which picks either the
			// STOPMUSIC_BY_TRACK broadcast or the STOPMUSIC_BY_TIME broadcast.
			if(!(clock_track==0&&clock_time==0)){
				if(clock_track!=0&&clock_time==0){
					intent = new Intent("com.cydatra.clock.STOPMUSIC_BY_TRACK");
					intent.putExtra("clock_track", clock_track);
					sendBroadcast(intent);
					Log.v("clockclock", "---activity----clock_track-----------"+clock_track);
					Toast.makeText(this, clock_track+"首后音乐停止播放", Toast.LENGTH_SHORT).show();
				}else if(clock_track==0&&clock_time!=0){
					intent = new Intent("com.cydatra.clock.STOPMUSIC_BY_TIME");
					intent.putExtra("clock_time", clock_time);
					sendBroadcast(intent);
					Log.v("clockclock", "--activity-----clock_time-----------"+clock_time);
					Toast.makeText(this, clock_time+"分钟后音乐停止播放", Toast.LENGTH_SHORT).show();
				}
				finish();
				// Called right after finish() so the closing transition uses dialog_exit instead
				// of the default animation.
				overridePendingTransition(0, R.anim.dialog_exit);
				Log.v("clock---", "------clockactivity---clock_track intent----"+clock_track);
				Log.v("clock---", "------clockactivity----clock_time  intent---"+clock_time);
			}
			break;
		default:
			break;
		}
	}


	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		switch (seekBar.getId()) {
		case R.id.seekbar_musicplayer_track:
			if(fromUser){
				clock_track=progress;
				clock_time=0;
				// The setProgress(0) call re-enters this method for the other bar with fromUser
				// false, so that call is ignored and cannot overwrite the value just stored.
				seekbar_musicplayer_last_time.setProgress(0);
				tv_showClock.setText(getSeekTitle());
				setClockButton();
				Log.v("clock--", "------clockactivity---clock_track----"+clock_track);
			}
			break;
		case R.id.seekbar_musicplayer_last_time:
			if(fromUser){
				clock_time=progress;
				clock_track=0;
				seekbar_musicplayer_track.setProgress(0);
				tv_showClock.setText(getSeekTitle());
				setClockButton();
				Log.v("clock--", "------clockactivity----clock_time---"+clock_time);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
		
	}
	@Override
    protected void onResume() {
    	super.onResume();
		// Restores the bars from the static values; setProgress here is not from the user, so
		// onProgressChanged leaves the fields unchanged.
		seekbar_musicplayer_track.setProgress(clock_track);
    	seekbar_musicplayer_last_time.setProgress(clock_time);
		tv_showClock.setText(getSeekTitle());
    }
	
	
	// 根据是否设定了歌曲数目或时间，切换确定按钮的样式和可用状态
		public void setClockButton() {
			if (clock_track == 0 && clock_time == 0) {// 二者都为0说明未设定
				btn_musicplayer_clock.setBackgroundResource(R.drawable.bg_btn_musicplayer_clock_cancel);
				btn_musicplayer_clock.setTextColor(0xff77d479);
				btn_musicplayer_clock.setEnabled(false);
			} else {						
				btn_musicplayer_clock.setBackgroundResource(R.drawable.bg_btn_musicplayer_clock_ok);
				btn_musicplayer_clock.setTextColor(0xffffffff);
				btn_musicplayer_clock.setEnabled(true);
			}
		}
		
		// 根据进度条设定标题
		public String getSeekTitle() {
			// Minutes are checked first. For example, clock_time 30 gives "30分钟", and clock_track
			// 5 with clock_time 0 gives "5首"; with both zero the placeholder prompt is shown.
			if (clock_time != 0) {
				return clock_time + "分钟";
			} else if (clock_track != 0) {
				return clock_track + "首";
			} else {
				return "设定播放歌曲";
			}
		}

}
