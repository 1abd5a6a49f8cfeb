/*
 * Tests the sleep clock against a player that is already playing an album, with MainActivity open
 * behind it. Before each test the launcher and a MusicPlayerActivity for the album are set up, and
 * the test waits until the service's player is playing. set opens ClockActivity from the Intent
 * the player's clock button starts. It drags one bar, checks the label and the confirmation toast,
 * and settles so the service gets whatever the clock sent. The track-count test runs on looper
 * time. The minute test waits through real wall-clock time, in step with the looper.
 */
package com.cydatra.activity.musicplayer;

import static com.cydatra.activity.musicplayer.MusicRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.cydatra.AppRun;
import com.cydatra.R;
import com.cydatra.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.SimpleTimeZone;
import java.util.TimeZone;


/** The sleep clock, opened from the player that plays an album, with the home screen behind it. */
@RunWith(RobolectricTestRunner.class)
public class SleepClockTest {
	/**
	 * JUnit makes a new test instance for each test, so each test gets its own MusicRun and its
	 * own service controller.
	 */
	private final MusicRun run = new MusicRun();
	private MainActivity main;
	private MusicPlayerActivity player;

	@Before
	public void start() {
		AppRun.device();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent album = new Intent(RuntimeEnvironment.getApplication(), MusicPlayerActivity.class).putExtra("FLAG", 0)
				.putExtra("id", "101").putExtra("albumName", "小星星儿歌集");
		player = Robolectric.buildActivity(MusicPlayerActivity.class, album).setup().get();
		// Returns once the service exists and its player reports playing, so every test begins
		// with music on.
		run.waitFor(run::playing);
	}

	/** Opens the clock from the player, drags one of its bars and confirms. */
	private void set(int bar, double fraction, String shown, String confirmed) {
		player.findViewById(R.id.btn_musicplayer_go_to_clock).performClick();
		// Takes the Intent the clock button sent; ClockActivity is built from exactly that Intent.
		Intent next = shadowOf(player).getNextStartedActivity();
		ClockActivity clock = Robolectric.buildActivity(ClockActivity.class, next).setup().get();
		MusicRun.drag((SeekBar) clock.findViewById(bar), fraction);
		assertEquals(shown, text(clock, R.id.tv_showClock));
		clock.findViewById(R.id.btn_musicplayer_clock).performClick();
		assertEquals(confirmed, ShadowToast.getTextOfLatestToast());
		assertTrue(clock.isFinishing());
		// Delivers to the service any Intent the clock sent when confirmed, before the test lets
		// time pass.
		run.settle();
	}

	private boolean miniPlayerShows(int drawable) {
		ImageButton button = main.findViewById(R.id.btn_little_player);
		// Compares the resource id the button's drawable was created from, not the pixels.
		return shadowOf(button.getDrawable()).getCreatedFromResId() == drawable;
	}

	@Test
	public void trackCountStopsTheMusicAfterThatManyTracks() {
		set(R.id.seekbar_musicplayer_track, 0.2, "2首", "2首后音乐停止播放");
		// After four seconds the test waits for playback again, then expects silence four seconds
		// later and still silence five seconds after that.
		run.pass(4);
		run.waitFor(run::playing);
		run.pass(4);
		assertFalse(run.playing());
		run.pass(5);
		assertFalse(run.playing());
		// Once the music has stopped, the launcher's mini player button must show the
		// ic_player_pause drawable.
		assertTrue(miniPlayerShows(R.drawable.ic_player_pause));
	}

	@Test
	public void timeStopsTheMusicAfterThatManyMinutes() throws InterruptedException {
		// the phone's clock shows 23:59:30, so the first timer runs past midnight
		TimeZone zone = TimeZone.getDefault();
		long day = 24 * 3600 * 1000;
		// offset = (day − 30 s − now) mod day, so now + offset falls on 23:59:30 of some day; e.g.
		// with now ≡ 36,000,000 ms mod day, offset = 86,400,000 − 30,000 − 36,000,000 =
		// 50,370,000.
		long offset = Math.floorMod(day - 30000 - System.currentTimeMillis(), day);
		// An offset over half a day becomes negative (50,370,000 → −36,030,000), which keeps it
		// within ±12 h; the int cast cannot overflow because the magnitude stays at or below
		// day/2.
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "23:59:30"));
		// twice: a second timer, set after the first has stopped the music, stops it again
		try {
			for (int round = 0; round < 2; round++) {
				// In the second round the music was stopped by the first timer, so play is pressed
				// and the test waits until it plays again.
				if (round == 1) {
					player.findViewById(R.id.btn_play).performClick();
					run.waitFor(run::playing);
				}
				set(R.id.seekbar_musicplayer_last_time, 1.4 / 120, "1分钟", "1分钟后音乐停止播放");
				// the timer reads the phone's wall clock, so a real minute passes, the phone's looper keeping pace
				long start = System.currentTimeMillis();
				while (System.currentTimeMillis() - start < 61000) {
					// Playback must last at least 55 real seconds; after that it may stop, and the
					// loop ends once 61 s have passed.
					assertTrue(run.playing() || System.currentTimeMillis() - start > 55000);
					Thread.sleep(1000);
					// One real second of sleep is matched by one looper second, so the phone's
					// timers and its wall clock move together.
					run.pass(1);
				}
				assertFalse(run.playing());
			}
		} finally {
			// The default zone is JVM-wide, so it is put back even when an assertion fails.
			TimeZone.setDefault(zone);
		}
	}
}
