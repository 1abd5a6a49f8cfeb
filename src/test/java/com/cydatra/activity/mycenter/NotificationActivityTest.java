/*
 * Tests the notification list reached from my center's row and its unread badge. A new user is
 * logged in, so the backend has two unread notices for the badge to show. open taps the row and
 * pauses the launcher, then builds NotificationActivity from the sent Intent. back presses the
 * back button and hands the result to the launcher, then resumes it. The single test covers the
 * first fetch, the cached reopen, clearing, and the empty list that follows.
 */
package com.cydatra.activity.mycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydatra.AppRun;
import com.cydatra.R;
import com.cydatra.activity.MainActivity;
import com.cydatra.common.ACache;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

/** System notifications, opened from my center's "消息通知" row with its unread badge. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

	/**
	 * Kept as a controller, not only an activity, so it can be paused and resumed around each
	 * visit.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void start() {
		AppRun.device();
	}

	/** Opens the notifications from the row, as the fragment starts them (for a result). */
	private NotificationActivity open() {
		Intent sent = MyCenterRun.tap(main.get(), R.id.layout_mycenter_notification, NotificationActivity.class);
		// The launcher is paused while the notifications cover it, as on a phone; back resumes it.
		main.pause();
		return Robolectric.buildActivity(NotificationActivity.class, sent).setup().get();
	}

	/** Leaves the notifications by their back button and hands their result to my center. */
	private void back(NotificationActivity screen) {
		Intent sent = screen.getIntent();
		screen.findViewById(R.id.btn_actionbar_mycenter_notification_back).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The result is delivered with the Intent that started the screen, so the launcher can
		// match it to its request.
		shadowOf(main.get()).receiveResult(sent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		main.resume();
	}

	private static String row(ListView list, int position, int id) {
		// A fresh row view is built each time, with no view to reuse, so it always reflects the
		// adapter's data.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void unreadNoticesAreFetchedOnceListedNewestFirstCachedAndCleared() throws Exception {
		JSONObject user = MyCenterRun.newUser("mcnotice", "13760000031");
		main = MyCenterRun.myCenter();
		TextView badge = main.get().findViewById(R.id.tv_mycenter_notification_number);
		AppRun.waitUntil(() -> badge.getVisibility() == View.VISIBLE);
		// The new user has two unread notices, which the badge shows once it turns visible.
		assertEquals("2", badge.getText().toString());

		NotificationActivity screen = open();
		// The first visit is started with notify set to true.
		assertTrue(screen.getIntent().getBooleanExtra("notify", false));
		ListView list = screen.findViewById(R.id.lv_mycenter_notification);
		AppRun.waitUntil(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("新专辑上线", row(list, 0, R.id.tv_mycenter_notification_title));
		assertEquals("《四季的故事》已经上线，快去听听吧。", row(list, 0, R.id.tv_mycenter_notification_content));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(1706745600000L), row(list, 0, R.id.tv_mycenter_notification_time));
		assertEquals("欢迎使用", row(list, 1, R.id.tv_mycenter_notification_title));
		back(screen);
		assertEquals(View.GONE, badge.getVisibility());
		// Asking the backend directly shows that the visit marked both notices read on the server,
		// not only in the badge.
		JSONObject count = AppRun.post("https://www.app-host.example/index.php?app=api&mod=Notifytion&act=get_message_count",
				"oauth_token=" + user.getString("oauth_token"));
		assertEquals(0, count.getInt("count"));

		// reopened: the cached list, without asking the server again
		screen = open();
		// The second visit gets notify false and shows the list at once, with no waiting.
		assertFalse(screen.getIntent().getBooleanExtra("notify", true));
		ListView cached = screen.findViewById(R.id.lv_mycenter_notification);
		assertEquals(2, cached.getAdapter().getCount());
		assertEquals("新专辑上线", row(cached, 0, R.id.tv_mycenter_notification_title));

		screen.findViewById(R.id.tv_action_mycenter_babyinfo_clear).performClick();
		assertEquals("清空完成", ShadowToast.getTextOfLatestToast());
		// Clearing removes the "notify" entry from the "buding" cache.
		assertNull(ACache.get(screen, "buding").getAsObject("notify"));
		back(screen);

		screen = open();
		// After clearing there is no adapter at all, and the screen shows a toast.
		assertNull(((ListView) screen.findViewById(R.id.lv_mycenter_notification)).getAdapter());
		assertEquals("暂无通知", ShadowToast.getTextOfLatestToast());
	}
}
