/*
 * Plays a list of tracks with a static MediaPlayer and reports progress and state through
 * broadcasts. Each start intent may carry a new track list and a STATE command, and the current
 * index is kept in AppApplication.position. setup prepares the source; its prepared callback
 * broadcasts the duration, starts playback and starts a once-per-second progress loop on the
 * handler. When a track ends, onCompletion asks countPlus whether the track limit was reached,
 * then picks the next index by the loop mode, loads it and calls setup again. Receivers pause or
 * resume playback on phone-state and other players' broadcasts.
 */
package com.cydatra.service.music;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.cydatra.AppApplication;
import com.cydatra.bean.homepage.secpage.MusicPlayerListViewItem;
import com.cydatra.common.Constants;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Random;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class MusicServiceBroadCast extends Service implements OnCompletionListener{
	// Static so the static getters can reach it; onCreate releases any earlier instance before
	// creating a new one.
	private static MediaPlayer mediaPlayer = null;

	// Set by onStart from the "musicList" extra and indexed by AppApplication.position.
	private static ArrayList<MusicPlayerListViewItem> music_list;
	
	private String dataUrl;
	
	// Loop mode: 0 repeats one track, 1 loops the list (the default), 2 picks at random; set by
	// fmReceiver and read in onCompletion.
	private static int STATE_LOOP = 1;
	
	private static int mPosition;
	// Number of completed tracks after which playback stops; with its initial 0 or a missing extra
	// (-1), countPlus never reaches it.
	private static int clock_track ;
	private static int track_future ;
	private static String cover ;
	// When true, the next completion only clears this flag and loads no next track.
	private static boolean isClick = false;
	
	private Handler handler = null;
	
	private int currentTime;
	private static int duration;
	public static float result;
	
	// Completed tracks since the last STOPMUSIC_BY_TRACK broadcast.
	private static int count = 0; 
	
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	// Set to 1 by play and pause; the progress loop broadcasts only when it is 1, so before the
	// first play or pause the loop ticks silently.
	private int flag;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// Service被创建时调用
	@Override
	public void onCreate() {
		super.onCreate();
		pref = getSharedPreferences("last_music_list", MODE_PRIVATE);
		editor = pref.edit();

		// The static field can outlive an earlier instance of this service, so that player is
		// reset and released first.
		if (this.mediaPlayer != null) {
			this.mediaPlayer.reset();
			this.mediaPlayer.release();
			this.mediaPlayer = null;
			Log.v("check", "------mediaPlayer != null---service--onCreate-");
		}
		mediaPlayer = new MediaPlayer();
		// Registering this service as the listener makes track advance run in onCompletion.
		mediaPlayer.setOnCompletionListener(this);
		Log.v("check", "------mediaPlayer== null---service--onCreate-");

		// 注册广播接收电话呼入的挂机广播
		IntentFilter filter_phone = new IntentFilter();
		filter_phone.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);

		// Both receivers registered here are unregistered in onDestroy, so the two must stay
		// paired.
		registerReceiver(inComingCallReceiver, filter_phone);

		IntentFilter filter_music = new IntentFilter();	
		filter_music.addAction("com.cydatra.fmplayer.ISPLAYING");
		filter_music.addAction("com.cydatra.littleplayer.ISPAUSE");
		filter_music.addAction("com.cydatra.littleplayer.ISPLAYING");
		filter_music.addAction("com.cydatra.clock.STOPMUSIC");
		filter_music.addAction("com.cydatra.musicplayer.loop.list");
		filter_music.addAction("com.cydatra.musicplayer.random.list");
		filter_music.addAction("com.cydatra.musicplayer.repeatone.list");
		filter_music.addAction("com.cydatra.musicplayer.ISPAUSE");
		filter_music.addAction("com.cydatra.clock.STOPMUSIC_BY_TRACK");
		filter_music.addAction("com.cydatra.littleplayer.MUSIC.ISPAUSE");
		filter_music.addAction("com.cydatra.littleplayer.MUSIC.ISPLAYING");
		filter_music.addAction("com.cydatra.littleplayer.FM.ISPLAYING");
		filter_music.addAction("com.cydatra.start.recorder.toStopOther");
		filter_music.addAction("com.cydatra.music.COVER");

		registerReceiver(fmReceiver, filter_music);

	}

	// 根据传入的intent设置播放列表并执行播放控制命令
	@Override
	public void onStart(Intent intent, int startId) {
		if (intent != null) {
			
			// The list and data source are replaced only when the intent carries a non-empty
			// musicList; otherwise the current source stays and only the STATE command applies.
			if(intent.getParcelableArrayListExtra("musicList") != null && intent.getParcelableArrayListExtra("musicList").size() !=0 ){
			isClick = intent.getBooleanExtra("isClick", false);
			music_list = intent
					.getParcelableArrayListExtra("musicList");
			if (music_list != null) {// 判断list是否为空
				// AppApplication.position must already be a valid index into the new list.
				dataUrl = music_list.get(AppApplication.position)
						.getFile_url();// 获得url
				Log.v("check", "---service--file_url-------"+ dataUrl);
			}
			Log.v("position", "-------service--------mPosition---------------"
					+ AppApplication.position);
			Log.v("position", "-------musicList.toString()---service------------"
					+ music_list.toString());


				try {
					if (mediaPlayer != null && dataUrl != null) {
						// reset returns the player to its idle state, which setDataSource requires
						// even while a track is playing.
						mediaPlayer.reset();
						mediaPlayer.setDataSource(dataUrl);
						Log.v("position",
								"-------service--------file_url2---------------"
										+ dataUrl);
					}

				} catch (Exception e) {
					Log.v("check", "-------service---Exception-----e---------"+ e.getMessage());
					Toast.makeText(AppApplication.mContext, "请耐心等候哟~",Toast.LENGTH_SHORT).show();
				}
			} else {
				Log.v("check", "-------position=-1---------");
			}
			// setup and init run on every start, even one that carries only a STATE command; setup
			// prepares only when the player is not playing.
			setup();
			init();


			// -1 means the intent carries no command.
			int STATE = intent.getIntExtra("STATE", -1);
			if (STATE != -1) {
				switch (STATE) {
				case Constants.MUSIC_PLAY:
					// 播放
					if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
						play();
					}
					break;
				case Constants.MUSIC_PAUSE:
					// 暂停
					if (mediaPlayer != null && mediaPlayer.isPlaying()) {

						pause();
					}
					break;
				case Constants.MUSIC_STOP:
					stop();
					break;
				case Constants.PROGRESS_CHANGE:
					// Progress is in milliseconds and is passed straight to seekTo.
					currentTime = intent.getExtras().getInt("progress");
					mediaPlayer.seekTo(currentTime);
					break;

				default:
					break;
				}
			}

		}else {
			Log.v("check", "-------intent=null---------");
		}
	}

	

	// Returns the playing position in milliseconds, 0 when there is no player.
	public static int getCurrentTime() {

		int currentTime = 0;
		
		if (mediaPlayer == null) {
			Log.v("check", "------mediaPlayer==null---getCurrentTime------");
		} else {
			currentTime = mediaPlayer.getCurrentPosition();
		}
		return currentTime;
	}

	

	// Returns the duration cached by an earlier prepared callback, or 0 with no player; the
	// listener installed here only caches the duration when the next preparation completes.
	public static int getDuration() {

		if (mediaPlayer == null) {
			return 0;
		} else {
			mediaPlayer.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					duration = mediaPlayer.getDuration();

				}
			});
		}

		return duration;
	}
	
	public static int getPosition() {
		return AppApplication.position;
	}

	// Returns the last value from the COVER broadcast, or null if none arrived.
	public static String getCover() {
		String COVER = null;
		if (cover == null) {
			COVER = null;
		} else {
			COVER = cover;
			Log.v("cover", "------cover----service---------" + cover);
		}
		return COVER;
	}

	    // Prepares asynchronously unless already playing, then installs the listener that runs the
	    // rest of the start sequence once the source is ready.
	    private void setup() {
			try {
				if (!mediaPlayer.isPlaying()) {
					mediaPlayer.prepareAsync();
				}
				mediaPlayer.setOnPreparedListener(new OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
							// The handler is created by init, which onStart calls right after
							// setup on the same thread, so it exists before this callback can run.
							handler.sendEmptyMessage(1);
							duration = mediaPlayer.getDuration();
							
							Log.v("position", "-----sendDuration---service--setup----"
									+ mediaPlayer.getDuration());

							// Duration in milliseconds, sent so the UI can size its progress bar.
							Intent intent = new Intent("com.cydatra.DURATION");
							intent.putExtra("duration", duration);
							sendBroadcast(intent);

							play();
							Intent intent2 = new Intent(
									"com.cydatra.FAVOR.NEXT.MUSIC");
							sendBroadcast(intent2);
						}
					});

			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}

	    
		private void init() {
			if (handler == null) {
				// Created once and reused on later starts; with no looper argument it runs on the
				// creating thread's looper.
				handler = new Handler() {
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						if (msg.what == 1) {
							if (flag == 1) {
								// 获得播放进度，发给主界面更新
								currentTime = mediaPlayer.getCurrentPosition();
								Log.v("check", "-----sendcurrentTime---service--init----"
										+ currentTime);
								Intent intent = new Intent("com.cydatra.CURRENTTIME");
								intent.putExtra("currentTime", currentTime);
								sendBroadcast(intent);
							}
							// Posting itself again every 1000 ms keeps the loop going until
							// removeMessages(1) cancels it.
							handler.sendEmptyMessageDelayed(1, 1000);
						}
					};
				};
			}
		}


	    /**
	     * 播放
	     */
		private void play() {

			if (mediaPlayer != null) {
				mediaPlayer.start();
			}
			flag = 1;
		}

		/**
		 * 暂停
		 */
		private void pause() {

			if (mediaPlayer != null) {
				mediaPlayer.pause();
			}
			// Leaves flag at 1, so progress broadcasts continue while paused.
			flag = 1;
		}

		/**
		 * 停止
		 */
		private void stop() {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				try {
					// A stopped player needs prepare before start or seek; this prepare is
					// synchronous and blocks the caller until ready, then seekTo(0) rewinds.
					mediaPlayer.prepare();
					mediaPlayer.seekTo(0);
				} catch (IllegalStateException e) {
					e.printStackTrace();
					Log.v("check", "---service------IllegalStateException---stop--------"+ e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					Log.v("check", "---service------IOException---stop--------"+ e.getMessage());
				}
				// Ends the progress loop; relies on init having created the handler.
				handler.removeMessages(1);
			}
		}

	    // 在来电话的时候接收广播
		protected BroadcastReceiver inComingCallReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
					TelephonyManager telephonymanager = (TelephonyManager) context.getSystemService(Service.TELEPHONY_SERVICE);
					// RINGING and OFFHOOK pause playback.
					switch (telephonymanager.getCallState()) {
					case TelephonyManager.CALL_STATE_RINGING: // 电话进来
						// 如果正在播放我们的音乐,则暂停
						pause();
						break;
					case TelephonyManager.CALL_STATE_OFFHOOK:
						// 通话中，暂停播放
						pause();
						break;
					}
				}
			}
		};

		@SuppressLint("SimpleDateFormat")
		protected BroadcastReceiver fmReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();


				if (action.equals("com.cydatra.fmplayer.ISPLAYING")) {
					// 收到广播
					pause();

					Log.v("stop", "-------musicservice has stop----");

				} else if (action.equals("com.cydatra.littleplayer.ISPAUSE")) {

					pause();
				} else if (action.equals("com.cydatra.littleplayer.ISPLAYING")) {
					play();
				} else if (action.equals("com.cydatra.musicplayer.ISPAUSE")) {

					pause();
				} else if (action.equals("com.cydatra.musicplayer.loop.list")) {
					// 列表播放
					STATE_LOOP = 1;
				} else if (action.equals("com.cydatra.musicplayer.repeatone.list")) {
					// 单曲循环
					STATE_LOOP = 0;
				} else if (action.equals("com.cydatra.musicplayer.random.list")) {
					// 随机播放
					STATE_LOOP = 2;
				} else if (action.equals("com.cydatra.clock.STOPMUSIC_BY_TRACK")) {
					// -1 when the extra is missing; resetting count makes the limit count from the
					// next completion.
					clock_track = intent.getIntExtra("clock_track", -1);
					count = 0;

					Log.v("clockclock", "---------clock_track----------" + clock_track);

				} else if (action.equals("com.cydatra.music.COVER")) {
					cover = intent.getStringExtra("cover");
				} else if (action.equals("com.cydatra.littleplayer.MUSIC.ISPAUSE")) {

					pause();

				} else if (action.equals("com.cydatra.littleplayer.MUSIC.ISPLAYING")) {
					play();
				} else if (action.equals("com.cydatra.littleplayer.FM.ISPLAYING")) {
					// 收到广播
					pause();

				} else if (action.equals("com.cydatra.start.recorder.toStopOther")) {
					// 开始录音时暂停音乐
					pause();
				}
			}
		};

		/**
		 * 监听歌曲是否播放完成
		 */
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Order: count the track (the sleep clock may stop here), pick the next index by mode, load
			// its URL, stop the progress loop, prepare and play, broadcast the new position.
			if(music_list == null){
				Toast.makeText(getApplicationContext(), "请耐心等候哟~", Toast.LENGTH_SHORT).show();
			}else { 
				

			// A true isClick ends the handling here, skipping both the track count and the choice
			// of the next track.
			if(isClick){
				isClick = false;
			}else {
			// True means the track limit was reached and playback is paused, so no next track is
			// loaded.
			if (countPlus()) {
				return;
			}
			
			Log.v("setTitle",
					"----service--------position---------------" + mPosition);
			Log.v("setTitle",
					"----service--------getTitle---------------"
							+ music_list.get(mPosition).getTitle());
			if (STATE_LOOP != -1) {
				switch (STATE_LOOP) {
				case 0:
					repeatOneLoop();
					break;
				case 1:
					listLoop();
					break;
				case 2:
					randomLoop();
					break;
				}
			}

			dataUrl = music_list.get(AppApplication.position)
					.getFile_url();// 获取歌曲地址

			try {

				// The completed player must be reset to idle before it accepts a new source.
				mp.reset();
				mp.setDataSource(dataUrl);
			} catch (Exception e) {
				e.printStackTrace();
				Log.v("check", "---service------Exception---onCompletion--------"+ e.getMessage());
				Log.e("list", "----service中----onCompletion---exception----"
						+ e.getMessage());
			}

			// 如果播放完成，销毁循环监听，如果再播放其他歌曲，需重新循环
			handler.removeMessages(1);

			setup();// 准备就绪，播放
			// Tells listeners the index now playing after the loop mode moved it.
			Intent intent = new Intent("com.cydatra.UPDATE");
			intent.putExtra("position", AppApplication.position);

			sendBroadcast(intent);

		}
		}
		}

		/**
		 * 
		 * 单曲循环
		 * 
		 */
		public void repeatOneLoop() {
			// Keeps AppApplication.position for a multi-track list and sets it to 0 for a
			// one-track list; for example, with 5 tracks, position 2 stays 2. A position past the
			// end, such as 7 of 5, only logs.
			if (music_list != null) {
				if (music_list.size() == 1) {
					// 列表中只有一首歌
					AppApplication.position = 0;
				} else if (AppApplication.position == music_list.size() - 1) {
					// 列表中有多首歌，正在播放的是最后一首
					AppApplication.position = AppApplication.position;
				} else if (AppApplication.position < music_list.size() - 1) {
					// 列表中有多首歌，正在播放的不是最后一首 
					AppApplication.position = AppApplication.position;

				} else {
					Log.e("list", "----service中----没有获取到list----onCompletion-------");
				}
			}
		}

		/**
		 * 
		 * 列表循环
		 * 
		 */
		public void listLoop() {
			// Advances by one and wraps to 0 after the last track; with 3 tracks: 0→1, 1→2, 2→0. A
			// position past the end only logs.
			if (music_list != null) {
				if (music_list.size() == 1) {
					// 列表中只有一首歌
					AppApplication.position = 0;
				} else if (AppApplication.position == music_list.size() - 1) {
					// 列表中有多首歌，正在播放的是最后一首
					AppApplication.position = 0;
				} else if (AppApplication.position < music_list.size() - 1) {
					// 列表中有多首歌，正在播放的不是最后一首 .｡.:** ･゜☆
					AppApplication.position += 1;

				} else {
					Log.e("list", "----service中----没有获取到list----onCompletion-------");
				}
			}
		}

		/**
		 * 
		 * 随机播放
		 * 
		 */
		public void randomLoop() {

			if (music_list != null) {

				// 随机产生一个0到data_list.size()-1之间的整数
				Random random = new Random();
				// k is uniform in [0, size), so the same track can be picked again; with 4 tracks,
				// any of 0 to 3.
				int k = random.nextInt(music_list.size());

				if (music_list.size() == 1) {
					// 列表中只有一首歌
					AppApplication.position = 0;
				} else if (AppApplication.position == music_list.size() - 1) {
					// 列表中有多首歌，正在播放的是最后一首
					AppApplication.position = k;
				} else if (AppApplication.position < music_list.size() - 1) {
					// 列表中有多首歌，正在播放的不是最后一首 .｡.:** ･゜☆
					AppApplication.position = k;

				} else {
					Log.e("list", "----service中----没有获取到list----onCompletion-------");
				}
			}
		}

		/**
		 * Service被关闭时调用
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Unregisters the receivers from onCreate, then releases and clears the static player
			// so the static getters return 0 afterwards.
			unregisterReceiver(fmReceiver);
			unregisterReceiver(inComingCallReceiver);
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			if (handler != null) {
				handler.removeMessages(1);
				handler = null;
			}
		}
		
		// One call per completed track. When count reaches clock_track, a stop broadcast is sent, playback
		// pauses, the progress loop ends and it returns true; a new track count starts count from 0.
		public boolean countPlus(){
			Log.v("clockclock", "---------count-------" + count);
			// Example with clock_track 3: completions raise count to 1, 2 and then 3, where
			// playback stops; later completions leave count at 3 and return false, so playback
			// goes on until a new STOPMUSIC_BY_TRACK.
			if(count< clock_track){
				
				count ++;
				
				if(count == clock_track){
					//播放停止
					Toast.makeText(getApplicationContext(), "播放停止", Toast.LENGTH_SHORT).show();
					Log.v("clockclock", "-----end--count-------" + count);
					Intent intent = new Intent("com.cydatra.clock.track.STOPMUSIC");
					sendBroadcast(intent);
					pause();
					handler.removeMessages(1);
					return true;
				}
				
			}
			return false;
		}
}
