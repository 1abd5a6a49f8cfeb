/*
 * Helpers that open my-center screens the way a user does, starting from the launcher's my-center
 * page. myCenter builds MainActivity, taps the my-center tab and waits for its rows. tap clicks a
 * row and asserts which activity the resulting Intent names. open builds that activity from the
 * same Intent. newUser registers an account and logs it in so that screens see a signed-in user.
 */
package com.cydatra.activity.mycenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cydatra.AppRun;
import com.cydatra.R;
import com.cydatra.activity.MainActivity;
import com.cydatra.activity.loginregister.AccountTest;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** My-center screens opened the way a user opens them: from the rows of MainActivity's page 3 (MyCenterFragment). */
final class MyCenterRun {

	/**
	 * Only static helpers; no instances.
	 */
	private MyCenterRun() {
	}

	/** The launcher, moved to its my-center page. */
	static ActivityController<MainActivity> myCenter() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.layout_mycenter).performClick();
		// The page is built after the tap, so this waits until its settings row can be found.
		AppRun.waitUntil(() -> main.get().findViewById(R.id.layout_mycenter_softwaresetting) != null);
		return main;
	}

	/** Taps the view and asserts that it starts the screen; the Intent it sent. */
	static Intent tap(Activity from, int view, Class<? extends Activity> screen) {
		from.findViewById(view).performClick();
		Intent sent = shadowOf(from).getNextStartedActivity();
		// Fails the test when the tapped view starts some other activity.
		assertEquals(screen.getName(), sent.getComponent().getClassName());
		return sent;
	}

	/** Taps the view and brings up the screen it starts, with the Intent it sent. */
	static <T extends Activity> T open(Activity from, int view, Class<T> screen) {
		// setup() runs the new activity through creation and resume with the Intent the tap
		// produced, so it sees exactly what the caller sent.
		return Robolectric.buildActivity(screen, tap(from, view, screen)).setup().get();
	}

	/** Signs a new user up through the backend (SMS code, register) and keeps the login as the app does; the answer. */
	static JSONObject newUser(String name, String phone) throws Exception {
		// Every user made here has the same password; only the name and phone differ.
		JSONObject user = AccountTest.newUser(name, phone, "secret1");
		AppRun.logIn(user);
		return user;
	}
}
