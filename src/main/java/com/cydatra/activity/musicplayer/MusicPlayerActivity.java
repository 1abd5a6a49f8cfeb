/*
 * Runs the full-screen player. It builds a playlist from the launch intent, from a server response
 * or from a cached copy. It then drives a background playback service with start-service intents
 * that carry a STATE command, the list and the current index. The service reports position,
 * duration and sleep-timer events through broadcasts, and one receiver turns these into seek bar,
 * time label and button updates. The three pager pages (list, cover, lyrics) are refreshed through
 * a shared update broadcast and through direct adapter calls. The playlist, its title and the loop
 * mode are static, and the current index lives in AppApplication.position, so all of them outlive
 * one activity instance.
 */
package com.cydatra.activity.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cydatra.AppApplication;
import com.cydatra.R;
import com.cydatra.adapter.musicplayer.MusicPlayerListAdapter;
import com.cydatra.adapter.musicplayer.MusicPlayerPagerAdapter;
import com.cydatra.bean.homepage.secpage.MusicPlayerListViewItem;
import com.cydatra.bean.resource.MusicResource;
import com.cydatra.common.ACache;
import com.cydatra.common.Constants;
import com.cydatra.common.FontManager;
import com.cydatra.common.Utils;
import com.cydatra.fragment.musicplayer.MusicPlayerLeftListFragment;
import com.cydatra.fragment.musicplayer.MusicPlayerMiddleCoverFragment;
import com.cydatra.fragment.musicplayer.MusicPlayerRightLrcFragment;
import com.cydatra.service.music.MusicServiceBroadCast;
import com.cydatra.widget.SmallDialog;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance handles clicks on every control and page changes on the three-page pager. The
 * playlist index it acts on is always AppApplication.position, never a field of its own.
 */
public class MusicPlayerActivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	/**
	 * Last playback position in milliseconds, as taken from the service's current-time broadcast.
	 */
	private int currentPosition;
	/**
	 * Track length in milliseconds from the duration broadcast; it is also copied into
	 * AppApplication.duration.
	 */
	private int duration;

	private ViewPager pager_musicplayer;
	private ImageView iv_musicplayer_page1, iv_musicplayer_page2, iv_musicplayer_page3;
	private MusicPlayerPagerAdapter pagerAdapter;
	private FragmentTransaction transaction;

	private Button btn_play, btn_pre, btn_next, btn_musicplayer_repeatoneOrListLoop,
			btn_musicplayer_randomLoop;
	private SeekBar sb_musicplayer;
	public TextView tv_start, tv_end;
	private ImageView btn_musicplayer_minimize, btn_musicplayer_go_to_clock;
	private Intent intent;
	public ImageView iv_fm_bg;
	/**
	 * Rotation animation for iv_fm_bg. It is public and only read in this class, so every start
	 * and clear of the animation first checks it for null.
	 */
	public Animation operatingAnim;
	
	private static int saveProgress;
	/**
	 * Handed whole to the service in change(). The element at AppApplication.position is the track
	 * every update broadcast describes, so the index must stay within 0..size-1.
	 */
	public static ArrayList<MusicPlayerListViewItem> musicList;//用于保存播放列表
	/**
	 * Holds whatever ACache returned in onCreate. When it is not null, musicList is set to this
	 * same object, so clearing one clears the other.
	 */
	public static ArrayList<MusicPlayerListViewItem> musicList_cache;//用于保存播放列表
	
	private static String title_union;//单曲标题/合集名称
	private static String title_union_cache;//单曲标题/合集名称
	public static String albumName;//单曲专辑名称
	public static String id;//单曲/合集id
    public static String cover;//专辑封面路径
    public static String cover_cache;//专辑封面路径

	/**
	 * Play button state. It starts as STATE_PLAY, so the first press on the play button pauses.
	 */
	public int FLAG = 1;
	public static final int STATE_PLAY = 1;
	public static final int STATE_PAUSE = 2;
 
	//不同界面接口逻辑
	private static int FLAG_INTERFACE = 0;
	
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	
	private SmallDialog dialog;
	//循环模式select标识
	private static int FLAG_LOOP = 1;
	private static final int STATE_LIST_LOOP = 1;
	private static final int STATE_REPEAT_ONE = 2;
	//用于存放倒计时分钟数
	private static long clock_time;
	private static MusicPlayerRightLrcFragment rightLrcFragment;
	/**
	 * Disk cache named musicList. The minimise button writes it and onCreate reads it back.
	 */
	private ACache mCache = null;
	//musicReceiver只注册一次，onDestroy时注销
	private boolean isReceiverRegistered = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_musicplayer);

		ViewGroup root_musicplayer = (ViewGroup) findViewById(R.id.LinearLayout1);
		// Fonts are applied only when the root view exists in the layout.
		if(root_musicplayer != null){
			FontManager.changeFonts(root_musicplayer);
		}
		
		
		// Loading dialog that a touch outside cannot dismiss. It is shown during server requests
		// and on every position broadcast.
		dialog = new SmallDialog(MusicPlayerActivity.this , "");
		dialog.setCanceledOnTouchOutside(false);
		
		pager_musicplayer = (ViewPager) findViewById(R.id.pager_musicplayer);
		
		btn_musicplayer_minimize = (ImageView) findViewById(R.id.btn_musicplayer_minimize);
		iv_musicplayer_page1 = (ImageView) findViewById(R.id.iv_musicplayer_page1);
		iv_musicplayer_page2 = (ImageView) findViewById(R.id.iv_musicplayer_page2);
		iv_musicplayer_page3 = (ImageView) findViewById(R.id.iv_musicplayer_page3);
		
		btn_musicplayer_go_to_clock = (ImageView) findViewById(R.id.btn_musicplayer_go_to_clock);
		btn_pre = (Button) findViewById(R.id.btn_pre);
		btn_play = (Button) findViewById(R.id.btn_play);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_musicplayer_repeatoneOrListLoop = (Button) findViewById(R.id.btn_musicplayer_repeatoneOrListLoop);
		btn_musicplayer_randomLoop = (Button) findViewById(R.id.btn_musicplayer_randomLoop);
		tv_start = (TextView) findViewById(R.id.tv_start);
		tv_end = (TextView) findViewById(R.id.tv_end);
		sb_musicplayer = (SeekBar) findViewById(R.id.sb_musicplayer);
		
		btn_musicplayer_minimize.setOnClickListener(this);
		btn_pre.setOnClickListener(this);
		btn_play.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_musicplayer_repeatoneOrListLoop.setOnClickListener(this);
		btn_musicplayer_randomLoop.setOnClickListener(this);
		btn_musicplayer_go_to_clock.setOnClickListener(this);
		
		pager_musicplayer.setOnPageChangeListener(this);
		btn_musicplayer_randomLoop.setAlpha((float) 0.4);
		
		pref = getSharedPreferences("last_music_list", MODE_PRIVATE);
		editor = pref.edit();
		Log.v("index", "------onCreate--------");
		
		//初始化pager
		pagerAdapter = new MusicPlayerPagerAdapter(getSupportFragmentManager());

		pager_musicplayer.setAdapter(pagerAdapter);
		// A limit of 2 with three pages keeps the list, cover and lyrics fragments alive from any
		// page. setMusicFragment relies on this when it reads their views.
		pager_musicplayer.setOffscreenPageLimit(2);

		// Opens on the middle cover page.
		pager_musicplayer.setCurrentItem(1);
		
		// All transport and mode buttons start disabled and dimmed to 0.4 alpha. onResume or the
		// favour-next broadcast enables them according to playlist size.
		btn_pre.setAlpha((float) 0.4);
		btn_pre.setEnabled(false);
		btn_play.setAlpha((float) 0.4);
		btn_play.setEnabled(false);
		btn_next.setAlpha((float) 0.4);
		btn_next.setEnabled(false);
		btn_musicplayer_repeatoneOrListLoop.setAlpha((float) 0.4);
		btn_musicplayer_repeatoneOrListLoop.setEnabled(false);
		btn_musicplayer_randomLoop.setAlpha((float) 0.4);
		btn_musicplayer_randomLoop.setEnabled(false);
		//seekbar拖动监听器 监听拖动
		sb_musicplayer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// A drag runs pause, seek, play: touch down sends STATE_PAUSE, each user move sends
			// PROGRESS_CHANGE, and release sends STATE_PLAY.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				play();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				pause();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags are forwarded. setProgress calls from the receiver also fire
				// this callback with fromUser false, and they must not be echoed back to the
				// service as seeks.
				if(fromUser){
					seekbar_change(progress);
				}
			}
		});

		//从缓存恢复
		mCache = ACache.get(this, "musicList");
		// Restores the list saved by the minimise button. The cast assumes the cached object is an
		// ArrayList of items; null means nothing was cached.
		musicList_cache = (ArrayList<MusicPlayerListViewItem>) mCache.getAsObject("musicList");
		title_union_cache = mCache.getAsString("title");
		if(title_union_cache !=null){
			title_union = title_union_cache;
		}
		
		//判断列表
		if (musicList_cache == null) {
			musicList = new ArrayList<MusicPlayerListViewItem>();
			Toast.makeText(MusicPlayerActivity.this, "列表为空", Toast.LENGTH_SHORT).show();
		} else {
			musicList = musicList_cache;
			
			//获取当前进度
			int getCurrent = MusicServiceBroadCast.getCurrentTime();
			if(getCurrent != 0){
				sb_musicplayer.setProgress(getCurrent);
			}else{
				Toast.makeText(MusicPlayerActivity.this, "请稍等", Toast.LENGTH_SHORT).show();
			}
			//获取总时长，设置为最大进度
			int getDuration = MusicServiceBroadCast.getDuration();
			// A non-zero duration becomes the bar's maximum and the end label, e.g. 185000 shows
			// 03:05.
			if(getDuration != 0){
				sb_musicplayer.setMax(getDuration);
				tv_end.setText(toTime(getDuration));
			}else{
				Toast.makeText(MusicPlayerActivity.this, "请稍等", Toast.LENGTH_SHORT).show();
			}
			// A restored list is treated as playing: the button shows the playing image and the
			// fragments get an update broadcast for the current index.
			btn_play.setBackgroundResource(R.drawable.bg_musicplayer_playing);
			upDateFragment();		
			
			if(musicList != null && musicList.size() != 0){
				// getItem(1) is cast to the cover fragment, so the adapter's page order must stay
				// list, cover, lyrics.
				MusicPlayerMiddleCoverFragment fragment_middle = (MusicPlayerMiddleCoverFragment) pagerAdapter.getItem(1);
				Bundle b_middle = new Bundle();
				b_middle.putString("title_union", musicList.get(AppApplication.position).getTitle());
				b_middle.putString("albumName", musicList.get(AppApplication.position).getFtitle());
				b_middle.putBoolean("is_collection", musicList.get(AppApplication.position).isCollect());
				fragment_middle.setArguments(b_middle);
			}
			
		}
		
		intent = getIntent();

		if (intent != null) {
			// A missing FLAG gives -1, which matches none of the branches below, so a player
			// opened without a source keeps the restored list.
			FLAG_INTERFACE = intent.getIntExtra("FLAG",-1);
			//根据来源界面区分播放逻辑
			if (FLAG_INTERFACE == 0) {//点单个专辑
				if (musicList != null) {
					// Also empties musicList_cache when both refer to the cached object. The
					// collection request then refills the list asynchronously.
					musicList.clear();
				}
				//获取专辑名
				albumName = intent.getStringExtra("albumName");
				//获取id
				id = intent.getStringExtra("id");
				//获取cover
				cover = intent.getStringExtra("cover");
				//获取合集列表
				if(id != null){
					getHotUnionListAsyncHttpClientPost(id);
				}else{
					Toast.makeText(MusicPlayerActivity.this, "网络异常，请重新尝试~", Toast.LENGTH_SHORT).show();
				}
				
				// Only albumName is passed at this point. The title and collection state arrive
				// through setMusicFragment's update broadcast once the request completes.
				MusicPlayerMiddleCoverFragment fragment_middle = (MusicPlayerMiddleCoverFragment) pagerAdapter.getItem(1);
				Bundle b_middle = new Bundle();
				b_middle.putString("albumName", albumName);
				fragment_middle.setArguments(b_middle);
				Log.v("cover", "---get------"+cover );
				Log.v("check", "---合集列表---from HomePagerFragment------"+id );
				
			} else if (FLAG_INTERFACE == 1) {//单曲播放
				if (musicList != null) {
					musicList.clear();
				}
				//获取专辑名
				albumName = intent.getStringExtra("albumName");
				Log.v("albumName", "-------albumName-----player-------item-------get-----------" + albumName);
				//获取cover
				cover = intent.getStringExtra("cover");
				
				// Branch 1 wraps one parcelable MusicResource into a one-item playlist and starts
				// it at once. The extra must be present, because getTitle is called on it
				// directly.
				MusicResource item = (MusicResource) intent.getParcelableExtra("mysongbean");
				title_union = item.getTitle();
				item.getFtitle();
				String file_img = item.getFile_img();
				String file_url_single = item.getFile_url();
				boolean is_collection = item.isCollect();
				Log.v("isCollection", "------get--item--collection-----"+is_collection);
				if(file_url_single.indexOf("http://") == -1 && file_url_single.indexOf("https://") == -1){
					file_url_single = "http://download.music-api.example/" + file_url_single;
				}
				//封装成musciPlayerListViewItem
				MusicPlayerListViewItem musicItem = new MusicPlayerListViewItem();
				musicItem.setTitle(title_union);
				// Ftitle stays unset when no album name was passed.
				if(albumName != null){
					musicItem.setFtitle(albumName);
				}
				musicItem.setFile_img(file_img);
				musicItem.setFile_url(file_url_single);
				musicItem.setCollect(is_collection);
				musicList.add(musicItem);
				
				Log.v("sendTitle", "-----------title_union---------"+title_union);
				Log.v("check", "-------player----title-----------------"+title_union);
				Log.v("check", "-------player----file_img-----------------"+file_img);
				
				// A one-item list always starts at index 0. change() sends the list to the
				// service, which starts playback.
				AppApplication.position = 0;
				change(AppApplication.position,false);
				
				MusicPlayerMiddleCoverFragment fragment_middle = (MusicPlayerMiddleCoverFragment) pagerAdapter.getItem(1);
				Bundle b_middle = new Bundle();
				b_middle.putString("title_union", title_union);
				b_middle.putString("albumName",albumName);
				b_middle.putBoolean("is_collection", is_collection);
				fragment_middle.setArguments(b_middle);
				
				if(musicList != null){
					upDateFragment();
				}
				//开启fm_bg动画
				if(operatingAnim != null){
					iv_fm_bg.startAnimation(operatingAnim);
				}
				btn_play.setBackgroundResource(R.drawable.bg_musicplayer_playing);
			} else if(FLAG_INTERFACE == 2){
				//下载列表播放
				//封装列表或者单曲放置到列表 musicList中
				if (musicList != null) {
					musicList.clear();
				}
				// Branch 2 clears both the live list and the cached list before it builds a
				// single-item playlist.
				if(musicList_cache != null){
					musicList_cache.clear();
				}
					MusicResource item = (MusicResource) intent.getParcelableExtra("mysongbean");
					String title = item.getTitle();
					String ftitle = item.getFtitle();
					String file_img = item.getFile_img();
					String file_url = item.getFile_url();
					boolean is_collection = item.isCollect();
					
					if(file_url.indexOf("http://") == -1 && file_url.indexOf("https://") == -1){
						file_url = "http://download.music-api.example/" + file_url; 
					}
					String path = item.getDownloadPath();
					//封装成musciPlayerListViewItem
					MusicPlayerListViewItem musicItem = new MusicPlayerListViewItem();
					musicItem.setTitle(title);
					musicItem.setFtitle(ftitle);
					musicItem.setFile_img(file_img);
					// Chooses the play source. A favourite not yet downloaded streams from
					// file_url, and a downloaded item plays from its local path. For example,
					// isCollect true with isDownLoad false gives the remote URL; isDownLoad true
					// gives getDownloadPath(); an item that is neither gets no file URL.
					if (item.isCollect() && !item.isDownLoad()) {
						musicItem.setFile_url(file_url);
					} else if (item.isDownLoad() || item.isCollect()) {
						musicItem.setFile_url(path);
					}
					musicItem.setCollect(is_collection);
					musicList.add(musicItem);
					
					Log.v("list", "---------local_path----------" + item.getDownloadPath());
					Log.v("list", "---------musicList.size----------" + musicList.size());
					
					AppApplication.position = 0;
					
					change(AppApplication.position,false);
					
					MusicPlayerMiddleCoverFragment fragment_middle = (MusicPlayerMiddleCoverFragment) pagerAdapter.getItem(1);
					Bundle b_middle = new Bundle();
					b_middle.putString("title_union", title);
					b_middle.putString("albumName",ftitle);
					b_middle.putBoolean("is_collection", is_collection);
					fragment_middle.setArguments(b_middle);
					
					if(musicList != null){
						upDateFragment();
					}
					//开启fm_bg动画
					if(operatingAnim != null){
						iv_fm_bg.startAnimation(operatingAnim);
					}
					btn_play.setBackgroundResource(R.drawable.bg_musicplayer_playing);
			} else if (FLAG_INTERFACE == 3) {//单曲播放
				if (musicList != null) {
					musicList.clear();
				}
				//获取id
				id = intent.getStringExtra("id");
				//获取单曲信息
				if(id != null){
					// Branch 3 fetches one track by id; playback starts only in the response
					// handler.
					getSingleMusicAsyncHttpClientPost(id);
				}else{
					Toast.makeText(MusicPlayerActivity.this, "网络异常，请重新尝试~", Toast.LENGTH_SHORT).show();
				}
				
				Log.v("check", "------player id------" + id);
			} else if(FLAG_INTERFACE == 4){
				//合集播放
				if (musicList != null) {
					musicList.clear();
				}
				//获取id
				id = intent.getStringExtra("id");
				//获取合集列表
				if(id != null){
					// Same request as branch 0, but no album name or cover extras are read, so the
					// static albumName and cover keep their earlier values.
					getHotUnionListAsyncHttpClientPost(id);
				}else{
					Toast.makeText(MusicPlayerActivity.this, "网络异常，请重新尝试~", Toast.LENGTH_SHORT).show();
				}
				
				Log.v("check", "------player id------" + id);
			}
		}
	}

	/**
	 * init() runs on every start, so returning to the activity re-sends the cover and playing
	 * broadcasts. The flag inside init() keeps the receiver registered only once.
	 */
	protected void onStart() {
		super.onStart();

		init();
	}
	
	//User switches music method（主要用于service的开启）
	public void change(int position,boolean isClick) {
		
		// Switches the service to the track at position. It stores the index globally, resets the
		// bar to 0, then starts the service with the whole list, the index and isClick. The index
		// must be valid because the log line reads that element: with three tracks, only 0, 1 or
		// 2.
		AppApplication.position = position ;
		sb_musicplayer.setProgress(0);
		
		Intent autoPlayIntent = new Intent(MusicPlayerActivity.this,MusicServiceBroadCast.class); //start the service
		//把列表传给服务
		autoPlayIntent.putParcelableArrayListExtra("musicList", musicList);
		autoPlayIntent.putExtra("position", AppApplication.position);//传入position
		autoPlayIntent.putExtra("isClick", isClick);//传入isClick
		
		if(musicList != null){
			Log.v("position", "-------musicList.toString()-----activity----------" + musicList.toString());
			Log.v("position", "-------player--------position---------------" + position);
			Log.v("position", "-------player--------AppApplication.position---------------" + AppApplication.position);
			Log.v("position", "-------actiivty--------file_url---------------" + musicList.get(AppApplication.position).getFile_url());
		}
		
		// startService delivers the intent whether or not the service is already running, so the
		// same call both starts and switches playback.
		startService(autoPlayIntent);
	}

	//初始化使用的东西
	public void init(){
		//更新封面
		Intent intent_cover = new Intent("com.cydatra.music.COVER");
		// The cover broadcast is always sent; it carries the cover extra only when a cover path is
		// known.
		if(cover != null){
			intent_cover.putExtra("cover", cover);
		}
		sendBroadcast(intent_cover);
		Log.v("stop", "-------fmservice start----");
		
		// Reassigns the intent field, so after init() it no longer holds the launch intent.
		intent = new Intent("com.cydatra.musicplayer.ISPLAYING");
		sendBroadcast(intent);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.cydatra.CURRENTTIME");// 获取当前进度
		filter.addAction("com.cydatra.DURATION");// 获取音乐长度
		filter.addAction("com.cydatra.clock.STOPMUSIC_BY_TIME");//接受定时广播
		filter.addAction("com.cydatra.clock.track.STOPMUSIC");//接受定时完成广播
		filter.addAction("com.cydatra.interface.UPDATE");
		filter.addAction("com.cydatra.FAVOR.NEXT.MUSIC");
		filter.addAction("com.cydatra.UPDATE");
		// Registered once per instance; onDestroy unregisters it.
		if(!isReceiverRegistered){
			registerReceiver(musicReceiver, filter);
			isReceiverRegistered = true;
		}

		Log.v("index", "------activity---position------init-----"+AppApplication.position);
	}

	public void play() {
		// Sets the button state and image, asks the service to play, then broadcasts ISPLAYING.
		// The rotation animation is not restarted here.
		FLAG = STATE_PLAY;
		// 更换按钮为播放图片
		btn_play.setBackgroundResource(R.drawable.bg_musicplayer_playing);
		Intent autoPlayIntent = new Intent(MusicPlayerActivity.this,MusicServiceBroadCast.class); //start the service
		autoPlayIntent.putExtra("STATE", STATE_PLAY);
		startService(autoPlayIntent);
		Log.v("index", "------activity---position------play-----"+AppApplication.position);
		
		Intent playIntent = new Intent("com.cydatra.musicplayer.ISPLAYING");
		sendBroadcast(playIntent);
	}

	public void pause() {
		// Counterpart of play(): it stops the rotation, broadcasts ISPAUSE, then sends
		// STATE_PAUSE. The seek bar, the sleep timer and the timer-finished broadcast also call
		// it.
		FLAG = STATE_PAUSE;
		// 更换按钮为暂停图片
		btn_play.setBackgroundResource(R.drawable.bg_musicplayer_pauseing);
		if(operatingAnim != null){
			iv_fm_bg.clearAnimation();
		}
		
		Intent playIntent = new Intent("com.cydatra.musicplayer.ISPAUSE");
		sendBroadcast(playIntent);
		
		Intent autoPlayIntent = new Intent(MusicPlayerActivity.this,MusicServiceBroadCast.class); //start the service
		autoPlayIntent.putExtra("STATE", STATE_PAUSE);
		startService(autoPlayIntent);
	}
	
	//last one button 通讯给service处理
	public void latestOne() {
		// Previous track. With one track it replays index 0. Otherwise it steps back and wraps:
		// with 4 tracks, index 0 becomes 3 and index 2 becomes 1. The stop command reaches the
		// service before change() starts the new index.
		if (musicList.size() == 1) {// 如果只有一首歌
			AppApplication.position = 0;
			stop();
			init();
			change(AppApplication.position,false);
		} else {
			if (AppApplication.position == 0) {
				AppApplication.position = musicList.size() - 1;
				Toast.makeText(MusicPlayerActivity.this, "已经到第一首",Toast.LENGTH_SHORT).show();// 提示
			} else if (AppApplication.position > 0) {
				AppApplication.position--;
				Toast.makeText(MusicPlayerActivity.this, "上一曲",100).show();
			}
			stop();
			init();
			change(AppApplication.position,false);
			upDateFragment();
		}
	}

	// Next One
	public void nextOne() {
		// Next track. With one track it sends a length of 1, then stop and play instead of
		// change(), so the list is not resent. Otherwise the index advances and wraps (with 4
		// tracks, index 3 becomes 0), followed by the same stop, init, change and update steps as
		// latestOne.
		if (musicList.size() == 1) {// 如果只有一首歌
			AppApplication.position = 0;
			Intent autoPlayIntent = new Intent(MusicPlayerActivity.this,MusicServiceBroadCast.class); // start the service
			autoPlayIntent.putExtra("length", 1);
			startService(autoPlayIntent);
			stop();
			play();
		} else {
			if (AppApplication.position == musicList.size() - 1) {
				Toast.makeText(MusicPlayerActivity.this, "已经到最后一首了",Toast.LENGTH_SHORT).show();
				AppApplication.position = 0;
			} else if (AppApplication.position < musicList.size() - 1) {
				Toast.makeText(MusicPlayerActivity.this, "下一曲",100).show();
				AppApplication.position++;
			}
			stop();
			init();
			change(AppApplication.position,false);
			Log.v("index", "------activity---position------nextOne-----"+AppApplication.position);
			upDateFragment();
		}
	}

	//主要用于上下曲的停止
	public void stop() {
		// Clears the rotation and sends MUSIC_STOP. Callers follow it with change() or play() to
		// start playback again.
		if(operatingAnim != null){
			iv_fm_bg.clearAnimation();
		}
		Intent mStopOutService = new Intent(MusicPlayerActivity.this, MusicServiceBroadCast.class);
		mStopOutService.putExtra("STATE", Constants.MUSIC_STOP);
		startService(mStopOutService);
		
		Log.v("index", "------activity---position------stop-----"+AppApplication.position);

	}

	public void seekbar_change(int progress) {
		// Forwards a user seek. progress uses the same millisecond unit as the bar's max, e.g.
		// halfway on a 200000 ms track sends about 100000.
		Intent mChangeService = new Intent(MusicPlayerActivity.this,MusicServiceBroadCast.class);
		mChangeService.putExtra("STATE", Constants.PROGRESS_CHANGE);
		mChangeService.putExtra("progress", progress);
		startService(mChangeService);
	}

	protected void onDestroy() {
		
		// musicReceiver is assigned when the object is built, so this check always passes. The
		// call relies on init() having registered the receiver in onStart.
		if(musicReceiver != null){
			unregisterReceiver(musicReceiver);
		}
		
		super.onDestroy();

	}

	/**
	 * One receiver handles every action in init()'s filter, and each branch matches one action
	 * string exactly.
	 */
	public BroadcastReceiver musicReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.cydatra.CURRENTTIME")) {
				//显示加载框
				dialog.setContent("加载...");
				dialog.show();
				// 获取到当前进度并更改tv_start的值
				currentPosition = intent.getExtras().getInt("currentTime");
				tv_start.setText(toTime(currentPosition));
				// Progress and max share the millisecond unit, e.g. a currentTime of 65000 shows
				// 01:05.
				sb_musicplayer.setProgress(currentPosition);
				
				//防止在切换时默认进度条出现空值
				if(currentPosition != 0 && !tv_start.getText().toString().equals("--:--")){
					dialog.dismiss();
				}
				
			} else if (action.equals("com.cydatra.DURATION")) {
				// 获取音乐长度时间
				duration = intent.getExtras().getInt("duration");
				// Also stored in AppApplication.duration, so other parts of the app can read the
				// current track length.
				AppApplication.duration = duration;
				tv_end.setText(toTime(duration));
				sb_musicplayer.setMax(duration);
				
				
			} 
			//定时完成后收到停止播放消息
			else if (action.equals("com.cydatra.clock.track.STOPMUSIC")) {
				// The timer-finished broadcast pauses at once, separately from the local countdown
				// below.
				pause();
			}
			//接受定时广播 start
			else if (action.equals("com.cydatra.clock.STOPMUSIC_BY_TIME")) {
				clock_time = intent.getIntExtra("clock_time",-1);
				//把剩余时间转换成一个倒计时的将来时间
				time_future = getSystemNowTime() + (clock_time * 60 * 1000) - 1000;
				isTimeFinish = false;
				// Starts the once-per-second tick loop. Resetting isTimeFinish lets the loop keep
				// rescheduling itself.
				timeHandler.sendEmptyMessage(0);
				
				
				Log.v("clockclock", "--service-----clock_time----------|"+clock_time);
				Log.v("clockclock", "--service-----getSystemNowTime----------|"+getSystemNowTime());
	            Log.v("clockclock", "--service-----time_future----------|"+time_future);
			}
			//接受定时广播 end
			else if(action.equals("com.cydatra.interface.UPDATE")){
				// Update broadcasts, including the ones upDateFragment sends from this activity,
				// show the playing image and restart the rotation.
				btn_play.setBackgroundResource(R.drawable.bg_musicplayer_playing);
				if(operatingAnim != null){
					iv_fm_bg.startAnimation(operatingAnim);
				}
			} 
			else if(action.equals("com.cydatra.UPDATE")){
				// Replays the current index and refreshes the pages on request from another
				// component.
				change(AppApplication.position,false);
				upDateFragment();
			}
			//喜欢点击下一曲
			else if(action.equals("com.cydatra.FAVOR.NEXT.MUSIC")){
				//恢复按钮为可点击
				btn_pre.setAlpha(musicList.size() == 1 ? (float) 0.4 : 1);
				btn_pre.setEnabled(musicList.size() != 1);
				btn_play.setAlpha(1);
				btn_play.setEnabled(true);
				btn_next.setAlpha(musicList.size() == 1 ? (float) 0.4 : 1);
				btn_next.setEnabled(musicList.size() != 1);
				btn_musicplayer_repeatoneOrListLoop.setAlpha(1);
				btn_musicplayer_repeatoneOrListLoop.setEnabled(true);
				btn_musicplayer_randomLoop.setAlpha(1);
				btn_musicplayer_randomLoop.setEnabled(true);
			}

		}
	};

	@Override
	public void onClick(View v) {
		// Dispatches by view id; ids not listed reach default and do nothing.
		switch (v.getId()) {
		case R.id.btn_musicplayer_minimize:
			// finish() only schedules the end of the activity, so the cache writes below still run
			// in this call.
			finish();
			
			//缓存音乐列表
			if(musicList != null){
				// Writes list, cover and title into one ACache; onCreate restores the list and
				// title keys.
				mCache.put("musicList", musicList);
			}
			//缓存封面图
			if(cover != null){
				mCache.put("cover", cover);
			}
			//缓存title
			if(title_union != null ){
				mCache.put("title", title_union);
			}
			
			overridePendingTransition(0, R.anim.dialog_exit);
			break;
		case R.id.btn_musicplayer_go_to_clock: {
			Intent intent = new Intent(MusicPlayerActivity.this,ClockActivity.class);
			overridePendingTransition(R.anim.dialog_enter, 0);
			startActivity(intent);
			break;
		}
		case R.id.btn_musicplayer_repeatoneOrListLoop:
			//点击切换按钮
			btn_musicplayer_repeatoneOrListLoop.setAlpha(1);
			btn_musicplayer_randomLoop.setAlpha((float) 0.4);
			
			switch (FLAG_LOOP) {
			case STATE_LIST_LOOP:
				Toast.makeText(MusicPlayerActivity.this, "单曲循环", Toast.LENGTH_SHORT).show();
				btn_musicplayer_repeatoneOrListLoop.setBackgroundResource(R.drawable.bg_musicplayer_repeatone_press);
				FLAG_LOOP = STATE_REPEAT_ONE;
				intent = new Intent("com.cydatra.musicplayer.repeatone.list");
				sendBroadcast(intent);
				break;
			case STATE_REPEAT_ONE:
				Toast.makeText(MusicPlayerActivity.this, "列表循环", Toast.LENGTH_SHORT).show();
				btn_musicplayer_repeatoneOrListLoop.setBackgroundResource(R.drawable.bg_musicplayer_order_press);
				FLAG_LOOP = STATE_LIST_LOOP;
				intent = new Intent("com.cydatra.musicplayer.loop.list");
				sendBroadcast(intent);
				break;
			default:
				break;
			}
			break;
		case R.id.btn_pre:
			latestOne();
			break;
		case R.id.btn_play:
			// Toggles on FLAG: STATE_PLAY pauses and STATE_PAUSE plays.
			switch (FLAG) {
			case STATE_PLAY:
				pause();
				Log.v("state", "---------pause------------");
				break;
			case STATE_PAUSE:
				play();
				Log.v("state", "---------play------------");
				break;
			default:
				break;
			}
			break;
		case R.id.btn_next:
			
			nextOne();
			break;
		case R.id.btn_musicplayer_randomLoop:
			Toast.makeText(MusicPlayerActivity.this, "随机播放", Toast.LENGTH_SHORT).show();
			
			// Random mode only swaps the alphas and broadcasts. FLAG_LOOP is unchanged, so the
			// next loop press continues from the earlier loop mode.
			btn_musicplayer_randomLoop.setAlpha(1);
			btn_musicplayer_repeatoneOrListLoop.setAlpha((float) 0.4);
			
			intent = new Intent("com.cydatra.musicplayer.random.list");
			sendBroadcast(intent);
			break;

		default:
			break;
		}
	}
	
	//定时停止
	private static long time_future;
	/**
	 * Set once the deadline passes; while it is false, each tick schedules the next one.
	 */
	private boolean isTimeFinish = false;
	private boolean isTrackFinish = false;
	
	/**
	 * Tick loop on the main thread. Each message reschedules itself one second later until
	 * isTimeFinish is set, and it pauses once the second-rounded clock reaches time_future.
	 */
	private Handler timeHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
            getSystemNowTime();
            Log.v("clockclock", "---------getSystemNowTime----------"+getSystemNowTime());
            if(!isTimeFinish){
            	timeHandler.sendEmptyMessageDelayed(0, 1000);
            }
            
            if(time_future != 0 &&getSystemNowTime() >= time_future){
            	pause();
            	isTimeFinish = true;

            	Log.v("clockclock", "---------stop----------");
            	Toast.makeText(MusicPlayerActivity.this, "播放停止", Toast.LENGTH_SHORT).show();
            }
			return false;
		}
	});
	
	//联系服务器获取id详细信息
	public void getSingleMusicAsyncHttpClientPost(final String id){
		// Fetches one track's details by id. It shows the loading dialog, posts app, mod, act and
		// id, and appends uid to the URL query when the user is logged in.
		dialog.setContent("加载...");
		dialog.show();
		
		AsyncHttpClient client = new AsyncHttpClient();
		String url_get;
	    if(!Utils.isLogin(MusicPlayerActivity.this)){
	    	url_get = "http://www.music-api.example/index.php?";
	    }else{
	    	url_get = "http://www.music-api.example/index.php?&uid=" + Utils.getUid(MusicPlayerActivity.this);
	    }
	    RequestParams params = new RequestParams();
	    params.put("app", "api"); 
	    params.put("mod","Source");
	    params.put("act","getInfo");
	    params.put("id",id);
	    
	    Log.v("musicCollection", "----------------url---------"+ url_get +"&app=api&mod=Source&act=getInfo&id="+id+"&uid="+Utils.getUid(MusicPlayerActivity.this));
	    
	    client.post(url_get, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// byteToString returns null only when decoding fails; the literal text
						// null is treated as no resource.
						String result = byteToString(responseBody);
						Log.v("check", "-------single---->response----------" + result);
						// Only status 200 is parsed; any other success code shows a network toast.
						if(statusCode == 200){
							try {
								if (result == null||result.equals("null")) {
									Toast.makeText(MusicPlayerActivity.this, "暂无播放资源", Toast.LENGTH_SHORT).show();
									dialog.dismiss();
									return;
								}
								// Expects a single JSON object. optString gives an empty string
								// for a missing key, so a missing file_url becomes just the
								// download host prefix.
								JSONObject object = new JSONObject(result);
								//封装musciPlayerListViewItem,加入musicList
								MusicPlayerListViewItem item = new MusicPlayerListViewItem();
								item.setArticle_id(object.optString("article_id"));
								item.setTitle(object.optString("title"));
							    if(albumName != null){
							    	item.setFtitle(albumName);
							    }
								item.setTimelen(object.optString("timelen"));
								// The image and the background both come from the background key.
								item.setFile_img(object.optString("background"));
								//获取file_url
							    String file_url_single = object.optString("file_url");
							    //补全下载地址
							    if(file_url_single.indexOf("http://") == -1 && file_url_single.indexOf("https://") == -1){
							    	file_url_single = "http://download.music-api.example/" + file_url_single; 
							    }
								item.setFile_url(file_url_single);
								item.setAuthor(object.optString("author"));
								item.setMp3word(object.optString("mp3word"));
								item.setBackground(object.optString("background"));
								//判断是否收藏
								boolean is_collection = false;
								// optInt gives 0 for a missing or non-numeric value, so only a
								// non-zero value marks the track as collected; 1 gives true.
								int collect_ = object.optInt("is_collection");
								
								if(collect_ != 0){
									is_collection = true;
								}else{
									is_collection = false;
								}
								item.setCollect(is_collection);
								musicList.add(item);
								
								Log.v("check", "--------file_img------------" + object.optString("background"));
								Log.v("check", "--------ftitle------------" + object.optString("author"));
								Log.v("check", "--------title------------" + object.optString("title"));
								Log.v("check", "--------file_url------------" + object.optString("file_url"));
								Log.v("check", "--------musicList.size------------" +musicList.size());
								Log.v("check", "--------url------------" + file_url_single);
								
								Toast.makeText(MusicPlayerActivity.this, "正在获取资源，请稍等", Toast.LENGTH_SHORT).show();
								
								//更新界面
								AppApplication.position = 0;
								change(AppApplication.position,false);
								btn_play.setBackgroundResource(R.drawable.bg_musicplayer_playing);
								
								setMusicFragment();
								//dialog消失
								dialog.dismiss();
							} catch (JSONException e) {
								e.printStackTrace();
								Log.v("check", "---------exception---" + e.getMessage());
								dialog.dismiss();
							}
						}else{
							Toast.makeText(MusicPlayerActivity.this, "网络异常，请耐心等候哟~", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
						// A transport failure closes the dialog and shows a toast; nothing is
						// added to the list.
						error.printStackTrace();
						Log.v("check", "------------onFailure-----" + error);
						dialog.dismiss();
						Toast.makeText(MusicPlayerActivity.this, "网络异常，请耐心等候哟~", Toast.LENGTH_SHORT).show();
					}
       });
	}
	
	//联系服务器获取合集详细信息
		public void getHotUnionListAsyncHttpClientPost(final String id){
			// Fetches a collection by id. The URL carries app, mod and act in its query, only id
			// is posted, and uid is appended when the user is logged in.
			dialog.setContent("加载...");
			dialog.show();
			
			AsyncHttpClient client = new AsyncHttpClient();
			String url_get;
		    if(!Utils.isLogin(MusicPlayerActivity.this)){
		    	url_get = "http://www.music-api.example/index.php?app=api&mod=Source&act=getSourceByGroup";
		    }else{
		    	url_get = "http://www.music-api.example/index.php?app=api&mod=Source&act=getSourceByGroup&uid=" + Utils.getUid(MusicPlayerActivity.this);
		    }
		    RequestParams params = new RequestParams();
		    params.put("id",id);
		    
		    client.post(url_get, params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							String result = byteToString(responseBody);
							Log.v("check", "----------->response----------" + result);
							if(statusCode == 200){
								try {
									if (result == null||result.equals("null")) {
										Toast.makeText(MusicPlayerActivity.this, "暂无播放资源", Toast.LENGTH_SHORT).show();
										dialog.dismiss();
										return;
									}
									// Expects a JSON array; an empty array is treated as no
									// resource.
									JSONArray array = new JSONArray(result);
									if (array.length() == 0) {
										Toast.makeText(MusicPlayerActivity.this, "暂无播放资源", Toast.LENGTH_SHORT).show();
										dialog.dismiss();
										return;
									}
									// Each element becomes one item in array order, so index 0 is
									// the first entry. Every item's ftitle is the shared albumName
									// when that is set.
									for(int i = 0;i < array.length(); i++){
										JSONObject object = array.getJSONObject(i);
										//封装musciPlayerListViewItem,加入musicList
										MusicPlayerListViewItem item = new MusicPlayerListViewItem();
										item.setArticle_id(object.optString("article_id"));
										item.setTitle(object.optString("title"));
									    if(albumName != null){
									    	item.setFtitle(albumName);
									    }
										item.setTimelen(object.optString("timelen"));
										// Unlike the single-track request, the image comes from
										// file_img.
										item.setFile_img(object.optString("file_img"));
										//获取file_url
									    String file_url = object.optString("file_url");
									    //补全下载地址
									    if(file_url.indexOf("http://") == -1 && file_url.indexOf("https://") == -1){
									    	file_url = "http://download.music-api.example/" + file_url; 
									    }
										item.setFile_url(file_url);
										item.setAuthor(object.optString("author"));
										item.setMp3word(object.optString("mp3word"));
										item.setBackground(object.optString("background"));
										//判断是否收藏
										boolean is_collection = false;
										int collect_ = object.optInt("is_collection");
										
										if(collect_ != 0){
											is_collection = true;
										}else{
											is_collection = false;
										}
										item.setCollect(is_collection);
										musicList.add(item);
									}
									
									Toast.makeText(MusicPlayerActivity.this, "正在获取资源，请稍等", Toast.LENGTH_SHORT).show();
									
									//更新界面
									AppApplication.position = 0;
									change(AppApplication.position,false);
									btn_play.setBackgroundResource(R.drawable.bg_musicplayer_playing);
									
									setMusicFragment();
									//dialog消失
									dialog.dismiss();
								} catch (JSONException e) {
									e.printStackTrace();
									Log.v("check", "---合集列表------exception---" + e.getMessage());
									dialog.dismiss();
								}
							}else{
								Toast.makeText(MusicPlayerActivity.this, "网络异常，请重新尝试~", Toast.LENGTH_SHORT).show();
								dialog.dismiss();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
							error.printStackTrace();
							Log.v("check", "----合集列表--------onFailure-----" + error);
							dialog.dismiss();
							Toast.makeText(MusicPlayerActivity.this, "网络异常，请重新尝试~", Toast.LENGTH_SHORT).show();
						}
	       });
		}
		
		public void setMusicFragment(){
			//更新左侧列表
			if(musicList != null){
				// Page 0 is cast to the list fragment. Its adapter gets the same list object, so
				// later changes to musicList show after the next notifyDataSetChanged.
				MusicPlayerLeftListFragment fragment_left = (MusicPlayerLeftListFragment) pagerAdapter.getItem(0);
				MusicPlayerListAdapter left_adapter = fragment_left.getAdapter();
				
				left_adapter.setMusicList(musicList);
				
				left_adapter.notifyDataSetChanged();
				
				//更新右侧歌词
				if(rightLrcFragment != null){
					View view_right = rightLrcFragment.getView();
					TextView tv = (TextView) view_right.findViewById(R.id.tv_frag_musicplayer_lrc);
					tv.setText(musicList.get(AppApplication.position).getMp3word());
				}
			}
			
			//更新中部封面
			MusicPlayerMiddleCoverFragment fragment_middle = (MusicPlayerMiddleCoverFragment) pagerAdapter.getItem(1);
			// Reads the cover page's view directly, which requires the fragment to have created
			// it; the offscreen limit set in onCreate keeps that page alive.
			View view_middle = fragment_middle.getView();
			ImageView iv_middle = (ImageView) view_middle.findViewById(R.id.iv_musicplayer_cover);
			
			// Shows the launcher icon while loading, caches in memory and on disk, and decodes as
			// RGB_565 at two bytes per pixel.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.cacheInMemory(true)
			    .cacheOnDisc(true)
			    .bitmapConfig(Bitmap.Config.RGB_565)
			    .build();
			Log.v("cover", "----------use--------"+cover);
			// Without a cover path, the image view keeps whatever it already showed.
			if(cover != null){
				ImageLoader.getInstance().displayImage(cover, iv_middle, options);
			}
			
			// Sends the update broadcast for the current item after the views are set.
			upDateFragment();
			//开启fm_bg转动
			if(operatingAnim != null){
				iv_fm_bg.startAnimation(operatingAnim);
			}
		}
		
		

		@Override
		public void onPageScrollStateChanged(int index) {
		}

		@Override
		public void onPageScrolled(int index, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			// Keeps the three page indicators in step with the visible page.
			setTab(index);
		}

		private void setTab(int index) {
			// Resets all indicators to short, then marks the selected one long; an index outside
			// 0..2 leaves all of them short.
			resetImgSource();
			switch (index) {
			case 0:
				iv_musicplayer_page1.setImageResource(R.drawable.ic_musicplayer_longpage);
				break;
			case 1:
				iv_musicplayer_page2.setImageResource(R.drawable.ic_musicplayer_longpage);
				break;
			case 2:
				iv_musicplayer_page3.setImageResource(R.drawable.ic_musicplayer_longpage);
				break;
			default:
				break;
			}
		}

		public void resetImgSource() {
			iv_musicplayer_page1.setImageResource(R.drawable.ic_musicplayer_shortpage);
			iv_musicplayer_page2.setImageResource(R.drawable.ic_musicplayer_shortpage);
			iv_musicplayer_page3.setImageResource(R.drawable.ic_musicplayer_shortpage);
		}
		
		//二进制转字符串
		public String byteToString(byte[] responseBody){
			String strRead = null;
			try {
				// Decodes as UTF-8. An UnsupportedEncodingException is only printed and leaves
				// null, which the response handlers check for.
				strRead = new String(responseBody,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return strRead;
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			// Title and album name go out as two separate update broadcasts, each with only its
			// own extra. This class's receiver also reacts to them by showing the playing state.
			if(title_union != null ){
				//刷新标题内容
				intent = new Intent("com.cydatra.interface.UPDATE");
				intent.putExtra("title", title_union);
				sendBroadcast(intent);
				
			}
			if(albumName != null){
				//刷新专辑名内容
				intent = new Intent("com.cydatra.interface.UPDATE");
				intent.putExtra("albumName", albumName);
				sendBroadcast(intent);
			}
			//只有一首或列表为空时禁用切换按钮
			if(musicList != null && musicList.size() <= 1){
				btn_pre.setAlpha((float) 0.4);
				btn_pre.setEnabled(false);
				btn_play.setAlpha(1);
				btn_play.setEnabled(true);
				btn_next.setAlpha((float) 0.4);
				btn_next.setEnabled(false);
				btn_musicplayer_repeatoneOrListLoop.setAlpha((float) 0.4);
				btn_musicplayer_repeatoneOrListLoop.setEnabled(false);
				btn_musicplayer_randomLoop.setAlpha((float) 0.4);
				btn_musicplayer_randomLoop.setEnabled(false);
			}else{
				btn_pre.setAlpha(1);
				btn_pre.setEnabled(true);
				btn_play.setAlpha(1);
				btn_play.setEnabled(true);
				btn_next.setAlpha(1);
				btn_next.setEnabled(true);
				btn_musicplayer_repeatoneOrListLoop.setAlpha(1);
				btn_musicplayer_repeatoneOrListLoop.setEnabled(true);
				btn_musicplayer_randomLoop.setAlpha(1);
				btn_musicplayer_randomLoop.setEnabled(true);
			}
			
		}
		
		
		// 设置时间格式
		public String toTime(int time) {

			// Formats milliseconds as mm:ss: 125000 gives minute 2 and second 5, so 02:05. Minutes
			// are reduced modulo 60 and hour is not printed, so 3725000 also shows 02:05.
			int minute = time / 1000 / 60;
			int hour = minute / 60;
			int second = time / 1000 % 60;
			minute %= 60;
		    return String.format("%02d:%02d", minute, second);
		}
		
	    //获取当前系统时间（仅时分秒）
	    private static long time_now;
	    /**
	     * Returns the current wall-clock time rounded down to the whole second by formatting and
	     * re-parsing it: 12:00:00.750 becomes 12:00:00.000. If parsing fails, it returns the
	     * previous static time_now, which is 0 before the first success.
	     */
	    public long getSystemNowTime(){

	        //HH 24小时 、hh 12小时
	        DateFormat df = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
	        Calendar c = Calendar.getInstance();
	        
	        try { 
	             time_now = df.parse(df.format(c.getTime())).getTime(); 
	        } catch (Exception e) { 
	            e.printStackTrace(); 
	        } 
	        return time_now;
	    } 
	    
	    //发送ui更新广播
		public void upDateFragment(){
			// Broadcasts the current item's title, file URL, image, lyrics and collection flag.
			// ftitle is the shared albumName when that is set, not the item's own ftitle. A null
			// or empty list shows a toast instead.
			if(musicList != null && musicList.size() != 0){
				Intent intent = new Intent("com.cydatra.interface.UPDATE");
				intent.putExtra("title", musicList.get(AppApplication.position).getTitle());
				if(albumName != null){
					intent.putExtra("ftitle", albumName);
				}
				Log.v("check11", "---------send title------------------"+musicList.get(AppApplication.position).getTitle());
				intent.putExtra("file_url", musicList.get(AppApplication.position).getFile_url());
				intent.putExtra("file_img", musicList.get(AppApplication.position).getFile_img());
				intent.putExtra("mp3word", musicList.get(AppApplication.position).getMp3word());
				intent.putExtra("is_collection", musicList.get(AppApplication.position).isCollect());
				sendBroadcast(intent);
			}else{
				Toast.makeText(MusicPlayerActivity.this, "资源异常", Toast.LENGTH_SHORT).show();
			}
			
		}
}
