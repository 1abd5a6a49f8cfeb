/*
 * Checks the bar player on the main screen after the full player is minimized. start() builds the
 * main screen, stops it, plays one track in MusicPlayerActivity, minimizes and destroys that
 * player, then restarts the main screen, so each test begins with the track playing and only the
 * bar in view. MusicRun watches the media player, and settle drains pending work after each
 * action. The restart test uses reflection to wipe the static fields that outlive activities, as a
 * fresh process would have them.
 */
package com.cydatra.activity.musicplayer;

import static com.cydatra.activity.musicplayer.MusicRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcelable;

import com.cydatra.AppApplication;
import com.cydatra.AppRun;
import com.cydatra.R;
import com.cydatra.activity.MainActivity;
import com.cydatra.bean.resource.MusicResource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** The mini player on the home screen after the music player is minimized. */
@RunWith(RobolectricTestRunner.class)
public class MiniPlayerTest {
	/**
	 * Not final, because the restart test replaces it with a new MusicRun.
	 */
	private MusicRun run = new MusicRun();
	private ActivityController<MainActivity> home;

	@Before
	public void start() {
		AppRun.device();
		home = Robolectric.buildActivity(MainActivity.class).setup();
		// one track of album 101, from its album page
		MusicResource song = new MusicResource();
		song.setTitle("拍拍手");
		song.setFile_url(MusicPlayerActivityTest.TRACK2);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicPlayerActivity.class).putExtra("FLAG", 1)
				.putExtra("mysongbean", (Parcelable) song).putExtra("albumName", "小星星儿歌集");
		// The main screen is stopped before the player opens, as it would be when the player
		// covers it.
		home.pause().stop();
		ActivityController<MusicPlayerActivity> player = Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup();
		// Waits until the track is playing before minimizing.
		run.waitFor(() -> run.playing(MusicPlayerActivityTest.TRACK2));
		player.get().findViewById(R.id.btn_musicplayer_minimize).performClick();
		assertTrue(player.get().isFinishing());
		player.pause().stop().destroy();
		// restart, start and resume bring the main screen back as it would come back when the user
		// returns to it.
		home.restart().start().resume();
		run.settle();
	}

	private void tapMiniPlayer() {
		home.get().findViewById(R.id.btn_little_player).performClick();
		run.settle();
	}

	/** Swipes up on the bar and opens what it starts. */
	private MusicPlayerActivity swipeUp() {
		MusicRun.swipeUp(home.get().findViewById(R.id.layout_actionbar_buttom_player));
		// The swipe only starts the player; the intent it started is opened here.
		Intent next = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(MusicPlayerActivity.class.getName(), next.getComponent().getClassName());
		MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, next).setup().get();
		run.settle();
		return player;
	}

	@Test
	public void miniPlayerPausesAndResumesAndSwipeUpReopensThePlayer() {
		tapMiniPlayer();
		assertFalse(run.playing());
		tapMiniPlayer();
		// The first tap paused the track and the second resumes that same track.
		assertTrue(run.playing(MusicPlayerActivityTest.TRACK2));
		MusicPlayerActivity player = swipeUp();
		assertTrue(run.playing(MusicPlayerActivityTest.TRACK2));
		assertEquals("拍拍手", text(player, R.id.tv_fm_player_title));
	}

	@Test
	public void afterARestartTheMiniPlayerPlaysTheLastListAndSwipeUpShowsIt() throws Exception {
		home.pause().stop().destroy();
		// the process ends: what it held in memory is gone, the phone's service with it
		clear(MainActivity.class, "NOW_WHICH_IS_ON_THE_BACKGROUND", null);
		clear(MainActivity.class, "isCreat", false);
		clear(MainActivity.class, "backGroundList", null);
		clear(MusicPlayerActivity.class, "musicList", null);
		clear(MusicPlayerActivity.class, "title_union", null);
		// position is static state as well and is reset to the first item.
		AppApplication.position = 0;
		// A new MusicRun, so that nothing from before the restart is watched.
		run = new MusicRun();
		home = Robolectric.buildActivity(MainActivity.class).setup();

		tapMiniPlayer();
		// After the wipe, the bar still plays the last track.
		assertTrue(run.playing(MusicPlayerActivityTest.TRACK2));
		assertEquals("拍拍手", text(swipeUp(), R.id.tv_fm_player_title));
	}

	private static void clear(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
		// Sets a static field (hence the null owner) even when it is private; the value must fit
		// the field's type, such as false for a boolean.
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
