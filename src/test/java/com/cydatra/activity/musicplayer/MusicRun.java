/*
 * Plays the part of the system around MusicServiceBroadCast in Robolectric tests. settle runs the
 * main looper and passes every start-service Intent aimed at MusicServiceBroadCast to one
 * controller, which is created on the first such Intent, so later Intents reach the same service
 * object as further startCommand calls. waitFor and pass call settle over and over while a
 * condition or phone time moves on. audio reads the service's static mediaPlayer field so that
 * playing can check the player's state and data source. audio and playing find a player only after
 * settle has seen a matching Intent, and destroy needs that too.
 */
package com.cydatra.activity.musicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydatra.AppRun;
import com.cydatra.service.music.MusicServiceBroadCast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The phone's side of music playback in the tests: the Intents the app sends to MusicServiceBroadCast are
 * handed to one running instance of it, as the system does; time passes a second at a time; a finger drags
 * and swipes.
 */
public class MusicRun {
	/**
	 * Null until settle meets the first Intent for MusicServiceBroadCast; after that it is the one
	 * controller every later Intent goes to.
	 */
	private ServiceController<MusicServiceBroadCast> service;
	/**
	 * Counts startCommand calls; the pre-increment below makes the first id 1, the second 2, and
	 * so on.
	 */
	private int startId;

	/** Runs the main looper and the started music service until nothing is left to do. */
	public void settle() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		shadowOf(Looper.getMainLooper()).idle();
		// Each pass takes the next queued start-service Intent and then idles the main looper
		// again, so Intents queued while one is handled are drained in the same call; the loop
		// ends only when the queue is empty.
		for (Intent next; (next = app.getNextStartedService()) != null; shadowOf(Looper.getMainLooper()).idle()) {
			// Intents for any other service are taken off the queue and dropped.
			if (!MusicServiceBroadCast.class.getName().equals(next.getComponent().getClassName())) {
				continue;
			}
			if (service == null) {
				// create() runs the service's onCreate once, with the first Intent only; later
				// Intents go straight to startCommand.
				service = Robolectric.buildService(MusicServiceBroadCast.class, next).create();
				// a phone's player refuses a call in a state that does not allow it, as the platform documents
				shadowOf(audio()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			}
			// The same controller gets each Intent, with flags 0 and a rising start id, much as a
			// running service gets repeated starts.
			service.withIntent(next).startCommand(0, ++startId);
		}
	}

	/** Waits for the app (its HTTP answers arrive on other threads) with the service running. */
	public void waitFor(BooleanSupplier condition) {
		// settle runs before every check, so the condition sees the service after it has handled
		// everything queued so far.
		AppRun.waitUntil(() -> {
			settle();
			return condition.getAsBoolean();
		});
	}

	/** Lets seconds pass on the phone. */
	public void pass(int seconds) {
		for (int i = 0; i < seconds; i++) {
			// idleFor moves the main looper's clock one second and runs what falls due; settle
			// after each step delivers any service start that this second caused, e.g. pass(3) is
			// three such rounds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			settle();
		}
	}

	/** The system stops the music service. */
	public void destroy() {
		service.destroy();
	}

	/** The device's audio output: the running service's player, or null. */
	public MediaPlayer audio() {
		if (service == null) {
			return null;
		}
		try {
			Field f = MusicServiceBroadCast.class.getDeclaredField("mediaPlayer");
			f.setAccessible(true);
			// The field is static, so it is read with a null target; a missing field or denied
			// access becomes an AssertionError that fails the test.
			return (MediaPlayer) f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public boolean playing() {
		// False when no service has started or the service holds no player.
		return audio() != null && audio().isPlaying();
	}

	/** Whether the audio output plays this source. */
	public boolean playing(String source) {
		// The string goes through DataSource.toDataSource so it is compared in the same form the
		// shadow player keeps its source in.
		return playing() && DataSource.toDataSource(source).equals(shadowOf(audio()).getDataSource());
	}

	public static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A finger puts the bar's thumb at this fraction of its length (from the far side) and lets go. */
	public static void drag(SeekBar bar, double fraction) {
		// The finger lands at 90% of the track when the target is below half and at 10% otherwise,
		// so it always travels toward the target; e.g. 0.2 starts at 0.9.
		float from = at(bar, fraction < 0.5 ? 0.9 : 0.1);
		float x = at(bar, fraction);
		float y = bar.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// All three events share the down time t and come 0, 30 and 50 ms after it, at the bar's
		// vertical middle.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static float at(SeekBar bar, double fraction) {
		// x = left padding + fraction × track width; e.g. width 200, padding 10 on each side,
		// fraction 0.25 gives 10 + 0.25 × 180 = 55.
		return (float) (bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()));
	}

	/** A finger swipes up over the view. */
	public static void swipeUp(View view) {
		float x = view.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		// Fixed y values carry the finger from 200 to 120 px in three steps over 30 ms, at the
		// view's horizontal middle.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, 180, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, 150, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, 120, 0));
	}
}
