/*
 * Checks MainActivity and its four pager pages against StubBackend: the home sections and the
 * album change button, tab clicks and swipes recolouring the bottom bar, the back hint, the
 * resource tab's offline list, and the my-center rows and login state. A launched screen is
 * checked through the next started Intent, and the target activity is never run. Grids are filled
 * from HTTP replies on other threads, so most checks wait with AppRun.waitUntil.
 */
package com.cydatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cydatra.AppRun;
import com.cydatra.R;
import com.cydatra.activity.loginregister.AccountTest;
import com.cydatra.activity.loginregister.LoginActivity;
import com.cydatra.activity.loginregister.RegisterActivity;
import com.cydatra.activity.mycenter.AboutUsActivity;
import com.cydatra.activity.mycenter.AdviceActivity;
import com.cydatra.activity.mycenter.NotificationActivity;
import com.cydatra.activity.mycenter.SoftWareSettingActivity;
import com.cydatra.activity.mycenter.bundle.BundleBuDingActivity;
import com.cydatra.activity.mycenter.mysongbook.MySongResourceActivity;
import com.cydatra.activity.resource.SearchResourceActivity;
import com.cydatra.activity.shop.MyShopActivity;
import com.cydatra.bean.homepage.HomeHotUnionGridViewItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

/** The launcher and its four pages, started as the manifest starts them, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity activity;
	private ViewPager pager;

	/**
	 * Runs before every test, so the backend is up, earlier screens are detached and device
	 * services are set before MainActivity starts.
	 */
	@Before
	public void start() {
		AppRun.device();
	}

	private void launch() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		pager = activity.findViewById(R.id.pager_home);
	}

	private GridView grid(int id) {
		GridView grid = activity.findViewById(id);
		// Returns only once the adapter exists and holds an item; asserting a count straight away
		// would race the HTTP reply.
		AppRun.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		return grid;
	}

	private Set<String> albums(GridView grid) {
		Set<String> ids = new HashSet<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Items are cast to HomeHotUnionGridViewItem, so this helper only suits the hot-album
			// grid.
			ids.add(((HomeHotUnionGridViewItem) grid.getAdapter().getItem(i)).getId());
		}
		return ids;
	}

	private int green() {
		// A tab counts as selected when its text has this colour.
		return activity.getResources().getColor(R.color.green);
	}

	private int tabColor(int id) {
		return ((TextView) activity.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void homePageFillsItsSectionsFromTheBackend() {
		launch();
		assertEquals(0, pager.getCurrentItem());
		// The expected counts must match what the backend serves for each section.
		assertEquals(6, grid(R.id.gv_home_hotsort).getAdapter().getCount());
		assertEquals(8, grid(R.id.gv_home_hotunion).getAdapter().getCount());
		assertEquals(6, grid(R.id.gv_home_hotfm).getAdapter().getCount());
		ViewPager banner = activity.findViewById(R.id.viewPager);
		AppRun.waitUntil(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 5);
		assertTrue(((TextView) activity.findViewById(R.id.tv_ad)).getText().length() > 0);
	}

	@Test
	public void changeShowsAnotherSetOfAlbums() {
		launch();
		GridView union = grid(R.id.gv_home_hotunion);
		Set<String> before = albums(union);
		activity.findViewById(R.id.btn_home_hotunion_change).performClick();
		// The toast check depends on no looper idle having run since the click on change.
		union.performItemClick(union.getChildAt(0), 0, 0); // before the new set arrives
		assertEquals("当前网络不好，稍后再点", ShadowToast.getTextOfLatestToast());
		// Waits for a full set of 8 whose ids differ from the earlier set; comparing sets ignores
		// order.
		AppRun.waitUntil(() -> union.getAdapter().getCount() == 8 && !albums(union).equals(before));
		assertNotEquals(before, albums(union));
	}

	@Test
	public void pagesRecreatedWithTheActivityStillMoveAndOpenScreens() {
		// recreate() rebuilds the activity as a configuration change would, so the clicks run
		// against pages restored by the fragment manager.
		activity = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
		pager = activity.findViewById(R.id.pager_home);
		activity.findViewById(R.id.btn_home_hotsortmore).performClick();
		assertEquals(1, pager.getCurrentItem());
		activity.findViewById(R.id.btn_resource_home_serachresource).performClick();
		// next() takes the newest started Intent from the shadow, so each call uses up one Intent.
		assertEquals(SearchResourceActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void tabsAndSwipesMoveThePagesAndTheTabBarFollows() {
		launch();
		activity.findViewById(R.id.layout_fm).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(green(), tabColor(R.id.tv_home_actionbar_buttom_fm));
		assertNotEquals(green(), tabColor(R.id.tv_home_actionbar_buttom_home));

		// setCurrentItem stands for a swipe here, so the tab bar must follow page changes and not
		// only tab clicks.
		pager.setCurrentItem(3);
		assertEquals(green(), tabColor(R.id.tv_home_actionbar_buttom_mycenter));
		assertNotEquals(green(), tabColor(R.id.tv_home_actionbar_buttom_fm));
	}

	@Test
	public void resourceAndFmTabsListEverything() {
		launch();
		activity.findViewById(R.id.layout_resource).performClick();
		assertEquals(6, grid(R.id.gv_resource_home).getAdapter().getCount());
		activity.findViewById(R.id.layout_fm).performClick();
		assertEquals(6, grid(R.id.gv_fm_home).getAdapter().getCount());
	}

	@Test
	public void resourceTabOpenedOfflineShowsTheCategoriesSeenBefore() throws Exception {
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		activity = first.get();
		activity.findViewById(R.id.layout_resource).performClick();
		grid(R.id.gv_resource_home);
		first.pause().stop().destroy(); // the app is left and the tab's list cached
		// The backend goes down only after the list was fetched online, so the second launch can
		// show only what was kept.
		AppRun.device().setDown(true);
		launch();
		activity.findViewById(R.id.layout_resource).performClick();
		GridView grid = grid(R.id.gv_resource_home);
		// The loading view is a sibling reached through the grid's parent; both views must settle
		// before the count is checked.
		View loading = ((View) grid.getParent()).findViewById(R.id.loading_music);
		AppRun.waitUntil(() -> loading.getVisibility() == View.GONE && grid.getVisibility() == View.VISIBLE);
		assertEquals(6, grid.getAdapter().getCount());
		int failures = 0;
		// Each round records the toast count, sleeps in real time so failing requests can return,
		// then idles without moving the clock. Equal counts after the last round mean that round
		// added no failure toast.
		for (int i = 0; i < 2; i++) { // the first failures come in, then the tabs re-send nothing before the clock moves
			failures = ShadowToast.shownToastCount();
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(failures, ShadowToast.shownToastCount());
	}

	@Test
	public void moreButtonsMoveToTheirTabs() {
		launch();
		activity.findViewById(R.id.btn_home_hotsortmore).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(green(), tabColor(R.id.tv_home_actionbar_buttom_resource));
		pager.setCurrentItem(0);
		activity.findViewById(R.id.btn_home_hotfmmore).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(green(), tabColor(R.id.tv_home_actionbar_buttom_fm));
	}

	@Test
	public void firstBackOnlyShowsTheExitHint() {
		launch();
		// onKeyUp returning true means the back key was consumed.
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void shopButtonOpensTheShop() {
		launch();
		activity.findViewById(R.id.iv_mycenter_actionbar_shop).performClick();
		assertEquals(MyShopActivity.class.getName(), next().getComponent().getClassName());
	}

	private Intent next() {
		return shadowOf(activity).getNextStartedActivity();
	}

	private void openMyCenter() {
		activity.findViewById(R.id.layout_mycenter).performClick();
		// The my-center views exist only once that page is built, so findViewById returns null
		// until then.
		AppRun.waitUntil(() -> activity.findViewById(R.id.layout_mycenter_softwaresetting) != null);
	}

	@Test
	public void myCenterLoggedOutOffersLoginAndRegister() {
		launch();
		openMyCenter();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mycenter_home_personalshow_unlogin).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.mycenter_home_personalshow_login).getVisibility());
		activity.findViewById(R.id.btn_mycenter_home_login).performClick();
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		activity.findViewById(R.id.btn_mycenter_home_register).performClick();
		assertEquals(RegisterActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void myCenterRowsOpenTheirScreens() {
		launch();
		openMyCenter();
		// rows and screens are parallel arrays, so index i of one must match index i of the other.
		int[] rows = { R.id.layout_mycenter_softwaresetting, R.id.layout_mycenter_notification,
				R.id.layout_mycenter_advice, R.id.layout_mycenter_aboutus,
				R.id.layout_mycenter_bundle_buding, R.id.layout_mycenter_mysongresource };
		Class<?>[] screens = { SoftWareSettingActivity.class, NotificationActivity.class,
				AdviceActivity.class, AboutUsActivity.class, BundleBuDingActivity.class,
				MySongResourceActivity.class };
		for (int i = 0; i < rows.length; i++) {
			activity.findViewById(rows[i]).performClick();
			Intent started = next();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			if (screens[i] == AdviceActivity.class) {
				// The default of -1 makes a missing feedback extra fail the check for 0.
				assertEquals(0, started.getIntExtra("feedback", -1));
			}
		}
	}

	@Test
	public void myCenterLoggedInShowsTheUserAndUnreadCount() throws Exception {
		// The answer's tokens are stored before launch, so the page is built in the logged-in
		// state.
		AppRun.logIn(AccountTest.newUser("xiaoming", "13900000003", "secret1"));

		launch();
		openMyCenter();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mycenter_home_personalshow_login).getVisibility());
		TextView name = activity.findViewById(R.id.tv_mycenter_login_username);
		TextView badge = activity.findViewById(R.id.tv_mycenter_notification_number);
		// The name and the badge are both set from replies, so the test waits for both before
		// checking the count text.
		AppRun.waitUntil(() -> "xiaoming".contentEquals(name.getText()) && badge.getVisibility() == View.VISIBLE);
		assertEquals("2", badge.getText().toString());
	}
}
