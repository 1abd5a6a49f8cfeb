package com.cydatra.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;

import com.cydatra.AppApplication;
import com.cydatra.AppRun;
import com.cydatra.activity.musicplayer.MusicRun;
import com.cydatra.bean.homepage.secpage.MusicPlayerListViewItem;
import com.cydatra.common.Constants;
import com.cydatra.service.music.MusicAidl;
import com.cydatra.service.music.MusicService;
import com.cydatra.service.music.MusicServiceBroadCast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The rules the player's jobs rest on, in the music service driven by the Intents and broadcasts the
 * player sends: the play mode at the list's ends, and the track count of the sleep clock.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceRulesTest {
	/**
	 * One helper per test instance; every check on what the service is playing goes through it.
	 */
	private final MusicRun run = new MusicRun();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() {
		AppRun.device();
	}

	private static String track(int index) {
		// Index 0 maps to the URL ending in 1.mp3, so track(i) names the (i+1)th file.
		return "http://media.example/audio/" + (index + 1) + ".mp3";
	}

	/** The player's list of n tracks, started at a position as the player starts it. */
	private void play(int n, int position) {
		ArrayList<MusicPlayerListViewItem> list = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			MusicPlayerListViewItem item = new MusicPlayerListViewItem();
			item.setTitle("track " + i);
			item.setFile_url(track(i));
			list.add(item);
		}
		// The start position is passed through this static field, not the intent, so it must be
		// set before the service starts.
		AppApplication.position = position;
		app.startService(new Intent(app, MusicServiceBroadCast.class).putParcelableArrayListExtra("musicList", list));
		// Returns only once the chosen track is playing, so later steps begin from a known track.
		run.waitFor(() -> run.playing(track(position)));
	}

	private void mode(String action) {
		// Builds actions such as com.cydatra.musicplayer.loop.list from the mode name.
		app.sendBroadcast(new Intent("com.cydatra.musicplayer." + action + ".list"));
		run.settle();
	}

	/** A 3-second track plays to its end and the next one is under way. */
	private void completeOne() {
		// Three seconds is each track's full length, and settling lets the next track get under
		// way.
		run.pass(3);
		run.settle();
	}

	@Test
	public void atTheListsEndsTheModesChooseTheNextTrack() {
		play(3, 2);
		mode("loop");
		// In loop mode the last of three tracks (index 2) wraps round to index 0.
		completeOne();
		assertTrue(run.playing(track(0)));
		play(1, 0);
		// A one-track list also comes back to its only track.
		completeOne();
		assertTrue(run.playing(track(0)));

		play(3, 2);
		mode("repeatone");
		completeOne();
		// Repeat-one restarts the same track; a position under one second shows it started again
		// from the beginning.
		assertTrue(run.playing(track(2)) && run.audio().getCurrentPosition() < 1000);

		play(1, 0);
		mode("random");
		completeOne();
		// With one track, random mode can only choose that track.
		assertTrue(run.playing(track(0)));
	}

	@Test
	public void trackCountStopsAfterThatManyCompletedTracksAndANewCountStartsAgain() {
		play(3, 0);
		mode("loop");
		// Asks the service to stop after two completed tracks.
		app.sendBroadcast(new Intent("com.cydatra.clock.STOPMUSIC_BY_TRACK").putExtra("clock_track", 2));
		completeOne();
		assertTrue(run.playing(track(1)));
		// Track 0 ended (count 1) and track 1 ended (count 2), so playback stops here.
		completeOne();
		assertFalse(run.playing());
		// Five more seconds with nothing playing shows it stays stopped.
		run.pass(5);
		assertFalse(run.playing());

		// a new count of one, then play again: it stops once that track has ended
		app.sendBroadcast(new Intent("com.cydatra.clock.STOPMUSIC_BY_TRACK").putExtra("clock_track", 1));
		// Resumes through the same start-service path the player uses. One completed track then
		// meets the new count of one.
		app.startService(new Intent(app, MusicServiceBroadCast.class).putExtra("STATE", Constants.MUSIC_PLAY));
		completeOne();
		assertFalse(run.playing());
	}

	@Test
	public void aCallRingingOrAnsweredPausesTheMusic() {
		play(1, 0);
		for (int state : new int[] { TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK }) {
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
			// The broadcast makes the service read the call state just set on the shadow telephony
			// manager.
			app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
			run.settle();
			assertFalse(run.playing());
		}
	}

	@Test
	public void stoppingTheServiceLetsItsPlayerGo() {
		play(1, 0);
		// The player is captured before the service is destroyed so its state can be checked
		// afterwards.
		MediaPlayer player = run.audio();
		run.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void theBoundServicePlaysOnceReadyAndAgainAfterAStop() throws Exception {
		Intent bind = new Intent().putExtra("path", track(0));
		MusicService service = Robolectric.buildService(MusicService.class, bind).create().get();
		MusicAidl music = MusicAidl.Stub.asInterface(service.onBind(bind));
		Field player = MusicService.class.getDeclaredField("mediaPlayer");
		player.setAccessible(true);
		// a phone's player refuses a call in a state that does not allow it
		shadowOf((MediaPlayer) player.get(service)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// Play is called on the bound service straight away; the checks after one second show that
		// it plays.
		music.play();
		run.pass(1);
		assertEquals(1000, music.getCurrent());
		music.stop();
		// After stop, restart must play again; a position that keeps rising afterwards shows
		// playback really resumed.
		music.restart();
		int at = music.getCurrent();
		run.pass(1);
		assertTrue(music.getCurrent() > at);
	}
}
