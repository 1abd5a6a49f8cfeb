/*
 * Drives the search screen end to end: each test opens the main activity, switches to the resource
 * tab, taps its search button and takes the search activity from the intent that tap started. It
 * then types keywords and reads the result list. find() is the shared step. Every test must call
 * openFromResourceTab first, because find() and result() use the search and results fields it
 * sets. The tests check the highlighted span, the intent a tapped row starts, the blank-input
 * toast, and how favour and download state shows on a later search.
 */
package com.cydatra.activity.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cydatra.AppRun;
import com.cydatra.R;
import com.cydatra.activity.MainActivity;
import com.cydatra.activity.musicplayer.MusicPlayerActivity;
import com.cydatra.bean.resource.MusicResource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Search, opened from the Resource tab: matches with the keyword highlighted, play, favour, download. */
@RunWith(RobolectricTestRunner.class)
public class SearchResourceActivityTest {

	/**
	 * Set by openFromResourceTab; null until it has run.
	 */
	private SearchResourceActivity search;
	private ListView results;

	@Before
	public void start() {
		// Runs before every test, so each test starts from whatever AppRun.device() prepares.
		AppRun.device();
	}

	private void openFromResourceTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.layout_resource).performClick();
		// The search button exists only once the resource tab has loaded; clicking before then
		// would call performClick on null.
		AppRun.waitUntil(() -> main.findViewById(R.id.btn_resource_home_serachresource) != null);
		main.findViewById(R.id.btn_resource_home_serachresource).performClick();
		// The intent the main screen just started goes to Browsing.open, and the activity it
		// returns is used as the live search screen.
		search = Browsing.open(SearchResourceActivity.class, shadowOf(main).getNextStartedActivity());
		results = search.findViewById(R.id.lv_resource_searchhome);
	}

	private void find(String word, int expected) {
		// Keeping the previous adapter lets the wait below tell a fresh search from the last one;
		// without it, a repeated search would pass on the old adapter.
		Object before = results.getAdapter();
		((EditText) search.findViewById(R.id.et_searchResource)).setText(word);
		search.findViewById(R.id.btn_resource_searchmusic).performClick();
		// The results come back asynchronously, so a new adapter object is the sign that this
		// search has finished.
		AppRun.waitUntil(() -> results.getAdapter() != null && results.getAdapter() != before);
		// The count must match exactly, and zero is allowed as long as an adapter was set.
		assertEquals(expected, results.getAdapter().getCount());
	}

	private MusicResource result(int position) {
		// Items are cast to MusicResource, so this fails with a ClassCastException if the adapter
		// holds any other type.
		return (MusicResource) results.getAdapter().getItem(position);
	}

	@Test
	public void aKeywordFindsTracksHighlightedAndATapPlaysOne() {
		openFromResourceTab();
		// Six rows contain the keyword.
		find("小", 6);
		TextView name = Browsing.row(results, 4).findViewById(R.id.tv_resource_searchresource_songname);
		assertEquals("迷路的小鹿", name.getText().toString());
		Spanned text = (Spanned) name.getText();
		ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		// Exactly one span runs from 3 to 4, covering only the matched character at index 3 of the
		// five-character title.
		assertEquals(3, text.getSpanStart(spans[0]));
		assertEquals(4, text.getSpanEnd(spans[0]));
		assertEquals(search.getResources().getColor(R.color.green), spans[0].getForegroundColor());

		Browsing.tap(results, 4);
		Intent play = shadowOf(search).getNextStartedActivity();
		assertEquals(MusicPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("1008", play.getStringExtra("id"));
		// The player is opened with the tapped row's id and a FLAG of 3; -1 is only the default
		// returned when the extra is missing.
		assertEquals(3, play.getIntExtra("FLAG", -1));
	}

	@Test
	public void aWordThatMatchesNothingEmptiesTheListAndABlankOneIsRefused() {
		openFromResourceTab();
		find("abc", 1);
		// A search with no hits still replaces the adapter, so find() returns and then sees zero
		// rows.
		find("恐龙", 0);
		((EditText) search.findViewById(R.id.et_searchResource)).setText("   ");
		search.findViewById(R.id.btn_resource_searchmusic).performClick();
		// A spaces-only keyword never reaches a search: the toast is read straight away, with no
		// wait for an adapter.
		assertEquals("请输入有效内容", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aResultIsFavouredWhenLoggedInAndDownloadedThenMarked() throws Exception {
		openFromResourceTab();
		find("春", 2);
		Browsing.row(results, 0).findViewById(R.id.btn_mycenter_mysongbook_search_favor).performClick();
		// Before a login the favour button shows only a toast.
		assertEquals("请先登录哦~", ShadowToast.getTextOfLatestToast());

		Browsing.logInNewUser();
		Browsing.row(results, 0).findViewById(R.id.btn_mycenter_mysongbook_search_favor).performClick();
		// Favouring completes asynchronously, so the test waits for the success toast before
		// reading the item.
		AppRun.waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(result(0).isCollect());

		Browsing.row(results, 1).findViewById(R.id.btn_mycenter_mysongbook_search_down).performClick();
		// Exactly one download was queued and run.
		assertEquals(1, Browsing.runDownloads());
		File file = new File(Environment.getExternalStorageDirectory(), "BuDing/春天来了.mp3");
		// The completion toast joins the file name and the full local path, so the wait matches
		// the whole string.
		AppRun.waitUntil(() -> ("春天来了.mp3下载完成\n本地路径：" + file.getPath()).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(file.length() > 0);
		// After the download, the item's file_url is replaced by the local file's path.
		assertEquals(file.getPath(), result(1).getFile_url());

		// searched again: collected for this user, and marked as downloaded
		find("春", 2);
		assertEquals("春晓", result(0).getTitle());
		// Each state stays on its own row: the first row is collected but not downloaded, and the
		// second is downloaded but not collected.
		assertTrue(result(0).isCollect() && !result(0).isDownLoad());
		assertTrue(result(1).isDownLoad() && !result(1).isCollect());
		// The download button's tag marks the downloaded row.
		assertEquals("download", Browsing.row(results, 1).findViewById(R.id.btn_mycenter_mysongbook_search_down).getTag());
	}
}
