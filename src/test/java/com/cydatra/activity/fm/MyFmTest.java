/*
 * Drives the My FM screens through Robolectric the way a user reaches them. Each test seeds stored
 * recordings with recording(), which writes a zero-filled file at the path FileUtils gives for a
 * title and inserts a matching fm_details row. Tests then open screens with open() and follow
 * every launch with next(), which also checks which class was started. Recorder tests feed
 * ShadowAudioRecord a Microphone and wait on its byte counter rather than on the clock, so a saved
 * file's length can be compared with the bytes read. Playback runs through FmServices, and its
 * static service is destroyed after every test.
 */
package com.cydatra.activity.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cydatra.AppApplication;
import com.cydatra.AppRun;
import com.cydatra.R;
import com.cydatra.activity.MainActivity;
import com.cydatra.common.Constants;
import com.cydatra.common.fmrecorder.FileUtils;
import com.cydatra.db.MyFmDetailsHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/** My FM: recordings, the recorder, the story picker and the editor, as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class MyFmTest {

	/** The device's microphone: 16-bit samples at about the pace a real one gives them, counted. */
	static class Microphone implements ShadowAudioRecord.AudioRecordSource {
		/**
		 * Written by the recording thread and read by the test thread, hence atomic.
		 */
		final AtomicLong bytes = new AtomicLong();

		@Override
		public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
			try {
				// Paces reads at about one every 20 ms; an interrupted read returns 0 and adds
				// nothing to the count.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return 0;
			}
			for (int i = 0; i < size; i++) {
				// The (byte)(i * 7) pattern just fills the buffer; only the number of bytes is
				// ever checked.
				data[offset + i] = (byte) (i * 7);
			}
			// The count is taken before returning, so a waiting test sees each read as soon as it
			// is handed over.
			bytes.addAndGet(size);
			return size;
		}
	}

	@Before
	public void start() {
		AppRun.device();
		ShadowView.setUseRealViewAnimations(true); // see FmPlayerTest
		// position_fm is static, so its value would otherwise carry over from the previous test.
		AppApplication.position_fm = 0;
	}

	@After
	public void stopService() {
		// The FM service controller is static in FmServices; without destroying it, the next test
		// would reuse this test's service.
		FmServices.destroy();
		ShadowView.setUseRealViewAnimations(false);
	}

	/** A recording the phone already holds: its file and its fm_details row. */
	private static String recording(String title, String createTime, int size) throws IOException {
		File file = new File(FileUtils.getM4aFilePath(title));
		// The directory may not exist on a fresh device; mkdirs simply returns false when it
		// already does.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The file holds size zero bytes, so its length equals size.
			out.write(new byte[size]);
		}
		ContentValues row = new ContentValues();
		row.put("title", title);
		row.put("details", "");
		row.put("file_url", file.getAbsolutePath());
		row.put("createTime", createTime);
		// The duration column holds the size in MB to two decimals: 524288 gives "0.50" and
		// 1048576 gives "1.00", which the list shows with " MB".
		row.put("duration", String.format(Locale.US, "%.2f", size / 1024f / 1024f));
		SQLiteDatabase db = new MyFmDetailsHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// Each helper opens and closes its own database, so the row is written before any screen
		// reads the table.
		db.insert("fm_details", null, row);
		db.close();
		return file.getAbsolutePath();
	}

	private static int rows() {
		SQLiteDatabase db = new MyFmDetailsHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		// COUNT(*) always returns exactly one row, so moveToFirst always lands on it.
		try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM fm_details", null)) {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			db.close();
		}
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() takes the activity through create, start, resume and showing, so its views and
		// click handlers are ready.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static MyFmActivity myFm() {
		return open(MyFmActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyFmActivity.class));
	}

	private static Intent next(Activity from, Class<?> screen) {
		// Taking the intent removes it from the queue; if nothing was started, the null fails the
		// test at getComponent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static View row(MyFmActivity screen, int position) {
		ListView list = screen.findViewById(R.id.lv_myfm);
		// Builds a fresh row with no recycled view, so it shows the adapter's current data, and
		// its buttons carry whatever listeners the adapter sets.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	private static int image(ImageButton button) {
		// The button's image is compared by the resource id its drawable was made from.
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	private static void waitMore(AtomicLong bytes, long than) {
		// Waits until more than 16384 bytes have been read past the given mark, so at least one
		// full stretch of reads has landed after it.
		AppRun.waitUntil(() -> bytes.get() > than + 16384);
	}

	@Test
	public void emptyMyFmSendsYouToRecord() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.layout_home_skiptomyfm).performClick();
		MyFmActivity screen = open(MyFmActivity.class, next(main, MyFmActivity.class));
		assertEquals("当前没有录音，赶紧录一个吧！", ShadowToast.getTextOfLatestToast());
		next(screen, MyFmRecorderActivity.class);

		// Opened directly instead of from the home screen; the empty screen must still send the
		// user to the recorder and not close.
		screen = myFm(); // a later visit, still with nothing recorded
		assertFalse(screen.isFinishing());
		next(screen, MyFmRecorderActivity.class);
	}

	@Test
	public void myFmListsRecordingsNewestFirstWithTheirSizes() throws Exception {
		// The evening recording has the later createTime, so it must be row 0 even though it was
		// inserted second.
		recording("早上的录音", "2024-05-01 08:00:00.000", 524288);
		recording("晚上的录音", "2024-05-01 20:00:00.000", 1048576);
		MyFmActivity screen = myFm();
		assertEquals(2, ((ListView) screen.findViewById(R.id.lv_myfm)).getAdapter().getCount());
		assertEquals("晚上的录音", text(row(screen, 0), R.id.tv_mycenter_myfm_title));
		assertEquals("1.00 MB", text(row(screen, 0), R.id.tv_mycenter_myfm_duration));
		assertEquals("早上的录音", text(row(screen, 1), R.id.tv_mycenter_myfm_title));
		assertEquals("0.50 MB", text(row(screen, 1), R.id.tv_mycenter_myfm_duration));
	}

	@Test
	public void recordCancelRecordPauseResumeAndSave() {
		Microphone mic = new Microphone();
		ShadowAudioRecord.setSource(mic);
		MyFmRecorderActivity recorder = open(MyFmRecorderActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyFmRecorderActivity.class));
		ImageButton record = recorder.findViewById(R.id.btn_fmrecorder_playingorpause);
		View save = recorder.findViewById(R.id.btn_fmrecorder_save);

		record.performClick();
		assertEquals(R.drawable.bg_btn_fmrecorder_playing, image(record));
		assertFalse(save.isEnabled());
		waitMore(mic.bytes, 0);
		// Waits for the on-screen timer to tick once before cancelling, so the reset to zero on
		// cancel is actually observed.
		AppRun.waitUntil(() -> "00:00:01".equals(text(recorder.getWindow().getDecorView(), R.id.tv_fmrecorder_timing)));
		recorder.findViewById(R.id.btn_fmrecorder_cancel).performClick();
		assertEquals(R.drawable.bg_btn_fmrecorder_pause, image(record));
		assertEquals("00:00:00", text(recorder.getWindow().getDecorView(), R.id.tv_fmrecorder_timing));
		// Everything counted so far belongs to the cancelled take and is subtracted from the saved
		// file's expected length.
		long discarded = mic.bytes.get();

		record.performClick(); // a new recording
		waitMore(mic.bytes, discarded);
		record.performClick(); // pause
		// Save becomes usable only once a take is paused; while recording it stayed disabled.
		assertTrue(save.isEnabled());
		long paused = mic.bytes.get();
		record.performClick(); // resume
		waitMore(mic.bytes, paused);
		record.performClick(); // pause
		// Counts both recorded stretches of the second take, e.g. 20000 bytes before the first
		// pause and 18000 after resuming give 38000.
		long recorded = mic.bytes.get() - discarded;

		save.performClick();
		// One-slot array because the lambda can only capture an effectively final local, yet has
		// to hand the intent back.
		Intent[] editor = new Intent[1];
		AppRun.waitUntil(() -> (editor[0] = shadowOf(recorder).getNextStartedActivity()) != null);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MyFmRecorderEditActivity.class.getName(), editor[0].getComponent().getClassName());
		assertEquals(0, editor[0].getIntExtra("flag", -1));
		String title = editor[0].getStringExtra("title");
		assertTrue(title.startsWith("我的录音 - "));
		File file = new File(editor[0].getStringExtra("file_url"));
		// The saved file is named after the default title the recorder produced, so the editor's
		// title and file_url agree.
		assertEquals(FileUtils.getM4aFilePath(title), file.getPath());
		assertTrue(file.getPath().contains(Constants.buding));
		assertEquals(recorded, file.length()); // the encoder passes samples through under Robolectric

		MyFmRecorderEditActivity edit = open(MyFmRecorderEditActivity.class, editor[0]);
		assertEquals(title, ((EditText) edit.findViewById(R.id.et_fm_edit_recoder_title)).getText().toString());
		MyFmActivity screen = myFm();
		assertEquals(title, text(row(screen, 0), R.id.tv_mycenter_myfm_title));
		// Formats the byte count the way recording() does, e.g. 40960 bytes gives "0.04 MB".
		assertEquals(String.format(Locale.US, "%.2f MB", recorded / 1024f / 1024f),
				text(row(screen, 0), R.id.tv_mycenter_myfm_duration));
	}

	@Test
	public void cancelWhilePausedDisablesSaveAndClosingStopsTheClock() throws Exception {
		ShadowAudioRecord.setSource(new Microphone());
		ActivityController<MyFmRecorderActivity> screen = Robolectric.buildActivity(MyFmRecorderActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyFmRecorderActivity.class)).setup();
		MyFmRecorderActivity recorder = screen.get();
		View record = recorder.findViewById(R.id.btn_fmrecorder_playingorpause);
		record.performClick();
		record.performClick(); // pause
		recorder.findViewById(R.id.btn_fmrecorder_cancel).performClick();
		assertFalse(recorder.findViewById(R.id.btn_fmrecorder_save).isEnabled());

		record.performClick();
		// Tears the screen down while a new take is running, the same lifecycle as leaving it with
		// the back key.
		screen.pause().stop().destroy(); // the back key while recording
		View page = recorder.getWindow().getDecorView();
		// Waits longer than one timer tick of real time and then runs queued main-thread work; the
		// display still reading zero shows no tick arrived after the screen was destroyed.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("00:00:00", text(page, R.id.tv_fmrecorder_timing));
	}

	@Test
	public void aRecommendedStoryIsReadAndAddedToTheRecorder() {
		MyFmRecorderActivity recorder = open(MyFmRecorderActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyFmRecorderActivity.class));
		recorder.findViewById(R.id.btn_myfm_recorder_gotofindstory).performClick();
		Intent toPicker = next(recorder, MyFmSearchStubActivity.class);
		MyFmSearchStubActivity picker = open(MyFmSearchStubActivity.class, toPicker);
		ListView stories = picker.findViewById(R.id.lv_recommend_story);
		// The story list fills in asynchronously, so the adapter is polled until it has been set.
		AppRun.waitUntil(() -> stories.getAdapter() != null);
		assertEquals(3, stories.getAdapter().getCount());
		View second = stories.getAdapter().getView(1, null, stories);
		assertEquals("会发光的贝壳", text(second, R.id.tv_mycenter_mysongbook_songname));
		// Position 1 and id 1 pick the second story, the row checked just above.
		stories.performItemClick(second, 1, 1);

		Intent toContent = next(picker, MyFmStubContentActivity.class);
		MyFmStubContentActivity content = open(MyFmStubContentActivity.class, toContent);
		assertEquals("海边的贝壳在夜里发出了淡淡的光。", text(content.getWindow().getDecorView(), R.id.tv_stubshow_content));
		content.findViewById(R.id.tv_action_addsub).performClick();
		// Results are handed back by hand, content to picker and then picker to recorder, because
		// each activity was opened on its own; the picker has to finish before its result is
		// passed on.
		shadowOf(picker).receiveResult(toContent, shadowOf(content).getResultCode(), shadowOf(content).getResultIntent());
		assertTrue(picker.isFinishing());
		shadowOf(recorder).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		View page = recorder.getWindow().getDecorView();
		assertEquals(View.VISIBLE, recorder.findViewById(R.id.layout_fm_recorder_havelrc).getVisibility());
		assertEquals("会发光的贝壳", text(page, R.id.tv_addstub_title));
		assertEquals("海边的贝壳在夜里发出了淡淡的光。", text(page, R.id.tv_addstub_content));
	}

	@Test
	public void editingRenamesTheFileAndUpdatesTheList() throws Exception {
		// The only row, so row(screen, 0) below is this recording.
		String old = recording("我的录音 - 1", "2024-05-02 09:00:00.000", 2048);
		MyFmActivity screen = myFm();
		row(screen, 0).findViewById(R.id.btn_mycenter_myfm_edit).performClick();
		MyFmRecorderEditActivity edit = open(MyFmRecorderEditActivity.class, next(screen, MyFmRecorderEditActivity.class));
		((EditText) edit.findViewById(R.id.et_fm_edit_recoder_title)).setText("小熊过河");
		((EditText) edit.findViewById(R.id.et_fm_edit_recoder_detail)).setText("读给妈妈听");
		edit.findViewById(R.id.tv_fm_editrecorder_save).performClick();
		assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(old).exists());
		// Still 2048 bytes under the new title, so the file was renamed rather than written again.
		assertEquals(2048, new File(FileUtils.getM4aFilePath("小熊过河")).length());

		// Saving opens a new My FM screen; the rename has to show in its first row.
		MyFmActivity updated = open(MyFmActivity.class, next(edit, MyFmActivity.class));
		assertEquals("小熊过河", text(row(updated, 0), R.id.tv_mycenter_myfm_title));
		row(updated, 0).findViewById(R.id.btn_mycenter_myfm_edit).performClick();
		edit = open(MyFmRecorderEditActivity.class, next(updated, MyFmRecorderEditActivity.class));
		assertEquals("读给妈妈听", ((EditText) edit.findViewById(R.id.et_fm_edit_recoder_detail)).getText().toString());
	}

	@Test
	public void aRecordingPlaysFromMyFmAndFromTheEditor() throws Exception {
		String path = recording("睡前故事", "2024-05-03 21:00:00.000", 4096);
		MyFmActivity screen = myFm();
		ListView list = screen.findViewById(R.id.lv_myfm);
		// Clicking a row starts the player with TAG 1; playing from the editor below sends TAG 5.
		list.performItemClick(row(screen, 0), 0, 0);
		Intent intent = next(screen, MyFmPlayerActivity.class);
		assertEquals(1, intent.getIntExtra("TAG", -1));
		MyFmPlayerActivity player = open(MyFmPlayerActivity.class, intent);
		// Each poll passes newly started service intents to the service, until its player holds
		// this recording's file in the STARTED state.
		AppRun.waitUntil(() -> {
			FmServices.run();
			return FmServices.playerState().equals(FmServices.playing(path));
		});
		assertEquals("睡前故事", text(player.getWindow().getDecorView(), R.id.tv_fm_player_title));
		assertEquals("《我的电台》", text(player.getWindow().getDecorView(), R.id.tv_fm_player_ftitle));
		// a recording has no id to collect: the favourite button does nothing
		AppRun.logIn(new JSONObject().put("uid", "1").put("oauth_token", "t").put("oauth_token_secret", "s"));
		// Nothing is asserted after this click; it passes as long as the click throws nothing
		// while logged in.
		player.findViewById(R.id.btn_fmplayer_favor).performClick();

		// Has a later createTime, so it becomes row 0 on the next visit and is the one edited and
		// played.
		String other = recording("另一段", "2024-05-04 21:00:00.000", 4096);
		screen = myFm();
		row(screen, 0).findViewById(R.id.btn_mycenter_myfm_edit).performClick();
		MyFmRecorderEditActivity edit = open(MyFmRecorderEditActivity.class, next(screen, MyFmRecorderEditActivity.class));
		edit.findViewById(R.id.btn_fm_edit_recoder_play).performClick();
		intent = next(edit, MyFmPlayerActivity.class);
		assertEquals(5, intent.getIntExtra("TAG", -1));
		open(MyFmPlayerActivity.class, intent);
		AppRun.waitUntil(() -> {
			FmServices.run();
			return FmServices.playerState().equals(FmServices.playing(other));
		});
	}

	@Test
	public void deleteAsksFirstThenRemovesTheRowAndTheFile() throws Exception {
		String first = recording("第一段", "2024-05-05 08:00:00.000", 1024);
		String second = recording("第二段", "2024-05-05 09:00:00.000", 1024);
		MyFmActivity screen = myFm();
		ListView list = screen.findViewById(R.id.lv_myfm);

		// Row 0 is the 09:00 recording, so the file expected to go is second and the one to stay
		// is first.
		row(screen, 0).findViewById(R.id.btn_mycenter_myfm_delete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("≥﹏≤ 确认删除么？", ((TextView) confirm.findViewById(R.id.tv_tips)).getText().toString());
		confirm.findViewById(R.id.tv_cancle).performClick();
		// Cancelling the dialog leaves both rows in the table.
		assertEquals(2, rows());

		row(screen, 0).findViewById(R.id.btn_mycenter_myfm_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows());
		assertFalse(new File(second).exists());
		assertTrue(new File(first).exists());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("第一段", text(row(screen, 0), R.id.tv_mycenter_myfm_title));
		// With one recording left, deleting opens no other screen.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	// ---- the rules those jobs rest on ----

	@Test
	public void aBlankOrTakenTitleIsRefusedAndNothingIsTouched() throws Exception {
		String other = recording("别的名字", "2024-05-06 09:00:00.000", 2048);
		// Has the later createTime, so it is row 0 and the one being edited.
		String path = recording("原来的名字", "2024-05-06 10:00:00.000", 1024);
		MyFmActivity screen = myFm();
		row(screen, 0).findViewById(R.id.btn_mycenter_myfm_edit).performClick();
		MyFmRecorderEditActivity edit = open(MyFmRecorderEditActivity.class, next(screen, MyFmRecorderEditActivity.class));
		((EditText) edit.findViewById(R.id.et_fm_edit_recoder_title)).setText("   ");
		edit.findViewById(R.id.tv_fm_editrecorder_save).performClick();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(path).exists());
		assertFalse(edit.isFinishing());
		assertNull(shadowOf(edit).getNextStartedActivity());

		((EditText) edit.findViewById(R.id.et_fm_edit_recoder_title)).setText("别的名字");
		edit.findViewById(R.id.tv_fm_editrecorder_save).performClick();
		assertEquals("修改失败咯，重新尝试下吧~", ShadowToast.getTextOfLatestToast());
		// The other recording still has 2048 bytes, so a taken title never overwrites its file.
		assertEquals(2048, new File(other).length());
		assertTrue(new File(path).exists());
	}

	@Test
	public void deletingTheLastRecordingOpensTheRecorder() throws Exception {
		String path = recording("唯一的录音", "2024-05-07 10:00:00.000", 1024);
		MyFmActivity screen = myFm();
		row(screen, 0).findViewById(R.id.btn_mycenter_myfm_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		assertEquals("当前没有录音", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows());
		assertFalse(new File(path).exists());
		Intent recorder = next(screen, MyFmRecorderActivity.class);
		// Deleting the last recording opens the recorder with firstIn set to true.
		assertTrue(recorder.getBooleanExtra("firstIn", false));
	}
}
