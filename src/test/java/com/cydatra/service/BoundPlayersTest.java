/*
 * Binds each service inside the test by calling onBind with an intent that carries the path, and
 * wraps the returned binder with Stub.asInterface, so every AIDL call runs in the same process.
 * Robolectric's ShadowMediaPlayer follows the main looper's clock: pass() moves that clock on,
 * which lets preparation finish, advances the play position and fires completion. Each track
 * reports 3000 ms. The tests check positions across play, pause and seek, the completion callback,
 * that released players reach END, and that a source that cannot be opened never becomes ready.
 */
package com.cydatra.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.cydatra.AppRun;
import com.cydatra.service.fm.FMAidl;
import com.cydatra.service.fm.FMCallback;
import com.cydatra.service.fm.FMService;
import com.cydatra.service.music.MusicAidl;
import com.cydatra.service.music.MusicCallback;
import com.cydatra.service.music.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import java.time.Duration;

/** A caller that binds MusicService or FMService with a path and drives it through its AIDL interface. */
@RunWith(RobolectricTestRunner.class)
public class BoundPlayersTest {
	private static final String PATH = "http://media.example/audio/1.mp3";
	/**
	 * Set only from a registered callback. JUnit makes a new instance for each test, so it starts
	 * false every time.
	 */
	private boolean completed;

	@Before
	public void start() {
		AppRun.device();
	}

	private static void pass(long millis) {
		// Moves the main looper's clock forward and runs every task that falls due, which drives
		// the shadow player's progress.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void musicServicePlaysPausesSeeksAndTellsTheEnd() throws Exception {
		Intent bind = new Intent().putExtra("path", PATH);
		ServiceController<MusicService> service = Robolectric.buildService(MusicService.class, bind).create();
		MusicAidl music = MusicAidl.Stub.asInterface(service.get().onBind(bind));
		music.registerCallback(new MusicCallback.Stub() {
			@Override
			public void complete() {
				completed = true;
			}
		});
		// Even zero time lets already queued work run, such as the player finishing preparation
		// before getMax is read.
		pass(0);
		assertEquals(3000, music.getMax());
		music.play();
		pass(1000);
		music.pause();
		// One second of playback puts the position at 1000 ms.
		assertEquals(1000, music.getCurrent());
		pass(1000);
		// While paused, another second leaves the position unchanged.
		assertEquals(1000, music.getCurrent());
		music.seekTo(2500);
		music.play();
		pass(600);
		// From 2500 ms, 600 ms more passes the 3000 ms end, so complete() must have fired.
		assertTrue(completed);
		// The private player is read by reflection before destroy, so its state can be checked
		// afterwards.
		MediaPlayer player = ReflectionHelpers.getField(service.get(), "mediaPlayer");
		service.destroy();
		// END is the shadow's state after release, so destroying the service must release its
		// player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void fmServiceGetsReadyPlaysPausesSeeksAndTellsTheEnd() throws Exception {
		Intent bind = new Intent().putExtra("path", PATH);
		ServiceController<FMService> service = Robolectric.buildService(FMService.class, bind).create();
		FMAidl fm = FMAidl.Stub.asInterface(service.get().onBind(bind));
		fm.registerCallback(new FMCallback.Stub() {
			@Override
			public void hasReady(int duration) {
			}

			@Override
			public void complete() {
				completed = true;
			}
		});
		pass(0);
		// After the queued preparation runs, the service reports itself ready.
		assertTrue(fm.musicReady());
		assertEquals(3000, fm.getMax());
		fm.play();
		pass(1000);
		fm.pause();
		assertEquals(1000, fm.getCurrent());
		fm.seekTo(2500);
		fm.play();
		pass(600);
		assertTrue(completed);

		// the next track: the finished player is let go, and the new one is not ready until prepared
		MediaPlayer first = ReflectionHelpers.getField(service.get(), "mediaPlayer");
		// Setting a new source releases the old player at once and replaces it with one that is
		// not yet prepared.
		fm.setMusicSourse("http://media.example/audio/2.mp3");
		assertFalse(fm.musicReady());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		// Letting queued work run prepares the new player.
		pass(0);
		assertTrue(fm.musicReady());
		MediaPlayer second = ReflectionHelpers.getField(service.get(), "mediaPlayer");
		service.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
	}

	@Test
	public void fmServiceWithASourceItCannotOpenIsNeverReady() throws Exception {
		String path = "http://media.example/audio/gone.mp3";
		// Makes the shadow player throw this IOException when it is given this path, so
		// preparation can never succeed.
		ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("not found"));
		Intent bind = new Intent().putExtra("path", path);
		FMAidl fm = FMAidl.Stub.asInterface(Robolectric.buildService(FMService.class, bind).create().get().onBind(bind));
		pass(0);
		assertFalse(fm.musicReady());
	}
}
