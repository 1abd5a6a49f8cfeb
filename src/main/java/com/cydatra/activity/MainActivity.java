/*
 * Hosts a four-tab home screen on a ViewPager and a bottom mini player that shows and controls
 * whichever background list is active, online music or radio. One static string state code records
 * which list is in the background and whether it plays or is paused. onCreate restores that code
 * from a disk cache, and onStop writes it back. onClick, the broadcast receiver, onFling and
 * onResume all read or update it. The first mini-player tap starts the matching service with the
 * cached list, and later taps send pause or play broadcasts. Player broadcasts keep the icon, the
 * spin animation and FLAG_LITTLE_PLAYER in step, while tab clicks and page swipes both go through
 * setTab so the highlighted tab follows the visible page.
 */
package com.cydatra.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.cydatra.R;
import com.cydatra.activity.fm.MyFmPlayerActivity;
import com.cydatra.activity.musicplayer.MusicPlayerActivity;
import com.cydatra.activity.shop.MyShopActivity;
import com.cydatra.adapter.MainPagerAdapter;
import com.cydatra.bean.homepage.secpage.MusicPlayerListViewItem;
import com.cydatra.common.ACache;
import com.cydatra.common.FontManager;
import com.cydatra.common.Utils;
import com.cydatra.service.fm.FMServiceBroadCast;
import com.cydatra.service.music.MusicServiceBroadCast;

import java.util.ArrayList;

/**
 * The deprecation suppression covers the single-argument GestureDetector constructor used in
 * onCreate. The activity is its own listener for tab clicks, page changes, and touches and
 * gestures on the player bar.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener,
		View.OnTouchListener, GestureDetector.OnGestureListener {
	private LinearLayout layout_home;
	private LinearLayout layout_resource;
	private LinearLayout layout_fm;
	private LinearLayout layout_mycenter;
	private FrameLayout layout_actionbar_buttom_player;
	private ImageButton btn_little_player;
	private ImageButton iv_mycenter_actionbar_shop;
	public ImageView iv_home_actionbar_buttom_home;
	public ImageView iv_home_actionbar_buttom_resource;
	public ImageView iv_home_actionbar_buttom_fm;
	public ImageView iv_home_actionbar_buttom_mycenter;
	public ImageView iv_little_player;

	public static ArrayList<MusicPlayerListViewItem> musicList;
	public static ArrayList<MusicPlayerListViewItem> fmList;
	/**
	 * Static, so it outlives a single activity instance. onCreate fills it from the music or radio
	 * cache, chosen by the state code. It stays null when the state is none, is unknown, or the
	 * cache has no entry.
	 */
	public static ArrayList<MusicPlayerListViewItem> backGroundList;
	/**
	 * Static flag that is false until the first mini-player tap starts a service or a player
	 * broadcast reports playback. While it is true, taps only toggle pause and play through
	 * broadcasts instead of starting a service again.
	 */
	private static boolean isCreat = false;

	public TextView tv_home_actionbar_buttom_home;
	public TextView tv_home_actionbar_buttom_resource;
	public TextView tv_home_actionbar_buttom_fm;
	public TextView tv_home_actionbar_buttom_mycenter;
	private Animation operatingAnim;

	private SharedPreferences sharedPreferences;

	private static final int STATE_PLAY = 1;
	private static final int STATE_PAUSE = 2;

	private static String NO_ONE_IS_ON_THE_BACKGROUND = "0"; // 没有背景音乐正在播放
	private static String MUSIC_PAUSE_IS_ON_THE_BACKGROUND = "1"; // 网络音乐背景音乐暂停状态
	private static String MUSIC_PLAYING_IS_ON_THE_BACKGROUND = "2"; // 网络音乐正在播放
	private static String FM_PAUSE_IS_ON_THE_BACKGROUND = "3"; // 电台背景音乐暂停状态
	private static String FM_PLAYING_IS_ON_THE_BACKGROUND = "4"; // 电台正在播放
	/**
	 * Static and null until onCreate reads the cache, and null on a first run. Every comparison is
	 * written as constant.equals(state), so a null state matches no branch instead of throwing.
	 */
	private static String NOW_WHICH_IS_ON_THE_BACKGROUND;

	public ViewPager pager_home;
	Intent intent = null;
	/**
	 * Read from the launching intent's "FLAG" extra; when it is 2 through 8, the "current" extra
	 * picks the starting page.
	 */
	int FLAG = 0;
	int current = 0;
	/**
	 * Holds STATE_PLAY or STATE_PAUSE, meaning the action the next tap performs. It is STATE_PAUSE
	 * while audio plays, and the button then shows ic_player_play.
	 */
	private int FLAG_LITTLE_PLAYER = STATE_PLAY; // mainActivity小播放器

	/**
	 * ACache.get(this, name) is called with a distinct name for each of these caches. Both
	 * onCreate and the cover loaders read the "musicList" and "fmList" caches.
	 */
	private ACache mCache_Music = null; // 用于音乐播放的轻量级缓存
	private ACache mCache_Fm = null; // 用于电台播放的轻量级缓存
	private ACache mCache_BACKGROUND = null; // 用于记录当前背景列表的轻量级缓存

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// 初始化缓存
		mCache_BACKGROUND = ACache.get(this, "whichList");
		// Restores the state saved by onStop in an earlier session; the result is null if nothing
		// was saved yet.
		NOW_WHICH_IS_ON_THE_BACKGROUND = mCache_BACKGROUND
				.getAsString("whichList");
		mCache_Music = ACache.get(this, "musicList");
		mCache_Fm = ACache.get(this, "fmList");

		// 在缓存获取当前背景列表
		if (MUSIC_PAUSE_IS_ON_THE_BACKGROUND.equals(NOW_WHICH_IS_ON_THE_BACKGROUND)
				|| MUSIC_PLAYING_IS_ON_THE_BACKGROUND.equals(NOW_WHICH_IS_ON_THE_BACKGROUND)) {
			backGroundList = (ArrayList<MusicPlayerListViewItem>) mCache_Music
					.getAsObject("musicList");

		} else if (FM_PAUSE_IS_ON_THE_BACKGROUND.equals(NOW_WHICH_IS_ON_THE_BACKGROUND)
				|| FM_PLAYING_IS_ON_THE_BACKGROUND.equals(NOW_WHICH_IS_ON_THE_BACKGROUND)) {
			backGroundList = (ArrayList<MusicPlayerListViewItem>) mCache_Fm
					.getAsObject("fmList");
		}

		initUmeng();

		// Fonts are applied only when the root layout exists, so a layout without LinearLayout1
		// skips the font change instead of throwing.
		ViewGroup root = (ViewGroup) findViewById(R.id.LinearLayout1);
		if (root != null) {
			FontManager.changeFonts(root);
		}
		pager_home = (ViewPager) findViewById(R.id.pager_home);

		layout_home = (LinearLayout) findViewById(R.id.layout_home);
		layout_resource = (LinearLayout) findViewById(R.id.layout_resource);
		layout_fm = (LinearLayout) findViewById(R.id.layout_fm);
		layout_mycenter = (LinearLayout) findViewById(R.id.layout_mycenter);
		layout_actionbar_buttom_player = (FrameLayout) findViewById(R.id.layout_actionbar_buttom_player);
		iv_mycenter_actionbar_shop = (ImageButton) findViewById(R.id.iv_mycenter_actionbar_shop);

		btn_little_player = (ImageButton) findViewById(R.id.btn_little_player);

		iv_home_actionbar_buttom_home = (ImageView) findViewById(R.id.iv_home_actionbar_buttom_home);
		iv_home_actionbar_buttom_resource = (ImageView) findViewById(R.id.iv_home_actionbar_buttom_resource);
		iv_home_actionbar_buttom_fm = (ImageView) findViewById(R.id.iv_home_actionbar_buttom_fm);
		iv_home_actionbar_buttom_mycenter = (ImageView) findViewById(R.id.iv_home_actionbar_buttom_mycenter);

		iv_little_player = (ImageView) findViewById(R.id.iv_little_player);

		tv_home_actionbar_buttom_home = (TextView) findViewById(R.id.tv_home_actionbar_buttom_home);
		tv_home_actionbar_buttom_resource = (TextView) findViewById(R.id.tv_home_actionbar_buttom_resource);
		tv_home_actionbar_buttom_fm = (TextView) findViewById(R.id.tv_home_actionbar_buttom_fm);
		tv_home_actionbar_buttom_mycenter = (TextView) findViewById(R.id.tv_home_actionbar_buttom_mycenter);

		layout_home.setOnClickListener(this);
		layout_resource.setOnClickListener(this);
		layout_fm.setOnClickListener(this);
		layout_mycenter.setOnClickListener(this);
		btn_little_player.setOnClickListener(this);

		iv_mycenter_actionbar_shop.setOnClickListener(this);

		// The detector gets touches only through onTouch on the player bar, so the fling gesture
		// works only on that bar.
		mGestureDetector = new GestureDetector(this);
		layout_actionbar_buttom_player.setOnTouchListener(this);
		// onDown returns false, so onTouch returns false for ACTION_DOWN. Making the bar
		// long-clickable lets the view consume the down event itself, so the later move and up
		// events still reach the detector and a fling can be recognised.
		layout_actionbar_buttom_player.setLongClickable(true);

		// The adapter receives this activity as well as the fragment manager; tab indices 0–3 in
		// onClick and setTab line up with its pages.
		pager_home.setAdapter(new MainPagerAdapter(getSupportFragmentManager(),
				this));
		pager_home.setOffscreenPageLimit(0);
		pager_home.setOnPageChangeListener(this);

		// This receiver keeps the mini player in sync with the players, the recorder and the
		// clock. It stays registered until onDestroy.
		IntentFilter filter_music = new IntentFilter(); // 启动音乐播放连接的广播接受
		filter_music.addAction("com.cydatra.musicplayer.ISPLAYING"); // 音乐播放中
		filter_music.addAction("com.cydatra.musicplayer.ISPAUSE"); // 音乐播放暂停
		filter_music.addAction("com.cydatra.fmplayer.ISPLAYING"); // 电台播放中
		filter_music.addAction("com.cydatra.fmplayer.ISPAUSE"); // 电台播放暂停
		filter_music.addAction("com.cydatra.start.recorder.toStopOther"); // 录音开始时停止其他播放
		filter_music.addAction("com.cydatra.clock.track.STOPMUSIC"); // 定时停止音乐
		filter_music.addAction("com.cydatra.clock.track.PLAY_ONE_FM");
		registerReceiver(musicReceiver, filter_music); // 注册播放的广播

		// 初始化musicPlayer动画
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);

		// FLAG values 2 through 8 each read "current" from the extras and show that page. A
		// missing "current" gives 0. Any other FLAG falls back to Utils.CURRENT unless it is -1,
		// which leaves the pager on its first page.
		intent = getIntent();
		if (intent != null) {
			FLAG = intent.getIntExtra("FLAG", 0);
			if (FLAG == 2) {
				current = intent.getExtras().getInt("current");
				pager_home.setCurrentItem(current);
			}

			else if (FLAG == 3) {
				current = intent.getExtras().getInt("current");
				pager_home.setCurrentItem(current);
			}

			else if (FLAG == 4) {
				current = intent.getExtras().getInt("current");
				pager_home.setCurrentItem(current);

			}

			else if (FLAG == 5) {
				current = intent.getExtras().getInt("current");
				pager_home.setCurrentItem(current);

			} else if (FLAG == 6) {
				current = intent.getExtras().getInt("current");
				pager_home.setCurrentItem(current);

			} else if (FLAG == 7) {
				current = intent.getExtras().getInt("current");
				pager_home.setCurrentItem(current);
			} else if (FLAG == 8) {
				current = intent.getExtras().getInt("current");
				pager_home.setCurrentItem(current);
			} else if (Utils.CURRENT != -1) {
				current = Utils.CURRENT;
				pager_home.setCurrentItem(current);
			}
		}

	}

	/** 友盟统计 */
	private void initUmeng() {
		// Sets up the analytics SDK: debug logging on and automatic activity duration tracking
		// off. Sessions are then reported by the onResume and onPause calls below.
		MobclickAgent.setDebugMode(true);
		// mAgent，使用以前的方式！
		MobclickAgent.openActivityDurationTrack(false);
		// 更新在线参数
		MobclickAgent.updateOnlineConfig(this);
	}

	@Override
	public void onClick(View v) {
		// Tab clicks call setTab before moving the pager, and onPageSelected calls setTab again
		// for the same index. The highlight is therefore set at once and stays correct after the
		// page settles.
		switch (v.getId()) {
		case R.id.layout_home:
			setTab(0);
			pager_home.setCurrentItem(0);
			break;

		case R.id.layout_resource:
			setTab(1);
			pager_home.setCurrentItem(1);
			break;

		case R.id.layout_fm:
			setTab(2);
			pager_home.setCurrentItem(2);
			break;

		case R.id.layout_mycenter:
			setTab(3);
			pager_home.setCurrentItem(3);
			break;

		case R.id.btn_little_player:
			// The first tap in a process starts a player service. isCreat is set before the null
			// check and reset inside it, so a failed attempt leaves the next tap on this same
			// first-tap path.
			if (isCreat != true) {
				Log.v("littleplayer", "--------first----------");
				isCreat = true;

				// With no list restored from the cache, the state drops to none, and onStop then
				// skips saving, so an earlier saved value in the cache is kept.
				if (backGroundList == null) {
					Toast.makeText(this, "列表为空", Toast.LENGTH_SHORT).show();
					NOW_WHICH_IS_ON_THE_BACKGROUND = NO_ONE_IS_ON_THE_BACKGROUND;
					isCreat = false;
					return;
				}
				// The whole cached list goes to the service that matches the list type, starting
				// at position 0, and the state becomes the matching playing code.
				if (MUSIC_PAUSE_IS_ON_THE_BACKGROUND.equals(NOW_WHICH_IS_ON_THE_BACKGROUND)
						|| MUSIC_PLAYING_IS_ON_THE_BACKGROUND.equals(NOW_WHICH_IS_ON_THE_BACKGROUND)) {
					Intent intent = new Intent(MainActivity.this,
							MusicServiceBroadCast.class);
					intent.putParcelableArrayListExtra("musicList",
							backGroundList);
					intent.putExtra("position", 0);
					startService(intent);
					NOW_WHICH_IS_ON_THE_BACKGROUND = MUSIC_PLAYING_IS_ON_THE_BACKGROUND;
				} else if (FM_PAUSE_IS_ON_THE_BACKGROUND.equals(NOW_WHICH_IS_ON_THE_BACKGROUND)
						|| FM_PLAYING_IS_ON_THE_BACKGROUND.equals(NOW_WHICH_IS_ON_THE_BACKGROUND)) {
					Intent intent = new Intent(MainActivity.this,
							FMServiceBroadCast.class);
					intent.putParcelableArrayListExtra("fmList", backGroundList);
					intent.putExtra("position", 0);
					startService(intent);
					NOW_WHICH_IS_ON_THE_BACKGROUND = FM_PLAYING_IS_ON_THE_BACKGROUND;

				}
				Log.v("littleplayer", "--------列表不为空----------");
				// After starting playback, the next tap means pause, so FLAG_LITTLE_PLAYER becomes
				// STATE_PAUSE. The spin animation starts and a littleplayer ISPLAYING broadcast is
				// sent.
				FLAG_LITTLE_PLAYER = STATE_PAUSE;
				btn_little_player
						.setImageResource(R.drawable.ic_player_play);
				if (operatingAnim != null) {
					iv_little_player.startAnimation(operatingAnim);
				}
				Intent intent = new Intent("com.cydatra.littleplayer.ISPLAYING");
				sendBroadcast(intent);

			} else {
				// Later taps toggle. The broadcast is sent and the state code changes only when
				// the current code is the opposite variant for music or radio, but the icon, flag
				// and animation always flip.
				switch (FLAG_LITTLE_PLAYER) {
				case STATE_PLAY:
					Log.v("littleplayer", "--------play----------");
					// Resume path: a paused music or radio state becomes its playing variant after
					// the matching resume broadcast.
					if (MUSIC_PAUSE_IS_ON_THE_BACKGROUND.equals(NOW_WHICH_IS_ON_THE_BACKGROUND)) {
						Intent intent = new Intent(
								"com.cydatra.littleplayer.MUSIC.ISPLAYING");
						sendBroadcast(intent);
						NOW_WHICH_IS_ON_THE_BACKGROUND = MUSIC_PLAYING_IS_ON_THE_BACKGROUND;
					} else if (FM_PAUSE_IS_ON_THE_BACKGROUND.equals(NOW_WHICH_IS_ON_THE_BACKGROUND)) {
						Intent intent = new Intent(
								"com.cydatra.littleplayer.FM.ISPLAYING");
						sendBroadcast(intent);
						NOW_WHICH_IS_ON_THE_BACKGROUND = FM_PLAYING_IS_ON_THE_BACKGROUND;
					}

					FLAG_LITTLE_PLAYER = STATE_PAUSE;
					btn_little_player
							.setImageResource(R.drawable.ic_player_play);
					Log.v("little", "-----play-----");
					if (operatingAnim != null) {
						iv_little_player.startAnimation(operatingAnim);
					}
					break;
				case STATE_PAUSE:
					Log.v("littleplayer", "--------pause----------");
					// Pause path: a playing music or radio state becomes its paused variant, and
					// the spin animation is cleared.
					if (MUSIC_PLAYING_IS_ON_THE_BACKGROUND.equals(NOW_WHICH_IS_ON_THE_BACKGROUND)) {
						Intent intent = new Intent(
								"com.cydatra.littleplayer.MUSIC.ISPAUSE");
						sendBroadcast(intent);
						NOW_WHICH_IS_ON_THE_BACKGROUND = MUSIC_PAUSE_IS_ON_THE_BACKGROUND;
					} else if (FM_PLAYING_IS_ON_THE_BACKGROUND.equals(NOW_WHICH_IS_ON_THE_BACKGROUND)) {
						Intent intent = new Intent(
								"com.cydatra.littleplayer.FM.ISPAUSE");
						sendBroadcast(intent);
						NOW_WHICH_IS_ON_THE_BACKGROUND = FM_PAUSE_IS_ON_THE_BACKGROUND;
					}

					FLAG_LITTLE_PLAYER = STATE_PLAY;
					btn_little_player
							.setImageResource(R.drawable.ic_player_pause);
					Log.v("little", "-----pause-----");
					if (operatingAnim != null) {
						iv_little_player.clearAnimation();
					}
					break;
				}
			}
			break;

		// Opens the shop screen; nothing about playback changes.
		case R.id.iv_mycenter_actionbar_shop:
			Intent intent = new Intent(MainActivity.this, MyShopActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	/**
	 * Swipes reach the tab bar through this callback, which keeps the highlight in step with the
	 * visible page.
	 */
	@Override
	public void onPageSelected(int position) {
		setTab(position);

	}

	protected BroadcastReceiver musicReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A music-player ISPLAYING broadcast marks music as playing and sets isCreat. Later
			// mini-player taps then toggle through broadcasts instead of starting the service
			// again.
			if (action.equals("com.cydatra.musicplayer.ISPLAYING")) {
				NOW_WHICH_IS_ON_THE_BACKGROUND = MUSIC_PLAYING_IS_ON_THE_BACKGROUND;
				btn_little_player
						.setImageResource(R.drawable.ic_player_play);
				FLAG_LITTLE_PLAYER = STATE_PAUSE;
				if (operatingAnim != null) {
					iv_little_player.startAnimation(operatingAnim);
				}
				isCreat = true;
			} else if (action.equals("com.cydatra.musicplayer.ISPAUSE")) {
				NOW_WHICH_IS_ON_THE_BACKGROUND = MUSIC_PAUSE_IS_ON_THE_BACKGROUND;
				btn_little_player
						.setImageResource(R.drawable.ic_player_pause);
				FLAG_LITTLE_PLAYER = STATE_PLAY;
				if (operatingAnim != null) {
					iv_little_player.clearAnimation();
				}
			} else if (action.equals("com.cydatra.fmplayer.ISPLAYING")) {
				NOW_WHICH_IS_ON_THE_BACKGROUND = FM_PLAYING_IS_ON_THE_BACKGROUND;
				btn_little_player
						.setImageResource(R.drawable.ic_player_play);
				FLAG_LITTLE_PLAYER = STATE_PAUSE;
				if (operatingAnim != null) {
					iv_little_player.startAnimation(operatingAnim);
				}
				isCreat = true;
			} else if (action.equals("com.cydatra.fmplayer.ISPAUSE")) {
				NOW_WHICH_IS_ON_THE_BACKGROUND = FM_PAUSE_IS_ON_THE_BACKGROUND;
				btn_little_player
						.setImageResource(R.drawable.ic_player_pause);
				FLAG_LITTLE_PLAYER = STATE_PLAY;
				if (operatingAnim != null) {
					iv_little_player.clearAnimation();
				}
			} else if (action.equals("com.cydatra.start.recorder.toStopOther")) {
				btn_little_player
						.setImageResource(R.drawable.ic_player_pause);
				FLAG_LITTLE_PLAYER = STATE_PLAY;
				if (operatingAnim != null) {
					iv_little_player.clearAnimation();
				}

			} else if (action.equals("com.cydatra.clock.track.STOPMUSIC")) {
				// 停止播放音乐
				NOW_WHICH_IS_ON_THE_BACKGROUND = MUSIC_PAUSE_IS_ON_THE_BACKGROUND;
				btn_little_player
						.setImageResource(R.drawable.ic_player_pause);
				FLAG_LITTLE_PLAYER = STATE_PLAY;
				if (operatingAnim != null) {
					iv_little_player.clearAnimation();
				}

			} else if (action.equals("com.cydatra.clock.track.PLAY_ONE_FM")) {
				Log.v("clockclock", "---mainActivity--get broadcast--stop-----");
				NOW_WHICH_IS_ON_THE_BACKGROUND = FM_PAUSE_IS_ON_THE_BACKGROUND;
				btn_little_player
						.setImageResource(R.drawable.ic_player_pause);
				FLAG_LITTLE_PLAYER = STATE_PLAY;
				if (operatingAnim != null) {
					iv_little_player.clearAnimation();
				}

			}
		}
	};

	/**
	 * Created in onCreate and fed by onTouch; it must exist before the player bar receives
	 * touches.
	 */
	GestureDetector mGestureDetector;

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	/**
	 * An upward fling on the player bar opens the full player for the active list. For example, a
	 * drag from y=300 to y=250 with velocityY -120 gives 50 > 40 and 120 > 70, so it counts; a
	 * 30-pixel drag does not.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int FLING_MIN_DISTANCE = 40;
		int FLING_MIN_VELOCITY = 70;
		if (e1.getY() - e2.getY() > FLING_MIN_DISTANCE
				&& Math.abs(velocityY) > FLING_MIN_VELOCITY) {
			// A none state only shows the empty-list toast, and a null state opens nothing and
			// shows no toast. The method returns false in every case, so the gesture is never
			// reported as consumed.
			if (NO_ONE_IS_ON_THE_BACKGROUND.equals(NOW_WHICH_IS_ON_THE_BACKGROUND)) {
				Toast.makeText(this, "列表为空", Toast.LENGTH_SHORT).show();
			}
			if (MUSIC_PAUSE_IS_ON_THE_BACKGROUND.equals(NOW_WHICH_IS_ON_THE_BACKGROUND)
					|| MUSIC_PLAYING_IS_ON_THE_BACKGROUND.equals(NOW_WHICH_IS_ON_THE_BACKGROUND)) {

				Intent intent = new Intent(MainActivity.this,
						MusicPlayerActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.dialog_enter, 0);

			} else if (FM_PAUSE_IS_ON_THE_BACKGROUND.equals(NOW_WHICH_IS_ON_THE_BACKGROUND)
					|| FM_PLAYING_IS_ON_THE_BACKGROUND.equals(NOW_WHICH_IS_ON_THE_BACKGROUND)) {
				Intent intent = new Intent(MainActivity.this,
						MyFmPlayerActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.dialog_enter, 0);

			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	/**
	 * Every player-bar touch is passed to the detector, and its result decides whether the event
	 * counts as consumed.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return mGestureDetector.onTouchEvent(arg1);

	}

	/**
	 * Time of the last back press that showed the exit hint. Starting at 0 means the first press
	 * always shows the hint.
	 */
	private long firstTime = 0;

	/**
	 * Back must be pressed twice within 2000 ms to leave. For example, a press at t=10000 shows
	 * the hint and stores 10000. A second press at 11500 (1500 ms later) exits, but one at 13000
	 * (3000 ms later) only shows the hint again.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			long secondTime = System.currentTimeMillis();

			if (secondTime - firstTime > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				firstTime = secondTime;
				return true;
			} else { // 完全退出 MainActivity

				// The home screen is brought up before the process is ended. On the next launch
				// the static fields start fresh, and onCreate restores the state from the cache.
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
				System.exit(0);

			}

		}
		// Other keys, and the back key only in the branch that does not return, go to the default
		// handling.
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Resets every tab icon and label to normal, then highlights the one at index. An index
	 * outside 0–3 leaves all tabs normal.
	 */
	private void setTab(int index) {
		resetImgSource();
		resetColor();
		switch (index) {
		case 0:
			tv_home_actionbar_buttom_home.setTextColor(getResources()
					.getColor(R.color.green));
			iv_home_actionbar_buttom_home
					.setImageResource(R.drawable.ic_mycenter_home_press);
			break;

		case 1:
			iv_home_actionbar_buttom_resource
					.setImageResource(R.drawable.ic_mycenter_resource_press);
			tv_home_actionbar_buttom_resource.setTextColor(getResources()
					.getColor(R.color.green));
			break;

		case 2:
			iv_home_actionbar_buttom_fm
					.setImageResource(R.drawable.ic_mycenter_fm_press);
			tv_home_actionbar_buttom_fm.setTextColor(getResources().getColor(
					R.color.green));
			break;

		case 3:
			iv_home_actionbar_buttom_mycenter
					.setImageResource(R.drawable.ic_mycenter_mycenter_press);
			tv_home_actionbar_buttom_mycenter.setTextColor(getResources()
					.getColor(R.color.green));
			break;
		}

	}

	/**
	 * Sets every tab label to the earth color so that setTab can then highlight just one.
	 */
	private void resetColor() {
		tv_home_actionbar_buttom_home.setTextColor(getResources().getColor(
				R.color.earth));
		tv_home_actionbar_buttom_resource.setTextColor(getResources().getColor(
				R.color.earth));
		tv_home_actionbar_buttom_fm.setTextColor(getResources().getColor(
				R.color.earth));
		tv_home_actionbar_buttom_mycenter.setTextColor(getResources().getColor(
				R.color.earth));
	}

	/**
	 * Puts every tab icon back to its normal drawable; setTab calls it before setting the pressed
	 * one.
	 */
	private void resetImgSource() {
		iv_home_actionbar_buttom_home
				.setImageResource(R.drawable.ic_mycenter_home_normal);
		iv_home_actionbar_buttom_resource
				.setImageResource(R.drawable.ic_mycenter_resource_normal);
		iv_home_actionbar_buttom_fm
				.setImageResource(R.drawable.ic_mycenter_fm_normal);
		iv_home_actionbar_buttom_mycenter
				.setImageResource(R.drawable.ic_mycenter_mycenter_normal);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	/**
	 * Refreshes the mini player cover from whichever list is in the background. A none or null
	 * state keeps the current image.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 播放条封面更新

		if (MUSIC_PAUSE_IS_ON_THE_BACKGROUND.equals(NOW_WHICH_IS_ON_THE_BACKGROUND)
				|| MUSIC_PLAYING_IS_ON_THE_BACKGROUND.equals(NOW_WHICH_IS_ON_THE_BACKGROUND)) {
			getLittlePlayerCover_FromMusicPlayer();
		} else if (FM_PAUSE_IS_ON_THE_BACKGROUND.equals(NOW_WHICH_IS_ON_THE_BACKGROUND)
				|| FM_PLAYING_IS_ON_THE_BACKGROUND.equals(NOW_WHICH_IS_ON_THE_BACKGROUND)) {
			getLittlePlayerCover_FromFmPlayer();
		}

		MobclickAgent.onResume(this);

	}
	/**
	 * Static and shared by both cover loaders, it holds the last cover string read from a cache.
	 */
	private static String cover;

	/** 小播放器更换封面 */
	public void getLittlePlayerCover_FromMusicPlayer() {
		cover = mCache_Music.getAsString("cover");
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.ic_little_player_default).build();
		Log.v("cover", "-------main---use--------" + cover);
		if (cover != null) {
			ImageLoader.getInstance()
					.displayImage(cover, iv_little_player, options);
			Log.v("cover", "----------not null--------");
		}
	}

	/** 小播放器更换封面 */
	public void getLittlePlayerCover_FromFmPlayer() {
		cover = mCache_Fm.getAsString("cover");
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.ic_little_player_default).build();
		Log.v("cover", "-------main---use--------" + cover);
		if (cover != null) {
			ImageLoader.getInstance()
					.displayImage(cover, iv_little_player, options);
			Log.v("cover", "----------not null--------");
		}
	}

	private static String id;

	/** 获取当前列表的序列号 */
	public void getMusicList() {
		id = sharedPreferences.getString("id", "");
	}

	/**
	 * Saves the state code only when it is neither none nor null, so a none state never overwrites
	 * an earlier value in the cache.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (!NO_ONE_IS_ON_THE_BACKGROUND.equals(NOW_WHICH_IS_ON_THE_BACKGROUND)
				&& NOW_WHICH_IS_ON_THE_BACKGROUND != null) {
			mCache_BACKGROUND.put("whichList", NOW_WHICH_IS_ON_THE_BACKGROUND);
		}
	}

	/**
	 * Unregisters the receiver registered in onCreate before the activity is torn down, so
	 * broadcasts stop reaching views that are being destroyed.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(musicReceiver); // 取消播放的广播接受
		super.onDestroy();
	}
}
