/*
 * Tests CheckResourceUnionActivity, the album page, and the extras every opener must send it.
 * openAlbum builds the Intent as the category list does, tracks waits for the track list, and
 * adapter gives the track items. Favour tests go through the backend as a logged-in user. Download
 * tests use Browsing.runDownloads to run the queued DownMp3Service starts, then check the file and
 * the track's new local path.
 */
package com.cydatra.activity.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.cydatra.AppRun;
import com.cydatra.R;
import com.cydatra.activity.MainActivity;
import com.cydatra.activity.musicplayer.MusicPlayerActivity;
import com.cydatra.adapter.resource.ResourceCheckUnionAdapter;
import com.cydatra.bean.resource.MusicResource;
import com.cydatra.widget.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The album page: opened from lists, its tracks, play, favour and download. */
@RunWith(RobolectricTestRunner.class)
public class CheckResourceUnionActivityTest {

	@Before
	public void start() {
		AppRun.device();
	}

	/** Opens an album with the extras the category list sends. */
	private static CheckResourceUnionActivity openAlbum(String id, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckResourceUnionActivity.class);
		// The cover and bid image paths are both derived from the album id.
		intent.putExtra("id", id).putExtra("cover", "http://media.example/img/album" + id + ".png")
				.putExtra("bid", "http://media.example/img/album" + id + "_bg.png").putExtra("albumName", name);
		return Browsing.open(CheckResourceUnionActivity.class, intent);
	}

	private static ListView tracks(CheckResourceUnionActivity album) {
		return Browsing.filled((ListView) album.findViewById(R.id.lv_resource_checkunion));
	}

	private static ResourceCheckUnionAdapter adapter(ListView list) {
		return (ResourceCheckUnionAdapter) list.getAdapter();
	}

	private static void waitForToast(String text) {
		AppRun.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void assertShowsItsTracks(CheckResourceUnionActivity album) {
		// The play-all label must count exactly the tracks shown.
		int count = tracks(album).getCount();
		assertTrue(count > 0);
		assertEquals("播放全部(共" + count + "首)",
				((Button) album.findViewById(R.id.btn_resource_checkunion_playall)).getText().toString());
	}

	@Test
	public void albumOpensFromTheCategoryListTheStripAndTheHomePageWithItsTracks() {
		CheckResourceSortActivity sort = CheckResourceSortActivityTest.openSongs();
		Browsing.tap(Browsing.filled((ListView) sort.findViewById(R.id.lv_sec_resource_sort)), 0);
		Intent fromList = shadowOf(sort).getNextStartedActivity();
		assertEquals("小星星儿歌集", fromList.getStringExtra("albumName"));
		CheckResourceUnionActivity album = Browsing.open(CheckResourceUnionActivity.class, fromList);
		assertShowsItsTracks(album);
		assertEquals("小星星", adapter(tracks(album)).getItem(0).getTitle());
		// This album holds three tracks.
		assertEquals(3, tracks(album).getCount());

		// The hot strip on the same category page also opens an album.
		Browsing.tap(Browsing.filled((HorizontalListView) sort.findViewById(R.id.horizontal_listview)), 0);
		assertShowsItsTracks(Browsing.open(CheckResourceUnionActivity.class, shadowOf(sort).getNextStartedActivity()));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// So does the hot album grid on the home page.
		Browsing.tap(Browsing.filled((GridView) main.findViewById(R.id.gv_home_hotunion)), 0);
		assertShowsItsTracks(Browsing.open(CheckResourceUnionActivity.class, shadowOf(main).getNextStartedActivity()));
	}

	@Test
	public void aTrackAndPlayAllStartThePlayer() {
		CheckResourceUnionActivity album = openAlbum("101", "小星星儿歌集");
		Browsing.tap(tracks(album), 1);
		Intent one = shadowOf(album).getNextStartedActivity();
		assertEquals(MusicPlayerActivity.class.getName(), one.getComponent().getClassName());
		// FLAG 1 plays a single track; play-all below sends FLAG 0 with the album id instead of
		// one song.
		assertEquals(1, one.getIntExtra("FLAG", -1));
		MusicResource song = one.getParcelableExtra("mysongbean");
		assertEquals("1002", song.getArticle_id());
		assertEquals("http://media.example/audio/2.mp3", song.getFile_url());
		assertEquals("拍拍手", one.getStringExtra("title_union"));
		assertEquals("小星星儿歌集", one.getStringExtra("albumName"));
		assertEquals("http://media.example/img/album101.png", one.getStringExtra("cover"));

		album.findViewById(R.id.btn_resource_checkunion_playall).performClick();
		Intent all = shadowOf(album).getNextStartedActivity();
		assertEquals(MusicPlayerActivity.class.getName(), all.getComponent().getClassName());
		assertEquals(0, all.getIntExtra("FLAG", -1));
		assertEquals("101", all.getStringExtra("id"));
		assertEquals("小星星儿歌集", all.getStringExtra("albumName"));
		assertEquals("http://media.example/img/album101.png", all.getStringExtra("cover"));
	}

	@Test
	public void aLoggedInUserFavoursAndUnfavoursATrackAndTheWholeAlbum() throws Exception {
		// Favouring needs a logged-in user.
		Browsing.logInNewUser();
		CheckResourceUnionActivity album = openAlbum("102", "动物儿歌");
		ListView list = tracks(album);
		Browsing.row(list, 0).findViewById(R.id.btn_union_favor).performClick();
		waitForToast("收藏成功");
		// A tag of "collect" marks a favoured row, and unfavouring clears it to null.
		assertEquals("collect", Browsing.row(list, 0).findViewById(R.id.btn_union_favor).getTag());
		Browsing.row(list, 0).findViewById(R.id.btn_union_favor).performClick();
		waitForToast("取消收藏成功");
		assertNull(Browsing.row(list, 0).findViewById(R.id.btn_union_favor).getTag());

		album.findViewById(R.id.btn_resource_checkunion_favorall).performClick();
		waitForToast("收藏成功");
		// the backend keeps them for this user: the album opened again shows both collected
		ListView again = tracks(openAlbum("102", "动物儿歌"));
		assertEquals("collect", Browsing.row(again, 0).findViewById(R.id.btn_union_favor).getTag());
		assertEquals("collect", Browsing.row(again, 1).findViewById(R.id.btn_union_favor).getTag());

		// A second favour-all click on the first screen now unfavours the whole album.
		album.findViewById(R.id.btn_resource_checkunion_favorall).performClick();
		waitForToast("取消收藏成功");
		assertTrue(!adapter(list).getItem(0).isCollect() && !adapter(list).getItem(1).isCollect());
		ListView cleared = tracks(openAlbum("102", "动物儿歌"));
		// A fresh load confirms the backend cleared both tracks.
		assertTrue(!adapter(cleared).getItem(0).isCollect() && !adapter(cleared).getItem(1).isCollect());
	}

	@Test
	public void favouringWhenLoggedOutAsksToLogIn() {
		CheckResourceUnionActivity album = openAlbum("102", "动物儿歌");
		ListView list = tracks(album);
		Browsing.row(list, 0).findViewById(R.id.btn_union_favor).performClick();
		assertEquals("请先登录哦~", ShadowToast.getTextOfLatestToast());
		album.findViewById(R.id.btn_resource_checkunion_favorall).performClick();
		// The row button and the favour-all button show different toasts.
		assertEquals("您还没有登录哦~", ShadowToast.getTextOfLatestToast());
		// The track stays uncollected.
		assertTrue(!adapter(list).getItem(0).isCollect());
	}

	@Test
	public void anAlbumTheServerDoesNotKnowLetsTheScreenGo() {
		// Id 999 has no tracks.
		openAlbum("999", "无");
		AppRun.waitUntil(() -> "暂无音乐呢~".equals(ShadowToast.getTextOfLatestToast()));
		// The wait dialog is closed even so.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aFailedTrackListClosesTheWaitDialog() {
		AppRun.device().setDown(true);
		openAlbum("101", "小星星儿歌集");
		waitForToast("网络异常");
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void withoutAnSdCardADownloadGoesToTheDeviceAndTheTrackGetsItsPath() {
		// With no SD card mounted, the download is expected in the app's files directory instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		ListView list = tracks(openAlbum("109", "海洋的秘密"));
		Browsing.row(list, 1).findViewById(R.id.btn_union_down).performClick();
		// Exactly one service start for one track.
		assertEquals(1, Browsing.runDownloads());
		File turtle = new File(RuntimeEnvironment.getApplication().getFilesDir(), "海龟回家.mp3");
		assertTrue(turtle.length() > 0);
		// The track's file_url now holds the local path instead of the remote address.
		assertEquals(turtle.getPath(), adapter(list).getItem(1).getFile_url());
	}

	@Test
	public void downloadsGoToTheBuDingFolderAndTheTracksAreMarked() {
		File folder = new File(Environment.getExternalStorageDirectory(), "BuDing");
		CheckResourceUnionActivity album = openAlbum("109", "海洋的秘密");
		ListView list = tracks(album);
		Browsing.row(list, 1).findViewById(R.id.btn_union_down).performClick();
		assertEquals("正在下载", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Browsing.runDownloads());
		File turtle = new File(folder, "海龟回家.mp3");
		// The full completion toast names the file and, after a newline, its local path.
		waitForToast("海龟回家.mp3下载完成\n本地路径：" + turtle.getPath());
		assertTrue(turtle.length() > 0);
		assertEquals(turtle.getPath(), adapter(list).getItem(1).getFile_url());
		// The untouched track keeps its remote address.
		assertEquals("http://media.example/audio/22.mp3", adapter(list).getItem(0).getFile_url());

		CheckResourceUnionActivity seasons = openAlbum("110", "四季的故事");
		ListView songs = tracks(seasons);
		seasons.findViewById(R.id.btn_resource_checkunion_downall).performClick();
		// Download-all starts one service per track: four for this album.
		assertEquals(4, Browsing.runDownloads());
		waitForToast("全部下载完成");
		for (int i = 0; i < 4; i++) {
			MusicResource song = adapter(songs).getItem(i);
			assertEquals(new File(folder, song.getTitle() + ".mp3").getPath(), song.getFile_url());
		}

		// opened again, both albums mark what was downloaded
		ListView marked = tracks(openAlbum("110", "四季的故事"));
		for (int i = 0; i < 4; i++) {
			assertEquals("download", Browsing.row(marked, i).findViewById(R.id.btn_union_down).getTag());
		}
		ListView ocean = tracks(openAlbum("109", "海洋的秘密"));
		// Only the downloaded second track is marked; the first keeps a null tag.
		assertNull(Browsing.row(ocean, 0).findViewById(R.id.btn_union_down).getTag());
		assertEquals("download", Browsing.row(ocean, 1).findViewById(R.id.btn_union_down).getTag());
	}
}
