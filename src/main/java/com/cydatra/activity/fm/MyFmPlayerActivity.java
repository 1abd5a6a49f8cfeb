/*
 * Runs a radio-style player screen that has no media player of its own. Every play, pause, stop,
 * seek and track change is sent to FMServiceBroadCast with startService, and the screen is redrawn
 * from the broadcasts that come back. onCreate first restores the last list, cover and station
 * name from an ACache store. The integer "TAG" extra then either fetches a station's playlist over
 * HTTP or builds a one-item list from a single path. AppApplication.position_fm is the shared
 * index into fmList, and both must agree before any item is read.
 */
package com.cydatra.activity.fm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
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
import com.cydatra.activity.MainActivity;
import com.cydatra.bean.fm.MyFmBean;
import com.cydatra.bean.homepage.secpage.MusicPlayerListViewItem;
import com.cydatra.common.ACache;
import com.cydatra.common.Constants;
import com.cydatra.common.FontManager;
import com.cydatra.common.Utils;
import com.cydatra.service.fm.FMServiceBroadCast;
import com.cydatra.widget.SmallDialog;
import com.cydatra.widget.SphereImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * FM播放页面：播放、暂停、下一首、上一首及收藏
 */
public class MyFmPlayerActivity extends FragmentActivity implements View.OnClickListener {

	private boolean musicHasReady = false;
	private boolean isStart = false;
	private boolean isStop = false;
	/**
	 * init() runs on every onStart, so this flag keeps the receiver from being registered again
	 * each time the screen comes back to the foreground.
	 */
	private boolean receiverRegistered = false;	//fmReceiver只注册一次，onDestroy里注销
	private TextView tv_duration, tv_current, tv_fm_player_title, tv_fm_player_ftitle;  // 音频总时长\当前时长\标题\主标题（例如：电台）
	private SeekBar sb_fmplayer;
	private Handler handler = null;

	/**
	 * Static, so it keeps the "TAG" extra of the latest launch across instances; change() reads it
	 * to decide whether to force the generic cover and label.
	 */
	private static int TAG = 0;	//判断从我的电台列表以及主页电台列表进来
	/**
	 * Points at the newest instance, set in onCreate, so other screens can reach this one.
	 */
	public static Activity instance;

	private Handler fHandler = null;
	private Handler rHandler = null;
	/**
	 * Index into the parcelable "fmList" extra for the MP3_FROM_MY_FM launch; -1 when that extra
	 * is absent.
	 */
	private static int position2;
	private static int saveProgress;

	/**
	 * The play button toggles FLAG between these two values: in STATE_PLAY a tap calls pause(), in
	 * STATE_PAUSE a tap calls play().
	 */
	private static final int STATE_PLAY = 1;
	private static final int STATE_PAUSE = 2;

	/**
	 * Station id taken from the launch Intent and posted to the playlist request.
	 */
	private static String id;
	/**
	 * Handed whole to the service on every change(); AppApplication.position_fm indexes into it,
	 * so it must hold at least position_fm + 1 items whenever an item is read.
	 */
	public ArrayList<MusicPlayerListViewItem> fmList;
	private static int index;
	private static int index_next;

	/**
	 * Both values are in milliseconds, as toTime() expects, and feed the seek bar directly, so the
	 * bar's max and progress share one unit.
	 */
	private int currentPosition;
	private int duration;

	private ImageView iv_fm_bg, btn_fmplayer_dismiss, btn_fmplayer_list;
	private Button btn_favor, btn_play, btn_next;

	private SmallDialog dialog;
	/**
	 * Starts as STATE_PLAY, matching the "playing" background that onCreate sets, so the first tap
	 * on the play button pauses.
	 */
	private int FLAG = STATE_PLAY;

	/**
	 * Updates the screen from the service's broadcasts; onReceive runs on the main thread, so it
	 * may touch views directly.
	 */
	protected BroadcastReceiver fmReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, android.content.Intent intent) {
			String action = intent.getAction();
			// The loading dialog is shown on every time tick and dismissed in the same call once
			// the reported time is non-zero, so it stays up only while the service reports 0 ms.
			if (action.equals("com.cydatra.FM.CURRENTTIME")) {
				dialog.setContent("加载...");
				dialog.show();

				currentPosition = intent.getExtras().getInt("currentTime");
				tv_current.setText(toTime(currentPosition));
				sb_fmplayer.setProgress(currentPosition);
				if (currentPosition != 0 && !tv_current.getText().toString().equals("--:--")) {
					dialog.dismiss();
				}
			} else if (action.equals("com.cydatra.FM.DURATION")) {
				// Copied into AppApplication so other code can read it, and set as the seek bar
				// max so progress values line up with the service's time.
				duration = intent.getExtras().getInt("duration");
				AppApplication.duration=duration;
				tv_duration.setText(toTime(duration));
				sb_fmplayer.setMax(duration);
			} else if (action.equals("com.cydatra.FM.UPDATE")) {
				// -1 means the extra was absent; the shared index is then not overwritten.
				int tempPosition = intent.getIntExtra("position", -1);
				if (tempPosition != -1) {
					AppApplication.position_fm = tempPosition;
				}
				change(tempPosition);
			}  else if (action.equals("com.cydatra.FAVOR.NEXT.FM")) {
				btn_favor.setEnabled(true);
				btn_favor.setAlpha(1f);
				btn_next.setEnabled(true);
				btn_next.setAlpha(1f);
			}
		}
	};

	/**
	 * Disk cache named "fmList" that stores the list, cover and name under keys of the same names;
	 * filled by the dismiss button and cleared by the single-track launches.
	 */
	private ACache mCache=null;
	/**
	 * Static copies of what was read from and written to the cache, so they outlive this instance.
	 */
	public static String cover_cache,name_cache;
	public static String cover,name;
	public static ArrayList<MusicPlayerListViewItem> myFmList_cache;
	/**
	 * Loaded from R.anim.tip with a linear interpolator for a constant speed; started on the cover
	 * while playing and cleared on pause or stop.
	 */
	private Animation operatingAnim;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm_home_player);

		// Applies the app font to every view under the root layout; skipped if the layout has no
		// such root.
		ViewGroup root = (ViewGroup) findViewById(R.id.LinearLayout1);
		if (root != null) {
			FontManager.changeFonts(root);
		}

		instance = this;

		// One dialog instance is reused for loading, collecting and cancelling, with only its text
		// changed.
		dialog = new SmallDialog(this, "");
		dialog.setCanceledOnTouchOutside(false);

		iv_fm_bg = (ImageView) findViewById(R.id.iv_fm_bg);
		tv_fm_player_title = (TextView) findViewById(R.id.tv_fm_player_title);
		tv_fm_player_ftitle = (TextView) findViewById(R.id.tv_fm_player_ftitle);
		tv_duration = (TextView) findViewById(R.id.tv_duration);
		tv_current = (TextView) findViewById(R.id.tv_current);
		sb_fmplayer = (SeekBar) findViewById(R.id.sb_musicplayer);
		btn_fmplayer_dismiss = (ImageView) findViewById(R.id.btn_fmplayer_dismiss);
		btn_fmplayer_list = (ImageView) findViewById(R.id.btn_fmplayer_list);
		btn_favor = (Button) findViewById(R.id.btn_fmplayer_favor);
		btn_play = (Button) findViewById(R.id.btn_fmplayer_playing);
		btn_next = (Button) findViewById(R.id.btn_fmplayer_next);

		btn_fmplayer_dismiss.setOnClickListener(this);
		btn_fmplayer_list.setOnClickListener(this);
		btn_favor.setOnClickListener(this);
		btn_play.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		// Favourite and next start disabled and dimmed; onResume or the FAVOR.NEXT.FM broadcast
		// enables them once a list exists.
		btn_favor.setEnabled(false);
		btn_favor.setAlpha(0.4f);
		btn_next.setEnabled(false);
		btn_next.setAlpha(0.4f);


		// Touching the bar pauses, each user-made move is sent as a seek, and lifting the finger
		// calls play(), so a drag always ends in the playing state, even if playback was paused
		// before.
		sb_fmplayer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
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
				// setProgress calls from the receiver arrive with fromUser false and are ignored,
				// so position updates from the service are not echoed back as seeks.
				if (fromUser) {
					seekbar_change(progress);
				}
			}
		});

		btn_favor.setBackgroundResource(R.drawable.bg_fmplayer_faveor_normal);

		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);

		// Default round-cornered art is shown first; setCoverAndTitle() replaces it when a cover
		// URL is known.
		iv_fm_bg.setImageBitmap(SphereImageView.makeRoundCorner(BitmapFactory.decodeResource(getResources(),R.drawable.ic_fm_player_albumcover)));

		// 读取缓存的播放列表、封面和电台名
		mCache=ACache.get(this,"fmList");
		// The cast is unchecked; the cache only ever receives this list type from the dismiss
		// button.
		myFmList_cache = (ArrayList<MusicPlayerListViewItem>)mCache.getAsObject("fmList");
		cover_cache= mCache.getAsString("cover");
		if(cover_cache!=null){
			cover=cover_cache;
			// Shows the cached cover right away, before any launch branch below may replace it.
			setCoverAndTitle();
		}
		name_cache= mCache.getAsString("name");
		if(name_cache!=null){
			name=name_cache;
		}
		if(myFmList_cache==null){
			Log.v("current","---------myFmList_cache==null------------");
			fmList=new ArrayList<MusicPlayerListViewItem>();
			Toast.makeText(this,"列表为空",Toast.LENGTH_SHORT).show();

		}else{
			fmList=myFmList_cache;
			Log.v("current","---------fmList=myFmList_cache------------");
			Log.v("current","---------AppApplication.position_fm------------"+AppApplication.position_fm);
			// Reads position and duration straight from static getters on the service class, so
			// the bar is right before the first broadcast arrives. A value of 0 is taken as "not
			// ready" and only a toast is shown.
			int getCurrent=FMServiceBroadCast.getCurrentTime();
			if(getCurrent!=0){
				Log.v("current","---------getCurrent!=0------------");
				sb_fmplayer.setProgress(getCurrent);
				Log.v("current","-----getProgress----------"+sb_fmplayer.getProgress());
			}else{
				Log.v("current","---------getCurrent==0------------");
				Toast.makeText(this,"请稍等",Toast.LENGTH_SHORT).show();
			}

			int getDuration=FMServiceBroadCast.getDuration();
			Log.v("getDuration","--------getDuration---------"+getDuration);
			if(getDuration!=0){
				sb_fmplayer.setMax(getDuration);
				tv_duration.setText(toTime(getDuration));
			}else{
				Toast.makeText(this,"请稍等",Toast.LENGTH_SHORT).show();
			}
			// A restored list is shown with the "playing" background, in step with FLAG's initial
			// STATE_PLAY.
			btn_play.setBackgroundResource(R.drawable.bg_musicplayer_playing);
			if(fmList!=null&&fmList.size()!=0){
				// AppApplication.position_fm must still index into the restored list; it is
				// whatever index was current when the list was cached.
				String title= fmList.get(AppApplication.position_fm).getTitle();
				if(title!=null){
					tv_fm_player_title.setText(title);
				}
				if(name!=null&&!name.equals("")){
					tv_fm_player_ftitle.setText("《" + name + "》");
				}else{
					tv_fm_player_ftitle.setText("《" + "我的电台" + "》");
				}
			}
		}
		this.intent = getIntent();
		if (intent != null) {
			// The "TAG" extra picks the launch path; -1 (no extra) keeps only what the cache
			// restored above.
			TAG = intent.getIntExtra("TAG", -1);
			if (TAG != -1) {
				// Station launches empty the restored list and refill it asynchronously, so fmList
				// stays empty until the request returns.
				if (TAG == Constants.MP3_FROM_HOMEPAGER_FRAGMENT_FM) {   //从主页电台列表中点击进来
					if(fmList!=null){
						fmList.clear();
					}
					id = intent.getStringExtra("id");
					cover = intent.getStringExtra("cover");
					name = intent.getStringExtra("name");
					Log.v("playerfm","---homefragment id----"+id);
					setCoverAndTitle();
					if (id != null) {
						getHotSortListViewAsyncHttpClientPost(id);
					} else {
						Toast.makeText(this, "网络不给力，稍后再加载", Toast.LENGTH_SHORT).show();
					}
				} else if (TAG == Constants.MP3_FROM_FM_FRAGMENT_FM) {  //从电台列表点击进来
					if(fmList!=null){
						fmList.clear();
					}
					id = intent.getStringExtra("id");
					cover = intent.getStringExtra("cover");
					name = intent.getStringExtra("name");

					Log.v("playerfm","---fmfragment id----"+id);
					setCoverAndTitle();

					if (id != null) {
						getHotSortListViewAsyncHttpClientPost(id);
					} else {
						Toast.makeText(this, "网络不给力，稍后再加载", Toast.LENGTH_SHORT).show();
					}
				} else if (TAG == Constants.MP3_FROM_MY_FM) { //点击我的电台列表中的记录
					// A recording launch resets the index to 0 and drops both the in-memory list
					// and the disk cache, because the list is replaced by one item.
					AppApplication.position_fm = 0;
					if(fmList!=null) {
						fmList.clear();
					}
					if(myFmList_cache!=null){
						myFmList_cache.clear();
					}
					mCache.clear();

					position2 = intent.getIntExtra("position", -1);
					if (position2 != -1) {
						// Only the chosen MyFmBean's local path and title are used; the other
						// entries of the parcelable list are ignored.
						mp3_path = ((MyFmBean) intent.getParcelableArrayListExtra("fmList").get(position2)).getLocal_path();
						mp3_title = ((MyFmBean) intent.getParcelableArrayListExtra("fmList").get(position2)).getTitle();
					}
					if(!((mp3_path.indexOf("http://")!=-1)||(mp3_path.indexOf("https://")!=-1)||(mp3_path.indexOf(Constants.buding)!=-1))){
						mp3_path="http://media.example/" + mp3_path;
					}
					if (mp3_title != null) {
						tv_fm_player_title.setText(mp3_title);
					}
					Log.v("item","--get------mp3_path-------------"+mp3_path);
					Log.v("item","--get------mp3_title-------------"+mp3_title);
					Log.v("item","--get------position-------------"+AppApplication.position_fm);
					MusicPlayerListViewItem bean = new MusicPlayerListViewItem();
					bean.setFile_url(mp3_path);
					bean.setTitle(mp3_title);
					fmList.add(bean);
					Log.v("item","--get------fmList-------------"+fmList.size());
					Toast.makeText(this, "正在获取资源，请稍等", Toast.LENGTH_SHORT).show();
					// Unlike the start in change(), this one also carries "record" set to 1 along
					// with the one-item list and index 0.
					Intent intent = new Intent(this, FMServiceBroadCast.class);
					intent.putParcelableArrayListExtra("fmList",fmList);
					intent.putExtra("position", AppApplication.position_fm);
					intent.putExtra("record", 1);
					startService(intent);


					btn_play.setBackgroundResource(R.drawable.bg_musicplayer_playing);
					if (operatingAnim != null) {
						iv_fm_bg.startAnimation(operatingAnim);
					}
					iv_fm_bg.setImageResource(R.drawable.ic_fm_player_albumcover);
					tv_fm_player_ftitle.setText("《" + "我的电台" + "》");
				}  else if (TAG == Constants.MP3_FROM_RECORDER_EDIT_FM) {   //直接传入单条音频地址和标题
					AppApplication.position_fm = 0;
					if(fmList!=null) {
						fmList.clear();
					}
					if(myFmList_cache!=null){
						myFmList_cache.clear();
					}
					mCache.clear();
					mp3_path=intent.getStringExtra("file_url");
					if(!((mp3_path.indexOf("http://")!=-1)||(mp3_path.indexOf("https://")!=-1)||(mp3_path.indexOf(Constants.buding)!=-1))){
						mp3_path="http://media.example/" + mp3_path;
					}
					mp3_title=intent.getStringExtra("title");
					if (mp3_title != null) {
						tv_fm_player_title.setText(mp3_title);
					}

					MusicPlayerListViewItem bean = new MusicPlayerListViewItem();
					bean.setFile_url(mp3_path);
					bean.setTitle(mp3_title);
					fmList.add(bean);

					Toast.makeText(this, "正在获取资源，请稍等", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(this, FMServiceBroadCast.class);
					intent.putParcelableArrayListExtra("fmList",fmList);
					intent.putExtra("position", AppApplication.position_fm);
					intent.putExtra("record", 1);
					startService(intent);


					btn_play.setBackgroundResource(R.drawable.bg_musicplayer_playing);
					if (operatingAnim != null) {
						iv_fm_bg.startAnimation(operatingAnim);
					}
					iv_fm_bg.setImageResource(R.drawable.ic_fm_player_albumcover);
					tv_fm_player_ftitle.setText("《" + "我的电台" + "》");
				} else if (TAG == 6) {  //从Banner点击进来效果
					if(fmList!=null){
						fmList.clear();
					}
					id = intent.getStringExtra("id");
					cover = intent.getStringExtra("cover");
					name = intent.getStringExtra("name");

					setCoverAndTitle();

					if (id != null) {
						getHotSortListViewAsyncHttpClientPost(id);
					} else {
						Toast.makeText(this, "网络不给力，稍后再加载", Toast.LENGTH_SHORT).show();
					}
					Log.v("banner", "--------get fm id----------------" + id);
				}
			}
		}
	}

	//设置fm标题和封面
	public void setCoverAndTitle(){
		if(cover!=null&&!cover.equals("")){
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_launcher)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.showImageOnFail(R.drawable.ic_fm_player_albumcover)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			ImageLoader.getInstance().displayImage(cover,iv_fm_bg,options);
			Log.v("pic","-------yes--------");
			Log.v("pic","-------cover--------"+cover);
		}else{
			iv_fm_bg.setImageResource(R.drawable.ic_fm_player_albumcover);
		}
		if(name!=null&&!name.equals("")){
			tv_fm_player_ftitle.setText("《" + name + "》");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		init();
	}

	/**
	 * Switches to the given track by sending the whole list plus index to the service. position
	 * must be a valid index into fmList. The favourite button is then synced from the item's
	 * isCollect flag, and its tag is what onClick reads to choose between collect and cancel.
	 */
	private void change(int position) {
		AppApplication.position_fm = position;
		// Resets the bar at once, so the old track's progress is not shown until the first time
		// broadcast arrives.
		sb_fmplayer.setProgress(0);
		tv_fm_player_title.setText(fmList.get(position).getTitle());
		// Recording launches have no cover or station, so the generic art and the "我的电台" label are
		// forced.
		if (TAG != -1&&(TAG == Constants.MP3_FROM_MY_FM||TAG==Constants.MP3_FROM_RECORDER_EDIT_FM)) {  //从我的电台列表进来
			iv_fm_bg.setImageResource(R.drawable.ic_fm_player_albumcover);
			tv_fm_player_ftitle.setText("《" + "我的电台" + "》");
		}else if(name!=null&&!name.equals("")) {  //不是从我的电台列表进来
			tv_fm_player_ftitle.setText("《" + name + "》");
		}
		if(operatingAnim!=null){
			iv_fm_bg.startAnimation(operatingAnim);
		}
		Intent intent = new Intent(this, FMServiceBroadCast.class);
		intent.putParcelableArrayListExtra("fmList", fmList);
		intent.putExtra("position", AppApplication.position_fm);
		startService(intent);

		if(fmList!=null&&fmList.size()!=0){
			if(fmList.get(AppApplication.position_fm).isCollect()){
				btn_favor.setBackgroundResource(R.drawable.bg_fmplayer_faveor_press);
				btn_favor.setTag("collect");
			}else{
				btn_favor.setBackgroundResource(R.drawable.bg_fmplayer_faveor_normal);
				btn_favor.setTag(null);
			}
		}

	}

    /**
     * Announces the playing state and current cover to other screens, then registers the receiver
     * if it is not yet registered. A null cover is sent as a broadcast without the extra.
     */
    private void init() {
	Intent intent = new Intent("com.cydatra.fmplayer.ISPLAYING");
	sendBroadcast(intent);
	Log.v("stop", "-------fmservice start----");
	Intent intent2 = new Intent("com.cydatra.home.FMCover");
	if(cover!=null){
		intent2.putExtra("cover",cover);
	}
	sendBroadcast(intent2);

	IntentFilter filter = new IntentFilter();
	filter.addAction("com.cydatra.FM.CURRENTTIME");
	filter.addAction("com.cydatra.FM.DURATION");
	filter.addAction("com.cydatra.FM.UPDATE");
	filter.addAction("com.cydatra.FAVOR.NEXT.FM");
	// The filter is built on every call but only used on the first, because of this flag.
	if (!receiverRegistered) {
		registerReceiver(fmReceiver, filter);
		receiverRegistered = true;
	}
    }

	/**
	 * FLAG is set first so the next tap on the play button pauses; the ISPLAYING broadcast tells
	 * other screens playback resumed.
	 */
	private void play() {
		FLAG = STATE_PLAY;
		btn_play.setBackgroundResource(R.drawable.bg_musicplayer_playing);
		if (operatingAnim != null) {
			iv_fm_bg.startAnimation(operatingAnim);
		}
		Intent intent = new Intent(this, FMServiceBroadCast.class);
		intent.putExtra("STATE", Constants.FM_PLAY);
		startService(intent);

		Intent intent2 = new Intent("com.cydatra.fmplayer.ISPLAYING");
		sendBroadcast(intent2);
	}

	/**
	 * Mirrors play(): the button shows "paused", the cover stops spinning, others hear ISPAUSE,
	 * and the service receives FM_PAUSE.
	 */
	private void pause() {
		FLAG = STATE_PAUSE;
		btn_play.setBackgroundResource(R.drawable.bg_musicplayer_pauseing);
		if (operatingAnim != null) {
			iv_fm_bg.clearAnimation();
		}
		Intent intent2 = new Intent("com.cydatra.fmplayer.ISPAUSE");
		sendBroadcast(intent2);

		Intent intent = new Intent(this, FMServiceBroadCast.class);
		intent.putExtra("STATE", Constants.FM_PAUSE);
		startService(intent);
	}

	/**
	 * Steps back one track and wraps from the first to the last: with 4 tracks, index 0 becomes 3
	 * with a "first track" toast, and 2 becomes 1.
	 */
	public void latestOne() {
		if (AppApplication.position_fm == 0) {
			AppApplication.position_fm = fmList.size() - 1;
			Toast.makeText(this, "已经到第一首", Toast.LENGTH_SHORT).show();
		} else if (AppApplication.position_fm > 0) {
			AppApplication.position_fm = AppApplication.position_fm - 1;
		}
		// stop() clears the animation and halts the service before change() starts the new index;
		// init() sends the status broadcasts again without registering twice.
		stop();
		init();
		change(AppApplication.position_fm);
	}

	/**
	 * With one track the index stays 0, the service is told "length" = 1, and the same track is
	 * stopped and played again. Otherwise the index advances and wraps: with 3 tracks, 0 becomes 1
	 * and 2 goes back to 0 with a toast.
	 */
	public void nextOne() {
		if (fmList.size() == 1) {
			AppApplication.position_fm = 0;
			Intent intent = new Intent(this, FMServiceBroadCast.class);
			intent.putExtra("length", 1);
			startService(intent);
			stop();
			play();
		} else {
			if (AppApplication.position_fm == (fmList.size() - 1)) {
				Toast.makeText(this, "已经到最后一首了", Toast.LENGTH_SHORT).show();
				AppApplication.position_fm = 0;  //又回到首首
			} else if (AppApplication.position_fm < (fmList.size() - 1)) {
				AppApplication.position_fm++;
			}
            Log.e("collection", "---------next id------"+fmList.get(AppApplication.position_fm).getArticle_id());
            Log.e("collection", "---------AppApplication.position_fm------"+AppApplication.position_fm);
			stop();
			init();
			change(AppApplication.position_fm);

			Log.e("playerfm", "---------title------"+fmList.get(AppApplication.position_fm).getTitle());
			Log.e("playerfm", "--------file_url------"+fmList.get(AppApplication.position_fm).getFile_url());

		}
	}


	@Override
	protected void onResume() {
		super.onResume();

		if(fmList!=null&&fmList.size()==1){
			btn_favor.setEnabled(true);
			btn_favor.setAlpha(1f);
			btn_next.setEnabled(false);
			btn_next.setAlpha(0.4f);
		}else if(fmList!=null&&fmList.size()!=0){
            btn_favor.setEnabled(true);
            btn_favor.setAlpha(1f);
            btn_next.setEnabled(true);
            btn_next.setAlpha(1f);
        }

		// Same favourite sync as in change(), so the button matches the current item after
		// returning from other screens.
		if(fmList!=null&&fmList.size()!=0){
			if(fmList.get(AppApplication.position_fm).isCollect()){
				btn_favor.setBackgroundResource(R.drawable.bg_fmplayer_faveor_press);
				btn_favor.setTag("collect");
			}else{
				btn_favor.setBackgroundResource(R.drawable.bg_fmplayer_faveor_normal);
				btn_favor.setTag(null);
			}
		}

	}

	/**
	 * Stops the spin and tells the service FM_STOP; callers then start the next track through
	 * change() or play().
	 */
	private void stop() {
		if (operatingAnim != null) {
			iv_fm_bg.clearAnimation();
		}

		Intent intent = new Intent(this, FMServiceBroadCast.class);
		intent.putExtra("STATE", Constants.FM_STOP);
		startService(intent);
	}

	@Override
	protected void onDestroy() {
		if(fmReceiver!=null) {
			unregisterReceiver(fmReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Sends the raw bar value, which shares the millisecond unit of the duration used as the bar's
	 * max.
	 */
	private void seekbar_change(int progress) {
		Intent intent = new Intent(this, FMServiceBroadCast.class);
		intent.putExtra("STATE", Constants.FM_PROGRESS_CHANGE);
		intent.putExtra("progress", progress);
		startService(intent);
	}


	/**
	 * The launch Intent kept from onCreate; the local Intent variables in the branches and methods
	 * hide it.
	 */
	private Intent intent;
	/**
	 * Static, so the last single-track path and title outlive the activity.
	 */
	public static String mp3_path;
	public static String mp3_title;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_fmplayer_dismiss:
			// Closes MyFmRecorderActivity too if it is open. The cache writes after finish() still
			// run, because finish() only schedules the close.
			if (MyFmRecorderActivity.instance != null) {
				MyFmRecorderActivity.instance.finish();
			}
			finish();
			overridePendingTransition(0, R.anim.dialog_exit);
			// 缓存当前播放列表、封面和电台名
			if (fmList != null) {
				mCache.put("fmList",fmList);
			}
			if (cover!= null) {
				mCache.put("cover",cover);
			}
			if (name!= null) {
				mCache.put("name",name);
			}
			break;

		// Opens MainActivity with "current" and "FLAG" both set to 2; playback is left running.
		case R.id.btn_fmplayer_list:
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("current", 2);
			intent.putExtra("FLAG", 2);
			startActivity(intent);
			break;

		case R.id.btn_fmplayer_favor:
			if(fmList!=null){
				if(!Utils.isLogin(MyFmPlayerActivity.this)){
					Toast.makeText(MyFmPlayerActivity.this, "请先登录哦~", Toast.LENGTH_SHORT).show();
				}else{
					//获取在fm列表中的Fm对象实体
					String ids=fmList.get(AppApplication.position_fm).getArticle_id();
					Log.v("collection","------------fm AppApplication.position_fm--------"+AppApplication.position_fm);
					Log.v("collection","------------fm id--------"+ids);
					if(ids==null){	//我的电台里的录音没有id，不能收藏
						break;
					}
					// This local String hides the static int TAG. A null tag means not collected,
					// so the tap collects; any other tag ("collect" from the sync, "TRUE" after
					// collecting) cancels.
					String TAG=(String)btn_favor.getTag();
					if(TAG==null){
						collectUnion(btn_favor,ids);
					}else {
						cancelCollect(btn_favor,ids);
					}
				}
			}
			break;

		case R.id.btn_fmplayer_playing:
			// A FLAG value other than the two states does nothing.
			switch (FLAG) {
				case STATE_PLAY:
					pause();
					Log.v("state", "---------pause------------");
					break;
				case STATE_PAUSE:
					play();
					Log.v("state", "---------play------------");
					break;
			}

			break;

		case R.id.btn_fmplayer_next:
			nextOne();
			break;
		}
	}

	//FMList请求解析
	public void getHotSortListViewAsyncHttpClientPost(String id) {
		dialog.setContent("加载...");
		dialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		String url="http://www.api.example/index.php?&app=api&mod=FM&act=getSourceList";  //请求URL
		RequestParams params = new RequestParams();
		params.put("id",id);
		if(Utils.isLogin(this)){
			params.put("uid",Utils.getUid(this));
		}
		Log.v("collection1", "---------hotfm--id----------" + id);
		Log.v("collection1", "---------url----------" + url+"&id="+id+"&uid="+Utils.getUid(this));
		Log.v("collection1", "--------uid---------" + Utils.getUid(this));
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] responseBody) {
                // Any status the library passes to onSuccess other than 200 is handled like a
                // network failure below.
                String response = byteToString(responseBody);
                if(statusCode == 200){
                    Log.v("collection1", "----------->response<----------" + response);
                    try {
						// The body is parsed twice, once for this emptiness check and once for
						// reading; a body that is not a JSON array throws and lands in the catch.
						if(response==null||response.equals("null")||new JSONArray(response).length()==0){
							Toast.makeText(MyFmPlayerActivity.this,"暂无播放资源",Toast.LENGTH_SHORT).show();
							dialog.dismiss();
							return;
						}
						// 解析数据源数据
                        JSONArray resultJson = new JSONArray(response);
						for (int i = 0; i < resultJson.length(); i++) {// 把json数组中的数据解析到对应的javabean中
							JSONObject json = resultJson.getJSONObject(i);
							MusicPlayerListViewItem bean = new MusicPlayerListViewItem();
							// Only the http and https schemes are checked here, so a file_url
							// without either gets the media host prefix.
							String url = json.optString("file_url");
							if (!((url.indexOf("http://") != -1) || (url.indexOf("https://") != -1))) {
								url = "http://media.example/" + url;
							}
							bean.setArticle_id(json.optString("article_id"));
							bean.setFile_url(url);
							bean.setTitle(json.optString("title"));
							bean.setFtitle(json.optString("ftitle"));
							bean.setMp3word(json.optString("mp3word"));

                            // A missing is_collection counts as 0; any non-zero value marks the
                            // item as collected, e.g. 1 gives true.
                            int is_collection=json.optInt("is_collection",0);
                            bean.setCollect(is_collection==0?false:true);
							fmList.add(bean);
						}
						Log.v("playerfm","---------fmlist.size------"+fmList.size());
						// get(0) is reached only after the emptiness check above, so the list has
						// at least one item.
						Log.v("playerfm","---------getTitle------"+fmList.get(0).getTitle());
                        Log.v("playerfm", "---------File_url------" + fmList.get(0).getFile_url());
                        Toast.makeText(MyFmPlayerActivity.this, "正在获取资源，请稍等", Toast.LENGTH_SHORT).show();

                        // Always starts at the first track of a freshly loaded station, whatever
                        // index was current before.
                        AppApplication.position_fm=0;
                        change(AppApplication.position_fm);
                        btn_play.setBackgroundResource(R.drawable.bg_musicplayer_playing);
						dialog.dismiss();

					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("playerfm","---------e------"+e.getMessage());
						dialog.dismiss();
					}
                }else {
                    Toast.makeText(MyFmPlayerActivity.this, "网络异常，请耐心等候哟~", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
			}

			// The dialog is dismissed on failure too, so it never stays up after a request ends.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Log.v("playerfm","------------onFailure-----"+error);
				Toast.makeText(MyFmPlayerActivity.this, "网络异常，请耐心等候哟~", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});

	}

	//	毫秒转化为时间格式
	public String toTime(int time) {
		int i = time / 1000;
		int minute = i / 60;
		int hour = minute / 60;
		int second = i % 60;
		minute %= 60;
		return String.format("%02d:%02d", minute, second);
	}


	//字节转换为字符串
	public String byteToString(byte[] responseBody) {
		String strRead = null;
		try {
			strRead = new String(responseBody, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return strRead;
	}

	/**
	 * 收藏
	 */

	private void collectUnion(final Button favor,String ids) {
		String URL = null;
		if (ids != null) {
			URL = "https://www.api.example/index.php?app=api&mod=Source&act=setCollection"+ Utils.getTokenString(this) + "&ids=" + ids;  //添加uid和token
			URL =  URL+"&uid="+Utils.getUid(this);
		}
		dialog.setContent("收藏中...");
		dialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(URL, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				Toast.makeText(MyFmPlayerActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// The reply is decoded with the platform default charset, unlike
					// byteToString(), which forces UTF-8.
					JSONObject json =new JSONObject(new String(responseBody));
					int code=json.optInt("code");
					String message=json.optString("message");
					if(code==1){
						favor.setBackgroundResource(R.drawable.bg_fmplayer_faveor_press);
						favor.setTag("TRUE");
					}
					Toast.makeText(MyFmPlayerActivity.this, message, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MyFmPlayerActivity.this, "数据解析错误", Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
			}
		});
	}




	/**
	 * 取消收藏
	 */

	private void cancelCollect(final Button favor,String ids) {
		String URL = null;
		if (ids != null) {
			URL = "https://www.api.example/index.php?app=api&mod=Source&act=unCollection"+Utils.getTokenString(this);
			URL = URL+"&uid="+Utils.getUid(this)+"&ids=" + ids;
		}
		dialog.setContent("取消中...");
		dialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(URL, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				dialog.dismiss();
				Toast.makeText(MyFmPlayerActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject json =new JSONObject(new String(responseBody));
					int code=json.optInt("code");
					String message=json.optString("message");
					if(code==1){
						// Clearing the tag is what switches onClick back to collectUnion() on the
						// next tap.
						favor.setBackgroundResource(R.drawable.bg_fmplayer_faveor_normal);
						favor.setTag(null);
					}
					Toast.makeText(MyFmPlayerActivity.this, message, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MyFmPlayerActivity.this, "数据解析错误", Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
			}
		});
	}


}
