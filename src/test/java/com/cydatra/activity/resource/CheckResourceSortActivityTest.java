/*
 * Tests CheckResourceSortActivity, the category page, opened from the home page grid and from the
 * Resource tab. The page loads three things: the album list, the horizontal hot strip and the age
 * list used to filter albums. openSongs builds it as the Resource tab does and is reused by the
 * album-page tests. Album lists are compared as comma-joined names through names.
 */
package com.cydatra.activity.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydatra.AppRun;
import com.cydatra.R;
import com.cydatra.activity.MainActivity;
import com.cydatra.adapter.homepage.checkresourcesort.CheckResourceSortAdapter;
import com.cydatra.bean.homepage.secpage.HotSortListViewItem;
import com.cydatra.widget.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The category page: opened from the home page and the Resource tab, its albums, hot strip and age filter. */
@RunWith(RobolectricTestRunner.class)
public class CheckResourceSortActivityTest {

	@Before
	public void start() {
		AppRun.device();
	}

	private static String names(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Joins names with commas and no leading comma, so two albums give "小星星儿歌集,动物儿歌".
			sb.append(i == 0 ? "" : ",").append(((HotSortListViewItem) list.getAdapter().getItem(i)).getName());
		}
		return sb.toString();
	}

	/** Opens category "儿歌" (id 1) as the Resource tab does. */
	static CheckResourceSortActivity openSongs() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckResourceSortActivity.class);
		// TAG 0 is what the Resource tab sends; the home page sends 1.
		intent.putExtra("id", "1").putExtra("word", "儿歌").putExtra("TAG", 0);
		return Browsing.open(CheckResourceSortActivity.class, intent);
	}

	@Test
	public void categoryOpensFromHomeAndFromResourceTabWithItsAlbumsAndHotStrip() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Browsing.tap(Browsing.filled((GridView) main.findViewById(R.id.gv_home_hotsort)), 0);
		Intent fromHome = shadowOf(main).getNextStartedActivity();
		assertEquals(1, fromHome.getIntExtra("TAG", -1));
		CheckResourceSortActivity sort = Browsing.open(CheckResourceSortActivity.class, fromHome);
		assertEquals("儿歌", ((TextView) sort.findViewById(R.id.tv_action_mycenter_babyinfo)).getText().toString());
		assertEquals("小星星儿歌集,动物儿歌", names(Browsing.filled((ListView) sort.findViewById(R.id.lv_sec_resource_sort))));
		HorizontalListView strip = Browsing.filled((HorizontalListView) sort.findViewById(R.id.horizontal_listview));
		// The hot strip holds eight entries.
		assertEquals(8, strip.getAdapter().getCount());
		assertEquals(View.VISIBLE, Browsing.row(strip, 0).getVisibility());

		// Switching to the Resource tab first; its tile 1 opens the tales category.
		main.findViewById(R.id.layout_resource).performClick();
		Browsing.tap(Browsing.filled((GridView) main.findViewById(R.id.gv_resource_home)), 1);
		Intent fromTab = shadowOf(main).getNextStartedActivity();
		assertEquals(0, fromTab.getIntExtra("TAG", -1));
		sort = Browsing.open(CheckResourceSortActivity.class, fromTab);
		assertEquals("童话故事", ((TextView) sort.findViewById(R.id.tv_action_mycenter_babyinfo)).getText().toString());
		assertEquals("森林童话,月亮船童话", names(Browsing.filled((ListView) sort.findViewById(R.id.lv_sec_resource_sort))));
	}

	@Test
	public void pickingAnAgeFiltersTheAlbums() {
		CheckResourceSortActivity sort = openSongs();
		ListView albums = Browsing.filled((ListView) sort.findViewById(R.id.lv_sec_resource_sort));
		// another category opened over it keeps its own id
		Intent tales = new Intent(RuntimeEnvironment.getApplication(), CheckResourceSortActivity.class);
		Browsing.open(CheckResourceSortActivity.class, tales.putExtra("id", "2").putExtra("word", "童话故事").putExtra("TAG", 0));
		ListView ages = Browsing.filled((ListView) sort.findViewById(R.id.age_listview));
		TextView toggle = sort.findViewById(R.id.tv_toggle_age);
		toggle.performClick();
		// The toggle shows the age panel.
		assertEquals(View.VISIBLE, sort.findViewById(R.id.rl_age).getVisibility());
		assertEquals("0-2岁", ((TextView) Browsing.row(ages, 0).findViewById(R.id.tv_age)).getText().toString());

		Browsing.tap(ages, 0);
		// Choosing an age hides the panel and puts the age into the toggle's label.
		assertEquals(View.GONE, sort.findViewById(R.id.rl_age).getVisibility());
		assertEquals("切换年龄(0-2岁)", toggle.getText().toString());
		AppRun.waitUntil(() -> albums.getAdapter().getCount() == 1);
		assertEquals("小星星儿歌集", names(albums));

		// Another age replaces the filter, leaving a different single album.
		Browsing.tap(ages, 2);
		AppRun.waitUntil(() -> albums.getAdapter().getCount() == 1 && names(albums).equals("动物儿歌"));
	}

	@Test
	public void failedRequestsSaySoAndCloseTheWaitDialog() {
		// The device is set down before the screen opens, so every request it makes fails.
		AppRun.device().setDown(true);
		openSongs();
		// ages, albums and the hot strip each say "网络异常"
		AppRun.waitUntil(() -> ShadowToast.shownToastCount() == 3);
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
		// Even when every request fails, the wait dialog is closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aRecycledRowShowsTheDescriptionOfItsNewAlbum() {
		CheckResourceSortActivity sort = openSongs();
		ListView albums = Browsing.filled((ListView) sort.findViewById(R.id.lv_sec_resource_sort));
		ArrayList<HotSortListViewItem> items = new ArrayList<HotSortListViewItem>();
		// A blank item has no description, so its row hides the description view.
		items.add(new HotSortListViewItem());
		items.add((HotSortListViewItem) albums.getAdapter().getItem(0));
		CheckResourceSortAdapter adapter = new CheckResourceSortAdapter(sort, items);
		View row = adapter.getView(0, null, albums);
		assertEquals(View.GONE, row.findViewById(R.id.tv_hotsort_description_listview).getVisibility());
		// Reusing that same row for a real album must show the description again, not keep it
		// hidden.
		assertEquals(View.VISIBLE, adapter.getView(1, row, albums).findViewById(R.id.tv_hotsort_description_listview).getVisibility());
	}

	@Test
	public void anAgeWithoutAlbumsSaysSoAndKeepsTheList() {
		CheckResourceSortActivity sort = openSongs();
		ListView albums = Browsing.filled((ListView) sort.findViewById(R.id.lv_sec_resource_sort));
		ListView ages = Browsing.filled((ListView) sort.findViewById(R.id.age_listview));
		sort.findViewById(R.id.tv_toggle_age).performClick();
		// Age 3 has no albums in this category.
		Browsing.tap(ages, 3);
		AppRun.waitUntil(() -> "暂时没有合集哦~".equals(ShadowToast.getTextOfLatestToast()));
		// The list keeps the albums it already showed.
		assertEquals("小星星儿歌集,动物儿歌", names(albums));
	}
}
