/*
 * Opens MusicPlayerActivity with the extras each calling screen uses and checks what plays and
 * what the screen shows. FLAG picks the source: 0 is an album by id, 1 a track bean from an album
 * page, 2 a downloaded track bean, and 3 a single track id looked up on the server. MusicRun
 * follows the media player: settle drains pending work after a click, pass moves playback time
 * forward, and playing tells whether a given source is sounding. The backend serves album 101 with
 * TRACK1 to TRACK3, and some tests take it down or ask for ids it refuses.
 */
package com.cydatra.activity.musicplayer;

import static com.cydatra.activity.musicplayer.MusicRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.cydatra.AppRun;
import com.cydatra.R;
import com.cydatra.activity.loginregister.AccountTest;
import com.cydatra.bean.resource.MusicResource;
import com.cydatra.service.music.MusicServiceBroadCast;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import backend.StubBackend;

/** The music player as the app's screens open it, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerActivityTest {
	/**
	 * The tracks of album 101 in list order; playing() is checked against these addresses.
	 */
	static final String TRACK1 = "http://media.example/audio/1.mp3";
	static final String TRACK2 = "http://media.example/audio/2.mp3";
	static final String TRACK3 = "http://media.example/audio/3.mp3";

	private final MusicRun run = new MusicRun();
	private MusicPlayerActivity player;

	@Before
	public void start() {
		AppRun.device();
	}

	/**
	 * Points the intent at the player, so callers only fill in extras.
	 */
	private void open(Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), MusicPlayerActivity.class);
		player = Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup().get();
		// Returns only once something plays, so each test starts from running playback.
		run.waitFor(run::playing);
	}

	/** "Play all" on the album page of album 101 (its three tracks: 1.mp3, 2.mp3, 3.mp3). */
	private void playAlbum() {
		open(new Intent().putExtra("FLAG", 0).putExtra("id", "101").putExtra("albumName", "小星星儿歌集")
				.putExtra("cover", "http://media.example/img/album101.png"));
	}

	/** A track of album 101 as its album page and the song book hand it over. */
	private static MusicResource song() {
		MusicResource song = new MusicResource();
		song.setArticle_id("1002");
		song.setTitle("拍拍手");
		song.setFile_url(TRACK2);
		song.setFile_img("http://media.example/img/track1002.png");
		return song;
	}

	private void click(int id) {
		player.findViewById(id).performClick();
		run.settle();
	}

	@Test
	public void playAllOfAnAlbumPlaysItsFirstTrackAndListsTheAlbum() {
		playAlbum();
		// Play all starts at the first of the three tracks.
		assertTrue(run.playing(TRACK1));
		assertEquals(3, ((ListView) player.findViewById(R.id.lv_musicplayer_musiclist)).getAdapter().getCount());
	}

	@Test
	public void oneTrackOfAnAlbumPlaysAloneWithPreviousAndNextDisabled() {
		open(new Intent().putExtra("FLAG", 1).putExtra("mysongbean", (Parcelable) song())
				.putExtra("albumName", "小星星儿歌集").putExtra("cover", "http://media.example/img/album101.png"));
		assertTrue(run.playing(TRACK2));
		assertEquals("拍拍手", text(player, R.id.tv_fm_player_title));
		// A single track has no neighbours, so both buttons are disabled.
		assertFalse(player.findViewById(R.id.btn_pre).isEnabled());
		assertFalse(player.findViewById(R.id.btn_next).isEnabled());
	}

	@Test
	public void searchResultPlaysTheTrackTheBackendGives() {
		open(new Intent().putExtra("FLAG", 3).putExtra("id", "1003"));
		assertTrue(run.playing(TRACK3));
		assertEquals("洗手歌", text(player, R.id.tv_fm_player_title));
	}

	@Test
	public void downloadedSongBookItemPlaysFromItsFile() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "BuDing/拍拍手.mp3");
		file.getParentFile().mkdirs();
		// Copies a real audio file into the download folder so that playback can open it.
		Files.copy(new File("stubs/audio.mp3").toPath(), file.toPath());
		MusicResource song = song();
		song.setDownLoad(true);
		song.setDownloadPath(file.getPath());
		open(new Intent().putExtra("FLAG", 2).putExtra("mysongbean", (Parcelable) song));
		// Playback uses the local path, not the url.
		assertTrue(run.playing(file.getPath()));
	}

	@Test
	public void playButtonPausesAndResumes() {
		open(new Intent().putExtra("FLAG", 3).putExtra("id", "1001"));
		click(R.id.btn_play);
		assertFalse(run.playing());
		int at = run.audio().getCurrentPosition();
		run.pass(1);
		// While paused, a second of passing time leaves the position unchanged.
		assertEquals(at, run.audio().getCurrentPosition());
		click(R.id.btn_play);
		assertTrue(run.playing(TRACK1));
	}

	@Test
	public void previousAndNextGoRoundTheListWithMessagesAtItsEnds() {
		playAlbum();
		click(R.id.btn_pre);
		// From the first track, previous wraps to the last one and says so by toast.
		assertEquals("已经到第一首", ShadowToast.getTextOfLatestToast());
		// The album cover stays the broadcast cover while the track changes.
		assertEquals("http://media.example/img/album101.png", MusicServiceBroadCast.getCover());
		run.waitFor(() -> run.playing(TRACK3));
		assertEquals("洗手歌", text(player, R.id.tv_fm_player_title));
		click(R.id.btn_next);
		// From the last track, next wraps to the first one and says so by toast.
		assertEquals("已经到最后一首了", ShadowToast.getTextOfLatestToast());
		run.waitFor(() -> run.playing(TRACK1));
		click(R.id.btn_next);
		run.waitFor(() -> run.playing(TRACK2));
		assertEquals("拍拍手", text(player, R.id.tv_fm_player_title));
		// the player hears each broadcast once, however often it went to another track
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(r -> r.broadcastReceiver == player.musicReceiver).count());
	}

	@Test
	public void openedWithNothingToPlayOffersNoPreviousOrNext() {
		// With no extras at all, nothing loads and both buttons stay disabled.
		player = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
		assertFalse(player.findViewById(R.id.btn_pre).isEnabled());
		assertFalse(player.findViewById(R.id.btn_next).isEnabled());
	}

	@Test
	public void nothingFromTheBackendClosesTheLoadingDialog() {
		// a track the backend answers "null" for, and an album it refuses (no list of tracks)
		for (Intent asked : new Intent[] {new Intent().putExtra("FLAG", 3).putExtra("id", "9999"),
				new Intent().putExtra("FLAG", 0).putExtra("id", "999")}) {
			asked.setClass(RuntimeEnvironment.getApplication(), MusicPlayerActivity.class);
			player = Robolectric.buildActivity(MusicPlayerActivity.class, asked).setup().get();
			// Each case passes once the loading dialog is dismissed.
			run.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void aFailedRequestSaysSoAndClosesTheLoadingDialog() {
		StubBackend.start().setDown(true);
		// Each row holds FLAG, id and the toast expected when that request fails; the track load
		// and the album load use different messages.
		String[][] asked = {{"3", "1001", "网络异常，请耐心等候哟~"}, {"0", "101", "网络异常，请重新尝试~"}};
		for (String[] one : asked) {
			player = Robolectric.buildActivity(MusicPlayerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
					MusicPlayerActivity.class).putExtra("FLAG", Integer.parseInt(one[0])).putExtra("id", one[1])).setup().get();
			run.waitFor(() -> one[2].equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void aTitleEndingWithItsSeparatorIsListed() {
		MusicResource song = song();
		// A trailing separator in the title is dropped from the list title.
		song.setTitle("拍拍手-");
		open(new Intent().putExtra("FLAG", 1).putExtra("mysongbean", (Parcelable) song));
		assertEquals("拍拍手", text(player, R.id.tv_musicplayer_list_title));
	}

	@Test
	public void seekBarMovesPlaybackAndTheTimesShowPositionAndDuration() {
		// Every source reports 120000 ms, so the end label reads 02:00 and dragging to 0.5 lands
		// near 60000 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120000, 0));
		open(new Intent().putExtra("FLAG", 3).putExtra("id", "1001"));
		assertEquals("02:00", text(player, R.id.tv_end));
		MusicRun.drag((SeekBar) player.findViewById(R.id.sb_musicplayer), 0.5);
		run.settle();
		assertTrue(run.playing());
		// The position must land within 1000 ms of 60000.
		assertTrue(Math.abs(run.audio().getCurrentPosition() - 60000) < 1000);
		run.pass(1);
		// After one more second, the start label reads 01:00 or 01:01, and both begin with 01:0.
		assertTrue(text(player, R.id.tv_start).startsWith("01:0"));
	}

	@Test
	public void playModeChoosesTheTrackAfterOneCompletes() {
		playAlbum();
		click(R.id.btn_musicplayer_repeatoneOrListLoop);
		// The mode button cycles through modes; it is pressed once more if the first press did not
		// land on list loop.
		if (!"列表循环".equals(ShadowToast.getTextOfLatestToast())) {
			click(R.id.btn_musicplayer_repeatoneOrListLoop);
		}
		assertEquals("列表循环", ShadowToast.getTextOfLatestToast());
		run.pass(4);
		// When the first track completes, list loop goes on to TRACK2.
		run.waitFor(() -> run.playing(TRACK2));

		click(R.id.btn_musicplayer_repeatoneOrListLoop);
		assertEquals("单曲循环", ShadowToast.getTextOfLatestToast());
		run.pass(4);
		// Repeat one keeps TRACK2 after it completes.
		run.waitFor(() -> run.playing(TRACK2));

		click(R.id.btn_musicplayer_randomLoop);
		assertEquals("随机播放", ShadowToast.getTextOfLatestToast());
		run.pass(4);
		// Random play may pick any of the three tracks.
		run.waitFor(() -> run.playing(TRACK1) || run.playing(TRACK2) || run.playing(TRACK3));
	}

	@Test
	public void tappingATrackInTheListPlaysIt() {
		playAlbum();
		((ViewPager) player.findViewById(R.id.pager_musicplayer)).setCurrentItem(0);
		// Page 0 holds the list; clicking position 2 plays the third track.
		shadowOf((ListView) player.findViewById(R.id.lv_musicplayer_musiclist)).performItemClick(2);
		run.waitFor(() -> run.playing(TRACK3));
		assertEquals("洗手歌", text(player, R.id.tv_fm_player_title));
	}

	@Test
	public void pagesShowCoverTitleAlbumAndLyrics() {
		playAlbum();
		assertEquals("小星星", text(player, R.id.tv_fm_player_title));
		assertEquals("小星星儿歌集", text(player, R.id.tv_fm_player_author));
		assertEquals("一闪一闪亮晶晶，满天都是小星星。", text(player, R.id.tv_frag_musicplayer_lrc));
		ImageView cover = player.findViewById(R.id.iv_musicplayer_cover);
		// the stand-in's image is 64 px wide, the loading image 48
		run.waitFor(() -> cover.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 64);
	}

	@Test
	public void favourCollectsTheCurrentTrackWhenLoggedIn() throws Exception {
		JSONObject user = AccountTest.newUser("player71", "13900000071", "secret1");
		AppRun.logIn(user);
		open(new Intent().putExtra("FLAG", 3).putExtra("id", "1002"));
		click(R.id.btn_musicplayer_favor);
		run.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// Asks the music API about the track for this uid; is_collection 1 means the user has
		// collected it.
		JSONObject info = AppRun.post("http://www.music-api.example/index.php?uid=" + user.getString("uid"),
				"app=api&mod=Source&act=getInfo&id=1002");
		assertEquals(1, info.getInt("is_collection"));
	}
}
