/*
 * Stands in for the system's service handling so tests can drive FMServiceBroadCast. run() drains
 * the application's queue of started-service intents, creates one service controller the first
 * time an intent for this class appears, and passes each such intent to onStartCommand with a
 * rising start id. It then idles the main looper so that work the service posted gets to run. The
 * controller and the start id are static and so are shared by every call, and destroy() drops the
 * controller so the next run() builds a new service.
 */
package com.cydatra.activity.fm;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.cydatra.service.fm.FMServiceBroadCast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Does for the tests what the system does: every startService of FMServiceBroadCast reaches one instance. */
final class FmServices {
	private static ServiceController<FMServiceBroadCast> service;
	/**
	 * destroy() never resets this, so start ids keep rising across tests in one run.
	 */
	private static int startId;

	private FmServices() {
	}

	static void run() {
		Intent started;
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// Intents for other services are taken off the queue here and dropped, not put back.
			if (!FMServiceBroadCast.class.getName().equals(started.getComponent().getClassName())) {
				continue;
			}
			if (service == null) {
				service = Robolectric.buildService(FMServiceBroadCast.class, started).create();
			}
			service.get().onStartCommand(started, 0, ++startId);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void destroy() {
		if (service != null) {
			service.destroy();
			service = null;
		}
	}

	/** The FM service's player. */
	static MediaPlayer mediaPlayer() {
		return ReflectionHelpers.getStaticField(FMServiceBroadCast.class, "mediaPlayer");
	}

	/** What the FM service's player holds: "<data source> <state>". */
	static String playerState() {
		MediaPlayer mp = mediaPlayer();
		// Gives "none" while the service's static player field is null, so the result can be
		// compared with playing(path) at any point.
		return mp == null ? "none" : shadowOf(mp).getDataSource() + " " + shadowOf(mp).getState();
	}

	static String playing(String path) {
		return DataSource.toDataSource(path) + " STARTED";
	}
}
