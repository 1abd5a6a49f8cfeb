/*
 * Prepares the Robolectric device and holds helpers the tests share. Tests call device() first. It
 * starts StubBackend and marks it up, detaches windows of activities recorded during the previous
 * test, mounts external storage, sets the phone's device id and gives every MediaPlayer source a
 * 3000 ms duration. post sends form data through HttpURLConnection, logIn writes login tokens into
 * PreferenceUtil, and waitUntil pumps the main looper while background HTTP replies arrive.
 */
package com.cydatra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.cydatra.common.PreferenceUtil;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.StubBackend;

/**
 * What a phone gives the app, set by the start and the tests (never by app code): external storage,
 * an IMEI, audio that prepares and plays; and the stand-in backend the app talks to.
 */
public class AppRun {

	/**
	 * device() sets this as the TelephonyManager device id. It is public so tests can refer to the
	 * same value.
	 */
	public static final String IMEI = "860000000000001";

	/** The screens shown by the test before, still in a window. */
	private static final List<Activity> shown = new ArrayList<>();

	/** Starts the stand-in backend (once per JVM, in service) and sets up the device. */
	public static StubBackend device() {
		StubBackend backend = StubBackend.start();
		// The backend lives across tests, so without this a setDown(true) from an earlier test
		// would carry over.
		backend.setDown(false);
		closeScreensOfEarlierTests();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		// Every data source reports a 3000 ms duration and a preparation delay of 0, so players
		// prepare at once and show 00:03.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		return backend;
	}

	/*
	 * Robolectric leaves an earlier test's screens in their windows, where the home banner's own timer
	 * (which runs while the banner is in a window) would still move them; taken out of their windows,
	 * as when a phone closes a screen, they stay still.
	 */
	private static void closeScreensOfEarlierTests() {
		for (Activity activity : shown) {
			View decor = activity.getWindow().getDecorView();
			// A null token means the decor is not attached to a window, so there is nothing to
			// remove.
			if (decor.getWindowToken() != null) {
				try {
					activity.getWindowManager().removeViewImmediate(decor);
				} catch (IllegalStateException e) {
					// the window was taken down; only the drawing Robolectric already dropped was left
				}
			}
		}
		// The list is emptied before the callback is registered, so from here it gathers only
		// activities created after this call.
		shown.clear();
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle state) {
				shown.add(activity);
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}

			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	/** A form POST to the backend, as the app sends it; the JSON answer. */
	public static JSONObject post(String url, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// The body must be written and closed before getInputStream, which completes the request
		// and reads the reply.
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = connection.getInputStream()) {
			// Reads the whole reply as UTF-8 and parses it as one JSON object; a body that is not
			// JSON throws JSONException.
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Keeps the tokens of a register or login answer the way the app's own login keeps them. */
	public static void logIn(JSONObject answer) throws Exception {
		PreferenceUtil preferences = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
		// getString throws when uid or a token is missing, so an answer without them stops the
		// test here.
		preferences.saveString("uid", answer.getString("uid"));
		preferences.saveString("oauth_token", answer.getString("oauth_token"));
		preferences.saveString("oauth_token_secret", answer.getString("oauth_token_secret"));
		preferences.saveBoolean("isLogin", true);
	}

	/** Runs the main looper until the condition holds: the app's HTTP answers arrive on other threads. */
	public static void waitUntil(BooleanSupplier condition) {
		// Sets a wall-clock deadline of 15 s. The looper is idled before each check so callbacks
		// posted by worker threads run first, and the 20 ms sleep gives those threads time between
		// rounds.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
