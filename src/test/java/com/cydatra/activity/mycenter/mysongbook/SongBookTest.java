/*
 * Exercises MySongResourceActivity, which merges the user's collected songs from the backend with
 * songs downloaded into the BuDing folder on external storage. Tests seed both sides first:
 * collect posts to the backend through DevicesTest.call, and downloaded writes an mp3 file plus
 * its "download" cache entry. Only then does open build the screen and wait for its loading dialog
 * to close. open sets the activity and list fields that song, row and position read, so those
 * helpers only work after open.
 */
package com.cydatra.activity.mycenter.mysongbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydatra.AppRun;
import com.cydatra.R;
import com.cydatra.activity.MainActivity;
import com.cydatra.activity.musicplayer.MusicPlayerActivity;
import com.cydatra.activity.mycenter.bundle.DevicesTest;
import com.cydatra.bean.resource.MusicResource;
import com.cydatra.common.ACache;
import com.cydatra.service.resource.DownMp3Service;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/**
 * The song book ("my song book" row of my center): collected songs from the stand-in backend and
 * songs downloaded into the BuDing folder.
 */
@RunWith(RobolectricTestRunner.class)
public class SongBookTest {

	private JSONObject user;
	/**
	 * The folder the song book scans for downloaded mp3 files; tests write into it, or put a plain
	 * file in its place.
	 */
	private final File folder = new File(Environment.getExternalStorageDirectory(), "BuDing");

	@Before
	public void start() throws Exception {
		AppRun.device();
		// Reuses DevicesTest's registration, so the user is logged in before any screen is built.
		user = DevicesTest.newUser();
	}

	private void collect(String ids) throws Exception {
		DevicesTest.call(user, "Source/setCollection", "ids=" + ids);
	}

	/** A song downloaded as DownMp3Service leaves it: the file and its entry in the "download" cache. */
	private void downloaded(String articleId, String title) throws Exception {
		folder.mkdirs();
		File file = new File(folder, title + ".mp3");
		// Three bytes are enough; only the file's presence and name matter.
		Files.write(file.toPath(), new byte[] {1, 2, 3});
		MusicResource song = new MusicResource();
		song.setArticle_id(articleId);
		song.setTitle(title);
		song.setFile_url("http://media.example/audio/" + articleId + ".mp3");
		song.setDownloadPath(file.getPath());
		// The cache entry is keyed by the title, the same name the file carries before ".mp3".
		ACache.get(RuntimeEnvironment.getApplication(), "download").put(title, song);
	}

	private MySongResourceActivity activity;
	private ListView list;

	/** Opens the song book as my center does and waits until the collected songs have come. */
	private void open(int rows) {
		activity = Robolectric.buildActivity(MySongResourceActivity.class).setup().get();
		list = activity.findViewById(R.id.lv_mycenter_mysongbook);
		// Taken right after setup as the loading dialog; once it closes, the collection answer has
		// been handled.
		Dialog loading = ShadowDialog.getLatestDialog();
		AppRun.waitUntil(() -> !loading.isShowing());
		// The count is asserted straight after the dialog closes, with no further wait.
		assertEquals(rows, list.getAdapter().getCount());
	}

	private MusicResource song(int position) {
		return (MusicResource) list.getAdapter().getItem(position);
	}

	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Searches by title because the merged list's order is not fixed.
	 */
	private int position(String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(song(i).getTitle())) {
				return i;
			}
		}
		// Fails the test with the missing title rather than returning a bad index.
		throw new AssertionError("no row " + title);
	}

	@Test
	public void collectedAndDownloadedSongsAreEachListedOnce() throws Exception {
		collect("1001");
		collect("1002");
		// 1001 is both collected and downloaded, so the three ids 1001, 1002 and 1003 must give
		// exactly three rows.
		downloaded("1001", "小星星");
		downloaded("1003", "洗手歌");
		open(3);
		Set<String> titles = new HashSet<>();
		for (int i = 0; i < 3; i++) {
			titles.add(song(i).getTitle());
		}
		assertEquals(Set.of("小星星", "拍拍手", "洗手歌"), titles);
		MusicResource both = song(position("小星星"));
		assertTrue(both.isCollect() && both.isDownLoad());
		// The merged song takes its path from the downloaded file.
		assertEquals(new File(folder, "小星星.mp3").getPath(), both.getDownloadPath());
		assertEquals("拍拍手", ((TextView) row(position("拍拍手")).findViewById(R.id.tv_mycenter_mysongbook_songname)).getText());
	}

	@Test
	public void aBuDingFolderThatCannotBeListedLeavesTheCollectedSongs() throws Exception {
		collect("1004");
		// A plain file at the folder path means there is nothing to list, yet the collected song
		// must still appear.
		Files.write(folder.toPath(), new byte[0]); // there, but no folder to list
		open(1);
		assertEquals("小鸭子", song(0).getTitle());
	}

	@Test
	public void tappingASongPlaysItAsASongBookSong() throws Exception {
		collect("1004");
		open(1);
		list.performItemClick(row(0), 0, 0);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(MusicPlayerActivity.class.getName(), play.getComponent().getClassName());
		// FLAG 2 is the value the song book sends for playback.
		assertEquals(2, play.getIntExtra("FLAG", -1));
		MusicResource song = play.getParcelableExtra("mysongbean");
		assertEquals("小鸭子", song.getTitle());
		assertEquals("http://media.example/audio/4.mp3", song.getFile_url());
	}

	@Test
	public void aCollectedSongDownloadsIntoTheBuDingFolder() throws Exception {
		collect("1002");
		open(1);
		View down = row(0).findViewById(R.id.btn_mycenter_mysongbook_down);
		down.performClick();
		assertEquals("正在下载", ShadowToast.getTextOfLatestToast());
		// The button's tag switches to "download" once the download starts.
		assertEquals("download", down.getTag());
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(DownMp3Service.class.getName(), service.getComponent().getClassName());

		// handleIntent runs the service's work directly in the test.
		Robolectric.buildIntentService(DownMp3Service.class, service).create().handleIntent();
		File file = new File(folder, "拍拍手.mp3");
		// Only the toast's prefix is checked.
		AppRun.waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("拍拍手.mp3下载完成"));
		assertTrue(file.length() > 0);
	}

	@Test
	public void unfavouringASongTakesItOffTheSongBook() throws Exception {
		collect("1001");
		collect("1005");
		open(2);
		row(position("小星星")).findViewById(R.id.btn_mycenter_mysongbook_favor).performClick();
		AppRun.waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals("小花猫", song(0).getTitle());
		// The backend no longer lists the song as collected.
		assertFalse(DevicesTest.call(user, "Source/getCollection", "").contains("1001"));
	}

	@Test
	public void clearingAfterConfirmingEmptiesTheSongBookOnce() throws Exception {
		collect("1006");
		downloaded("1003", "洗手歌");
		downloaded("1004", "小鸭子");
		open(3);
		activity.findViewById(R.id.tv_action_mycenter_clearmysongbook).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Toasts are counted before confirming, so only those caused by clearing are measured.
		int toasts = ShadowToast.shownToastCount();
		confirm.findViewById(R.id.tv_ok).performClick();
		AppRun.waitUntil(() -> list.getAdapter().getCount() == 0);

		assertEquals(0, folder.listFiles().length);
		assertEquals(2, ShadowToast.shownToastCount() - toasts); // "清除成功" once, then the server's message
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// FLAG 7 with current 3 is what the clear sends to MainActivity.
		assertEquals(7, home.getIntExtra("FLAG", -1));
		assertEquals(3, home.getIntExtra("current", -1));
		// Exactly one screen was started.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(DevicesTest.call(user, "Source/getCollection", "").contains("1006"));
	}

	@Test
	public void clearingWithNothingCollected() throws Exception {
		open(0);
		activity.findViewById(R.id.tv_action_mycenter_clearmysongbook).performClick();
		assertEquals("暂无更多", ShadowToast.getTextOfLatestToast());
		// With nothing to clear, no confirm dialog appears.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		downloaded("1003", "洗手歌");
		open(1);
		activity.findViewById(R.id.tv_action_mycenter_clearmysongbook).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_ok).performClick();
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, folder.listFiles().length);
		// Reopening after the clear finds no rows.
		open(0);
	}
}
