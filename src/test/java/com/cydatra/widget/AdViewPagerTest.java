/*
 * Loads the home page from MainActivity, waits until the banner holds five ads, then checks where
 * a tap on each ad leads, how a second list replaces the first, the slideshow's life cycle and how
 * many page views the pager keeps. The slideshow turns pages from its own thread while holding the
 * banner's monitor. So every step that sets a page and then reads or taps it holds
 * synchronized(banner), and the page cannot change between the two. tapAd sends a down and an up
 * event at one point and waits for the main activity to start something.
 */
package com.cydatra.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydatra.AppRun;
import com.cydatra.R;
import com.cydatra.activity.MainActivity;
import com.cydatra.activity.fm.MyFmPlayerActivity;
import com.cydatra.activity.resource.CheckResourceSortActivity;
import com.cydatra.activity.resource.CheckResourceUnionActivity;
import com.cydatra.activity.shop.MyShopDetailActivity;
import com.cydatra.bean.banner.AdItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;

/** The home page banner: a tap on each kind of ad lands where its type says. */
@RunWith(RobolectricTestRunner.class)
public class AdViewPagerTest {

	private MainActivity main;
	private CustomViewPager banner;

	@Before
	public void start() {
		AppRun.device();
	}

	/** Shows ad i (-1: the page shown) and taps it, holding off the slideshow (it turns pages under the banner's lock). */
	private Intent tapAd(int i) {
		// Holding the banner's lock stops the slideshow from turning the page between setting it
		// and tapping it.
		synchronized (banner) {
			if (i >= 0) {
				// Without smooth scrolling the page changes at once, so the tap lands on the
				// chosen ad.
				banner.setCurrentItem(i, false);
			}
			long now = SystemClock.uptimeMillis();
			banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 40, 0));
			// Down and up at the same point 50 ms apart make a tap rather than a swipe.
			banner.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 40, 40, 0));
		}
		// The lambda cannot assign a local variable, so a one-element array carries the intent out
		// of it.
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each tap sees only the intent
		// it caused.
		AppRun.waitUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
		return started[0];
	}

	@Test
	public void eachKindOfAdOpensItsPage() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		banner = main.findViewById(R.id.viewPager);
		// All five ads must be loaded before any is tapped.
		AppRun.waitUntil(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 5);

		Intent album = tapAd(0);
		assertEquals(CheckResourceUnionActivity.class.getName(), album.getComponent().getClassName());
		assertEquals("106", album.getStringExtra("id"));
		assertEquals("古诗小课堂", album.getStringExtra("albumName"));
		assertEquals("http://media.example/img/album106_bg.png", album.getStringExtra("bid"));
		assertEquals("http://media.example/img/album106.png", album.getStringExtra("cover"));

		Intent category = tapAd(1);
		assertEquals(CheckResourceSortActivity.class.getName(), category.getComponent().getClassName());
		assertEquals("2", category.getStringExtra("id"));
		assertEquals("童话故事", category.getStringExtra("word"));
		// The category intent carries TAG 2; -1 is only the default when the extra is missing.
		assertEquals(2, category.getIntExtra("TAG", -1));

		Intent fm = tapAd(2);
		assertEquals(MyFmPlayerActivity.class.getName(), fm.getComponent().getClassName());
		assertEquals("202", fm.getStringExtra("id"));
		assertEquals("故事电台", fm.getStringExtra("name"));
		assertEquals("http://media.example/img/fm202.png", fm.getStringExtra("cover"));
		// The radio intent carries TAG 6.
		assertEquals(6, fm.getIntExtra("TAG", -1));

		Intent goods = tapAd(3);
		assertEquals(MyShopDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("401", goods.getStringExtra("goods_id"));

		Intent web = tapAd(4);
		// A web ad starts an ACTION_VIEW intent for its link rather than one of the app's own
		// screens.
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse("http://www.app-host.example/about.html"), web.getData());
	}

	/** A banner made in code takes a list and turns its pages, though none was laid out yet. */
	@Test
	public void aBannerMadeInCodeTurnsItsPages() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// This banner is never attached to a window, yet its slideshow must still run.
		AdViewPager ads = new AdViewPager(main);
		ads.setAdList(Arrays.asList(new AdItem("一", "http://media.example/img/ad1.png", "url", "a"),
				new AdItem("二", "http://media.example/img/ad2.png", "url", "b")));
		CustomViewPager pages = ads.findViewById(R.id.viewPager);
		// The wait ends once the slideshow reaches the second of the two pages.
		AppRun.waitUntil(() -> pages.getCurrentItem() == 1);
	}

	/** A second list replaces the first banner: one layout, the new title and dots, and a tap opens the ad shown. */
	@Test
	public void aSecondListReplacesTheFirst() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		banner = main.findViewById(R.id.viewPager);
		AppRun.waitUntil(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 5);
		AdViewPager ads = main.findViewById(R.id.adViewPager);
		synchronized (banner) {
			// The old banner is left on its last page, so the new list has to reset what is shown.
			banner.setCurrentItem(4, false);
		}
		ads.setAdList(Arrays.asList(new AdItem("一", "http://media.example/img/ad1.png", "url", "http://www.app-host.example/a.html"),
				new AdItem("二", "http://media.example/img/ad2.png", "url", "http://www.app-host.example/b.html")));
		// One child means the old layout was removed before the new one was added.
		assertEquals(1, ads.getChildCount());
		assertEquals("一", ((TextView) ads.findViewById(R.id.tv_ad)).getText().toString());
		// One dot per ad in the new list.
		assertEquals(2, ((ViewGroup) ads.findViewById(R.id.ll_circle)).getChildCount());
		// The replacement has its own pager, so the old reference would point at a view that is no
		// longer shown.
		banner = ads.findViewById(R.id.viewPager);
		synchronized (banner) {
			shadowOf(Looper.getMainLooper()).idle();
			// Whichever page the slideshow left showing decides which link the tap should open.
			String shown = banner.getCurrentItem() == 0 ? "a" : "b";
			// tapAd(-1) taps without moving the page. Taking the lock again inside tapAd works
			// because Java monitors are reentrant.
			assertEquals(Uri.parse("http://www.app-host.example/" + shown + ".html"), tapAd(-1).getData());
		}
	}

	/** The slideshow stops when the banner leaves the window and starts again when it comes back. */
	@Test
	public void theSlideshowRunsOnlyWhileTheBannerIsShown() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		banner = main.findViewById(R.id.viewPager);
		AppRun.waitUntil(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 5);
		AdViewPager ads = main.findViewById(R.id.adViewPager);
		Field slideshow = AdViewPager.class.getDeclaredField("scheduledExecutorService");
		slideshow.setAccessible(true);
		// The executor is captured before removal, because reattaching may install a new one,
		// which is read afresh below.
		ExecutorService shown = (ExecutorService) slideshow.get(ads);
		ViewGroup parent = (ViewGroup) ads.getParent();
		// Removing the banner from its parent detaches it from the window, which must shut the
		// slideshow down.
		parent.removeView(ads);
		assertTrue(shown.isShutdown());
		parent.addView(ads);
		// Reattaching leaves a running executor in the field.
		assertFalse(((ExecutorService) slideshow.get(ads)).isShutdown());
	}

	/** Hand swipes come back to pages before all five have been made; each page keeps its own view. */
	@Test
	public void swipingBackAndForthKeepsOneViewPerPage() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		banner = main.findViewById(R.id.viewPager);
		AppRun.waitUntil(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 5);
		synchronized (banner) {
			// The pages are set in this order, going back to pages that were already made.
			for (int page : new int[] {0, 1, 2, 1, 2, 3}) {
				banner.setCurrentItem(page, false);
			}
			// At page 3 the pager keeps one page on each side, so three views remain and each page
			// has exactly one.
			assertEquals(3, banner.getChildCount()); // pages 2, 3 and 4
		}
	}
}
