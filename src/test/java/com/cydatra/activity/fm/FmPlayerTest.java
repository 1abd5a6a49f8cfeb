/*
 * Exercises MyFmPlayerActivity together with the FM service through the FmServices helper. Each
 * test opens a channel screen with the Intent extras the app builds. It runs pending service work
 * and compares FmServices.playerState with the string expected for a playing URL. Playback time
 * moves when the main looper is idled with idleFor, so programme ends and position updates need no
 * real waiting. The @Before and @After pair resets the FM position, the animation mode and the
 * service between tests.
 */
package com.cydatra.activity.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydatra.AppApplication;
import com.cydatra.AppRun;
import com.cydatra.R;
import com.cydatra.activity.MainActivity;
import com.cydatra.activity.loginregister.AccountTest;
import com.cydatra.bean.homepage.HomeHotFMGridViewItem;
import com.cydatra.common.ACache;
import com.cydatra.fragment.pager.FMFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;
import java.util.ArrayList;

/** The FM player: channels opened as the app opens them, played by FMServiceBroadCast, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FmPlayerTest {

	/**
	 * Tests add a file name to this prefix to name the source they expect to play.
	 */
	private static final String AUDIO = "http://media.example/audio/";

	@Before
	public void start() {
		AppRun.device();
		// the rotating cover: Robolectric's stand-in animation runner would move the clock by a turn (6 s)
		ShadowView.setUseRealViewAnimations(true);
		// position_fm is static app state, so it is reset to the first programme before each test.
		AppApplication.position_fm = 0;
	}

	@After
	public void stopService() {
		// Destroying the service after each test ends its player, so no player carries into the
		// next test.
		FmServices.destroy();
		ShadowView.setUseRealViewAnimations(false);
	}

	private void runServices() {
		FmServices.run();
	}

	private static String playerState() {
		return FmServices.playerState();
	}

	/**
	 * Each round runs pending service work before reading the state, because commands sent to the
	 * service take effect only when run.
	 */
	private void waitPlaying(String url) {
		AppRun.waitUntil(() -> {
			runServices();
			return playerState().equals(FmServices.playing(url));
		});
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int background(View v) {
		// Identifies a background by the drawable resource it was inflated from; the play and
		// favour states are compared this way.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/**
	 * Builds the extras the FM tab sends, with TAG 3; callers can override TAG with a later
	 * putExtra.
	 */
	private static Intent channel(String id, String name) {
		return new Intent(RuntimeEnvironment.getApplication(), MyFmPlayerActivity.class).putExtra("id", id)
				.putExtra("cover", "http://media.example/img/fm" + id + ".png").putExtra("name", name)
				.putExtra("TAG", 3);
	}

	private MyFmPlayerActivity open(Intent intent) {
		return Robolectric.buildActivity(MyFmPlayerActivity.class, intent).setup().get();
	}

	private static void clickGridItem(AdapterView<?> grid, int position) {
		AppRun.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > position);
		// performItemClick with a freshly built view runs the grid's item listener even for a
		// position that is not laid out.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	@Test
	public void fmTabChannelPlaysItsProgrammesInOrderWithTimeAndDuration() {
		// the tab's list as an earlier run kept it
		HomeHotFMGridViewItem gone = new HomeHotFMGridViewItem();
		gone.setId("199");
		ArrayList<HomeHotFMGridViewItem> kept = new ArrayList<>();
		kept.add(gone);
		// Caches a one-item list with id 199; the later check for id 201 shows that the clicked
		// item came from the fresh list.
		ACache.get(RuntimeEnvironment.getApplication(), "FmFragList").put("cache_fm_frag", kept);
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		main.findViewById(R.id.layout_fm).performClick();
		AdapterView<?> grid = main.findViewById(R.id.gv_fm_home);
		AppRun.waitUntil(() -> grid.getAdapter() != null);
		screen.pause().resume(); // back on the tab, as after a channel
		clickGridItem(grid, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(3, intent.getIntExtra("TAG", -1));
		assertEquals("201", intent.getStringExtra("id"));

		MyFmPlayerActivity player = open(intent);
		waitPlaying(AUDIO + "28.mp3");
		assertEquals("早安儿歌", text(player, R.id.tv_fm_player_title));
		assertEquals("《儿歌电台》", text(player, R.id.tv_fm_player_ftitle));
		// 00:03 comes from the 3000 ms that AppRun.device gives every source; one idled second
		// moves the current time to 00:01.
		assertEquals("00:03", text(player, R.id.tv_duration));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("00:01", text(player, R.id.tv_current));

		// the programme ends: the next one of the channel plays
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// After two more seconds the 3000 ms programme has ended, so completion moves on to the
		// next file.
		waitPlaying(AUDIO + "29.mp3");
		assertEquals("午后儿歌", text(player, R.id.tv_fm_player_title));
	}

	@Test
	public void homePageAndBannerOpenTheirChannels() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		clickGridItem(main.findViewById(R.id.gv_home_hotfm), 4);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(4, intent.getIntExtra("TAG", -1));
		MyFmPlayerActivity player = open(intent);
		waitPlaying(AUDIO + "35.mp3");
		assertEquals("《睡前电台》", text(player, R.id.tv_fm_player_ftitle));

		// the Intent AdViewPager sends for an "fm" banner once FM getFMInfo has answered
		Intent banner = channel("202", "故事电台").putExtra("TAG", 6);
		player = open(banner);
		waitPlaying(AUDIO + "30.mp3");
		assertEquals("今日故事", text(player, R.id.tv_fm_player_title));
		assertEquals("《故事电台》", text(player, R.id.tv_fm_player_ftitle));
	}

	@Test
	public void playPauseNextAndSeek() {
		MyFmPlayerActivity player = open(channel("201", "儿歌电台"));
		waitPlaying(AUDIO + "28.mp3");
		Button play = player.findViewById(R.id.btn_fmplayer_playing);

		play.performClick();
		runServices();
		// Pausing keeps the same source, so the expected state is the playing string with STARTED
		// changed to PAUSED.
		assertEquals(FmServices.playing(AUDIO + "28.mp3").replace("STARTED", "PAUSED"), playerState());
		assertEquals(R.drawable.bg_musicplayer_pauseing, background(play));
		play.performClick();
		waitPlaying(AUDIO + "28.mp3");
		assertEquals(R.drawable.bg_musicplayer_playing, background(play));

		Button next = player.findViewById(R.id.btn_fmplayer_next);
		assertTrue(next.isEnabled());
		next.performClick();
		waitPlaying(AUDIO + "29.mp3");
		assertEquals("午后儿歌", text(player, R.id.tv_fm_player_title));
		next.performClick();
		// Pressing next on the last programme shows the toast and wraps round to the first
		// programme.
		assertEquals("已经到最后一首了", ShadowToast.getTextOfLatestToast());
		waitPlaying(AUDIO + "28.mp3");
		assertEquals("早安儿歌", text(player, R.id.tv_fm_player_title));

		SeekBar bar = player.findViewById(R.id.sb_musicplayer);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		// Calls start, change and stop in the order a drag produces, so the seek to 2000 ms must
		// happen by the time the drag stops.
		drag.onStartTrackingTouch(bar);
		drag.onProgressChanged(bar, 2000, true);
		drag.onStopTrackingTouch(bar);
		waitPlaying(AUDIO + "28.mp3");
		MediaPlayer mp = FmServices.mediaPlayer();
		assertTrue(mp.getCurrentPosition() >= 2000);

		// the service's next-programme notice reaches the screen once, however often next was pressed
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.cydatra.FM.UPDATE").putExtra("position", 0));
		shadowOf(Looper.getMainLooper()).idle();
		int starts = 0;
		// Each getNextStartedService call removes one Intent, so the loop counts how many service
		// starts the broadcast caused.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
			starts++;
		}
		assertEquals(1, starts);

		MediaPlayer last = FmServices.mediaPlayer();
		FmServices.destroy();
		// The END state shows that the player was released during destroy.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
	}

	@Test
	public void aChannelWithNothingToPlayLeavesNoDialogAndNoButtons() {
		MyFmPlayerActivity player = open(channel("299", "空电台"));
		// The buttons are disabled as soon as the screen opens, before the empty channel reply
		// arrives.
		assertFalse(player.findViewById(R.id.btn_fmplayer_next).isEnabled());
		assertFalse(player.findViewById(R.id.btn_fmplayer_favor).isEnabled());
		AppRun.waitUntil(() -> "暂无播放资源".equals(ShadowToast.getTextOfLatestToast()));
		// The loading dialog must be closed once the empty reply ends loading.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		AppRun.device().setDown(true); // the channel request fails
		open(channel("201", "儿歌电台"));
		// showedToast searches every toast shown, not only the latest.
		AppRun.waitUntil(() -> ShadowToast.showedToast("网络异常，请耐心等候哟~"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void fmTabWithTheServerDownRetries3sApartUntilItIsLeft() throws Exception {
		AppRun.device().setDown(true);
		// A bare FragmentActivity hosts FMFragment alone, so only its requests can raise toasts.
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FMFragment()).commit();
		AppRun.waitUntil(() -> ShadowToast.shownToastCount() > 0);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount()); // nothing re-sent before the clock moves
		// Moving the clock 3 s releases the queued retry, whose failure adds the second toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		AppRun.waitUntil(() -> ShadowToast.shownToastCount() == 2);

		host.pause().stop().destroy();
		for (int i = 0; i < 2; i++) { // the retry already queued goes out, its failure is dropped
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The count stays at 2 after the host is gone, which shows later failures are not
		// reported.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void aCallRingingOrAnsweredPausesTheChannel() {
		open(channel("203", "国学电台"));
		waitPlaying(AUDIO + "32.mp3");
		TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		// Both ringing and off-hook must leave the same source paused.
		for (int state : new int[] { TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK }) {
			shadowOf(phone).setCallState(state);
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(FmServices.playing(AUDIO + "32.mp3").replace("STARTED", "PAUSED"), playerState());
		}
	}

	@Test
	public void reopenedWhileTheNextProgrammeLoadsItStillStarts() {
		MyFmPlayerActivity player = open(channel("201", "儿歌电台"));
		waitPlaying(AUDIO + "28.mp3");
		// From here every source takes 200 ms to prepare, so after next the service is still
		// preparing the new file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 200));
		player.findViewById(R.id.btn_fmplayer_next).performClick();
		runServices(); // the next programme is loading
		player.findViewById(R.id.btn_fmplayer_dismiss).performClick();
		open(new Intent(RuntimeEnvironment.getApplication(), MyFmPlayerActivity.class));
		// 300 ms covers the 200 ms preparation; the next programme must then be started even
		// though its screen was closed and reopened meanwhile.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(FmServices.playing(AUDIO + "29.mp3"), playerState());
	}

	@Test
	public void favourNeedsLoginThenCollectsAndUncollects() throws Exception {
		MyFmPlayerActivity player = open(channel("204", "英语电台"));
		waitPlaying(AUDIO + "33.mp3");
		Button favour = player.findViewById(R.id.btn_fmplayer_favor);
		favour.performClick();
		// Without stored login tokens, favour only shows the login toast.
		assertEquals("请先登录哦~", ShadowToast.getTextOfLatestToast());

		AppRun.logIn(AccountTest.newUser("fmfan", "13900000081", "secret1"));

		favour.performClick();
		AppRun.waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// The pressed background marks the programme as collected.
		assertEquals(R.drawable.bg_fmplayer_faveor_press, background(favour));

		// the channel opened again shows the programme as collected
		player = open(channel("204", "英语电台"));
		waitPlaying(AUDIO + "33.mp3");
		Button again = player.findViewById(R.id.btn_fmplayer_favor);
		// The favour state arrives in a reply, so the test waits for the pressed background.
		AppRun.waitUntil(() -> background(again) == R.drawable.bg_fmplayer_faveor_press);
		again.performClick();
		AppRun.waitUntil(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.bg_fmplayer_faveor_normal, background(again));
		// The tag is expected to be cleared once the programme is uncollected.
		assertNull(again.getTag());
	}

	@Test
	public void listButtonGoesBackToTheFmTab() {
		MyFmPlayerActivity player = open(channel("203", "国学电台"));
		waitPlaying(AUDIO + "32.mp3");
		player.findViewById(R.id.btn_fmplayer_list).performClick();
		Intent intent = shadowOf(player).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// The list button's Intent must open MainActivity on page 2, the FM tab.
		assertEquals(2, ((ViewPager) main.findViewById(R.id.pager_home)).getCurrentItem());
	}

	@Test
	public void minimizeThenReopenThroughTheMiniPlayer() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MyFmPlayerActivity player = open(channel("206", "科普电台"));
		waitPlaying(AUDIO + "36.mp3");
		player.findViewById(R.id.btn_fmplayer_dismiss).performClick();
		// Dismissing finishes the player screen, while playback is checked again at the end.
		assertTrue(player.isFinishing());

		// an upward fling on the mini player bar
		View bar = main.findViewById(R.id.layout_actionbar_buttom_player);
		// A down event, two 50 px moves upward within 40 ms and an up event form a fast upward
		// fling.
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 250, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 200, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 200, 0));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(MyFmPlayerActivity.class.getName(), intent.getComponent().getClassName());

		MyFmPlayerActivity reopened = open(intent);
		// The reopened screen must show the two-item list and titles of the channel still playing,
		// and its source must still be started.
		assertEquals(2, reopened.fmList.size());
		assertEquals("为什么天是蓝的", text(reopened, R.id.tv_fm_player_title));
		assertEquals("《科普电台》", text(reopened, R.id.tv_fm_player_ftitle));
		assertEquals(FmServices.playing(AUDIO + "36.mp3"), playerState());
	}
}
