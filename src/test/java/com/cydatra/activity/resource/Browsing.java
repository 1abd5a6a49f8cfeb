/*
 * Static helpers shared by the resource-browsing tests. They create a logged-in user, build a
 * screen from a recorded Intent after checking its target, wait for lists to fill, and lay lists
 * out so row views exist. They also run every DownMp3Service start the app queued. The only state
 * is the user counter.
 */
package com.cydatra.activity.resource;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.cydatra.AppRun;
import com.cydatra.activity.loginregister.AccountTest;
import com.cydatra.service.resource.DownMp3Service;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

/** Steps the browse tests share: a new logged-in user, opening a screen from an Intent, rows, downloads. */
final class Browsing {
	/**
	 * Atomic, so each call gets a distinct number.
	 */
	private static final AtomicInteger users = new AtomicInteger();

	private Browsing() {
	}

	/** Registers a new user through the backend and keeps its tokens as the app's login does. */
	static void logInNewUser() throws Exception {
		int n = users.incrementAndGet();
		// The "1380" prefix differs from DevicesTest's "1370", so users from the two helpers never
		// share a phone number.
		String phone = String.format("1380%07d", (System.nanoTime() / 1000 + n) % 10000000);
		AppRun.logIn(AccountTest.newUser("browse" + phone, phone, "secret1"));
	}

	/** Opens the screen the Intent names, as the system would. */
	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Waits until the list holds at least one item and returns it laid out. */
	static <T extends AdapterView<?>> T filled(T list) {
		AppRun.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	/** The row view at position, after laying the list out as the screen would. */
	static View row(AdapterView<?> list, int position) {
		// A fixed 480×1600 layout gives the list real children; only rows that fit in that height
		// can be returned.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		// getChildAt counts from the first visible row, so the position is shifted by it.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps the row at position. */
	static void tap(AdapterView<?> list, int position) {
		// The item id comes from the adapter.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
	}

	/** Runs every DownMp3Service start the app made, as the system runs an IntentService; returns how many. */
	static int runDownloads() {
		// Idling the main looper first lets work posted by earlier clicks issue its service
		// starts.
		shadowOf(Looper.getMainLooper()).idle();
		int count = 0;
		Intent start;
		// Drains every recorded start until none is left; any start not meant for DownMp3Service
		// fails the test.
		while ((start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			assertEquals(DownMp3Service.class.getName(), start.getComponent().getClassName());
			// Each start gets its own start id: 1, 2, and so on.
			Robolectric.buildIntentService(DownMp3Service.class, start).create().startCommand(0, ++count);
		}
		return count;
	}
}
