package com.cydatra.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

import java.time.Duration;

/** A caller that binds MusicService or FMService with a path and drives it through its AIDL interface. */
@RunWith(RobolectricTestRunner.class)
public class BoundPlayersTest {
	private static final String PATH = "http://media.example/audio/1.mp3";
	private boolean completed;

	@Before
	public void start() {
		AppRun.device();
	}

	private static void pass(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void musicServicePlaysPausesSeeksAndTellsTheEnd() throws Exception {
		Intent bind = new Intent().putExtra("path", PATH);
		MusicAidl music = MusicAidl.Stub.asInterface(Robolectric.buildService(MusicService.class, bind).create().get().onBind(bind));
		music.registerCallback(new MusicCallback.Stub() {
			@Override
			public void complete() {
				completed = true;
			}
		});
		pass(0);
		assertEquals(3000, music.getMax());
		music.play();
		pass(1000);
		music.pause();
		assertEquals(1000, music.getCurrent());
		pass(1000);
		assertEquals(1000, music.getCurrent());
		music.seekTo(2500);
		music.play();
		pass(600);
		assertTrue(completed);
	}

	@Test
	public void fmServiceGetsReadyPlaysPausesSeeksAndTellsTheEnd() throws Exception {
		Intent bind = new Intent().putExtra("path", PATH);
		FMAidl fm = FMAidl.Stub.asInterface(Robolectric.buildService(FMService.class, bind).create().get().onBind(bind));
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
	}
}
