/*
 * Drives the device-binding screens under Robolectric. Each test starts from a freshly registered,
 * logged-in user, may bind a device directly over HTTP with bind and call, then opens
 * BundleBuDingActivity. From there it follows the Intents the app starts into the device screen,
 * the album chooser and the baby form. Screens are never started by the system: each one is built
 * by hand from the Intent the shadow recorded, after checking which activity was asked for.
 * Backend answers arrive asynchronously, so list and toast checks go through AppRun.waitUntil
 * instead of asserting at once. newUser and call are public and static because SongBookTest reuses
 * them.
 */
package com.cydatra.activity.mycenter.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cydatra.AppRun;
import com.cydatra.R;
import com.cydatra.activity.loginregister.AccountTest;
import com.cydatra.activity.mycenter.softwaresetting.PickBabysBirthActivity;
import com.cydatra.bean.shop.BundingMachineBean;
import com.cydatra.common.Constants;
import com.zxing.activity.CaptureActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Binding a playing device and setting it up (its default album, its baby), through the screens
 * the "bind device" row of my center opens, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

	/**
	 * Shared by every test in the class and bumped once per newUser, so two users created within
	 * the same microsecond still get different phone numbers.
	 */
	private static int users = 0;

	private JSONObject user;

	@Before
	public void start() throws Exception {
		AppRun.device();
		// Each test gets its own user, so devices bound in one test never reach another test's
		// list; this is why machineList can expect an exact count such as 1.
		user = newUser();
	}

	/** A new user, registered through the backend and logged in as the app keeps a login. */
	public static JSONObject newUser() throws Exception {
		// nanoTime/1000 gives microseconds; adding the counter and taking the remainder by
		// 10,000,000 keeps seven digits, and %07d pads them. For example, a remainder of 42 gives
		// "13700000042", always 11 digits.
		String phone = String.format("1370%07d", (System.nanoTime() / 1000 + users++) % 10000000);
		JSONObject user = AccountTest.newUser("u" + phone, phone, "secret1");
		// Logged in before returning, so every screen built afterwards acts as this user.
		AppRun.logIn(user);
		return user;
	}

	/** Calls the backend as the user (uid, user_id and token); the answer's text. */
	public static String call(JSONObject user, String modAct, String query) throws Exception {
		// modAct has the form "Module/action"; a string without a slash leaves ma[1] missing and
		// throws before any request is made.
		String[] ma = modAct.split("/");
		// Only the Source module goes to the "api" app; every other module goes to "newapi". The
		// uid is sent twice, as uid and user_id. The query is appended as given, without encoding,
		// and an empty query leaves a trailing "&".
		URL url = new URL("https://www.app-host.example/index.php?app=" + (ma[0].equals("Source") ? "api" : "newapi")
				+ "&mod=" + ma[0] + "&act=" + ma[1] + "&uid=" + user.getString("uid") + "&user_id="
				+ user.getString("uid") + "&oauth_token=" + user.getString("oauth_token") + "&" + query);
		// The whole body is read and decoded as UTF-8; the stream is closed by try-with-resources
		// even when reading fails.
		try (InputStream in = url.openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Binds a device of the data file to the user through the backend. */
	public static void bind(JSONObject user, String code, String checkCode) throws Exception {
		String answer = call(user, "Login/bunding", "code=" + code + "&yzcode=" + checkCode);
		// Any answer code other than "10000" fails the calling test here, before any screen is
		// opened.
		assertEquals("10000", new JSONObject(answer).getString("code"));
	}

	private BundleBuDingActivity openBindScreen() {
		// setup() runs create, start, resume and makes the screen visible, so by the time it
		// returns the screen has already asked for its device list.
		return Robolectric.buildActivity(BundleBuDingActivity.class).setup().get();
	}

	private static ListView machineList(Activity activity, int rows) {
		ListView list = activity.findViewById(R.id.lv_myshop_machinecode);
		// Waits for the exact row count rather than just a non-null adapter, so callers never read
		// rows from an empty or partial list.
		AppRun.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	private static String rowText(ListView list, int position, int id) {
		// A null convertView makes the adapter inflate a fresh row, so its text can be read
		// without laying the list out.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void typeAndBind(BundleBuDingActivity activity, String code, String checkCode) {
		((EditText) activity.findViewById(R.id.et_bundle_machinecode)).setText(code);
		((EditText) activity.findViewById(R.id.et_bundle_checkcode)).setText(checkCode);
		// Both fields are filled before the click so the bind request carries both codes.
		activity.findViewById(R.id.btn_bundle).performClick();
	}

	/** The bound device's own screen, opened from its row on the bind screen. */
	private MyBuDingActivity openDevice(int position, int rows) {
		BundleBuDingActivity bind = openBindScreen();
		ListView list = machineList(bind, rows);
		// The position is passed as the row id too.
		list.performItemClick(list.getChildAt(position), position, position);
		// The row click is only recorded, not run; the class check ensures the row opened the
		// device screen and not some other one.
		Intent started = shadowOf(bind).getNextStartedActivity();
		assertEquals(MyBuDingActivity.class.getName(), started.getComponent().getClassName());
		// Building from the recorded Intent hands the device screen whatever extras the row put
		// in.
		return Robolectric.buildActivity(MyBuDingActivity.class, started).setup().get();
	}

	private static String album(MyBuDingActivity device) {
		return ((TextView) device.findViewById(R.id.tv_album)).getText().toString();
	}

	@Test
	public void withNoDeviceTheFormShowsAndTypingTheCodesBindsOne() {
		BundleBuDingActivity activity = openBindScreen();
		View form = activity.findViewById(R.id.bunding_layout);
		// A new user has no device, so the list must be hidden and the bind form shown.
		AppRun.waitUntil(() -> !activity.findViewById(R.id.lv_myshop_machinecode).isShown() && form.isShown());

		typeAndBind(activity, "M1000001", "4821");
		ListView list = machineList(activity, 1);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals("M1000001", rowText(list, 0, R.id.tv_machine_code));
		assertEquals("当前默认专辑 《晚安小熊》", rowText(list, 0, R.id.tv_album_name));
		// Once a device is bound, the form is hidden.
		assertEquals(View.GONE, form.getVisibility());
	}

	@Test
	public void theScanFillsInTheCodesAndBinds() {
		BundleBuDingActivity activity = openBindScreen();
		activity.findViewById(R.id.btn_scanQR).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		// a code that is not a device's "code:check code" fills in nothing
		shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "M1000002"));
		// The malformed scan left the code field editable, which shows nothing was filled in.
		assertTrue(activity.findViewById(R.id.et_bundle_machinecode).isEnabled());
		// The result is split at the colon, giving "M1000002" as the code and "7306" as the check
		// code.
		shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "M1000002:7306"));

		EditText code = activity.findViewById(R.id.et_bundle_machinecode);
		assertEquals("M1000002", code.getText().toString());
		assertEquals("7306", ((EditText) activity.findViewById(R.id.et_bundle_checkcode)).getText().toString());
		// A scanned code locks the field against editing.
		assertFalse(code.isEnabled());
		activity.findViewById(R.id.btn_bundle).performClick();
		assertEquals("M1000002", rowText(machineList(activity, 1), 0, R.id.tv_machine_code));
	}

	@Test
	public void aSecondLoadBeforeTheFirstIsShownListsEachDeviceOnce() throws Exception {
		// Bound through the backend, so the list holds exactly one device before the screen opens.
		bind(user, "M1000003", "1597");
		// left and shown again while the first load is under way: two loads
		BundleBuDingActivity activity = Robolectric.buildActivity(BundleBuDingActivity.class).create().start().resume()
				.pause().resume().get();
		Thread.sleep(1000); // both answers are in before the screen takes either
		ListView list = activity.findViewById(R.id.lv_myshop_machinecode);
		AppRun.waitUntil(() -> list.getAdapter() != null);
		// Exactly one row, although two loads answered.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void aWrongCheckCodeOrAnUnknownDeviceIsRefused() throws Exception {
		BundleBuDingActivity activity = openBindScreen();
		View form = activity.findViewById(R.id.bunding_layout);
		AppRun.waitUntil(form::isShown);
		// The device code is right and only the check code is wrong, so this checks the first
		// refusal reason.
		typeAndBind(activity, "M1000003", "0000");
		AppRun.waitUntil(() -> "设备验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		typeAndBind(activity, "M9999999", "1597");
		AppRun.waitUntil(() -> "设备号不存在".equals(ShadowToast.getTextOfLatestToast()));
		// After both refusals the form is still shown, and the backend's list for this user does
		// not name the device.
		assertTrue(form.isShown());
		assertFalse(call(user, "Story/getJqList", "").contains("M1000003"));
	}

	@Test
	public void theBoundDeviceOpensWithItsDefaultAlbum() throws Exception {
		bind(user, "M1000003", "1597");
		MyBuDingActivity device = openDevice(0, 1);
		// The default album comes from the device's own data and is shown in the same "当前默认专辑 《…》"
		// format as the list row.
		assertEquals("当前默认专辑 《森林童话》", album(device));
	}

	@Test
	public void aDefaultAlbumChosenFromTheUsersAlbumsIsShownAndKept() throws Exception {
		bind(user, "M1000004", "2648");
		// Collecting two albums gives the chooser exactly two rows to wait for.
		call(user, "Source/setCollection", "ids=1001");
		call(user, "Source/setCollection", "ids=1004");
		MyBuDingActivity device = openDevice(0, 1);

		device.findViewById(R.id.layout_bundle_mybuding_setfaultinfo).performClick();
		ShadowActivity.IntentForResult choose = shadowOf(device).getNextStartedActivityForResult();
		SettingFaultAlbumActivity albums = Robolectric.buildActivity(SettingFaultAlbumActivity.class, choose.intent)
				.setup().get();
		ListView list = albums.findViewById(R.id.lv_choose_fault_album);
		AppRun.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("动物儿歌", rowText(list, 1, R.id.tv_hotsort_name_listview));
		// Choosing the second row sets its album as the default; the chooser then finishes.
		list.performItemClick(list.getChildAt(1), 1, 1);
		AppRun.waitUntil(albums::isFinishing);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());

		// The chooser's result is handed back by hand, as the system would on return.
		shadowOf(device).receiveResult(choose.intent, shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());
		assertEquals("动物儿歌", album(device));
		// A fresh bind screen shows the new default, proving it was saved on the backend and not
		// only on screen.
		assertEquals("当前默认专辑 《动物儿歌》", rowText(machineList(openBindScreen(), 1), 0, R.id.tv_album_name));
	}

	@Test
	public void restoringTheDefaultAlbumShowsIt() throws Exception {
		bind(user, "M1000005", "9035");
		// The backend answers "1" on success. Setting album 110 first gives the restore something
		// to change back from.
		assertEquals("1", call(user, "Story/setJq", "code=M1000005&yzcode=9035&album_id=110"));
		MyBuDingActivity device = openDevice(0, 1);
		assertEquals("当前默认专辑 《四季的故事》", album(device));

		device.findViewById(R.id.btn_recoverFaultAlbum).performClick();
		// Waits on a substring so the check does not depend on the exact label format.
		AppRun.waitUntil(() -> album(device).contains("古诗小课堂"));
		assertEquals("当前默认专辑 《古诗小课堂》", album(device));
		assertEquals("已恢复默认专辑", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theBabysSexAndBirthdayAreSetForTheDevice() throws Exception {
		bind(user, "M1000001", "4821");
		MyBuDingActivity device = openDevice(0, 1);
		device.findViewById(R.id.layout_bundle_mybuding_agesetting).performClick();
		SetBabyAgeActivity baby = Robolectric.buildActivity(SetBabyAgeActivity.class,
				shadowOf(device).getNextStartedActivity()).setup().get();

		baby.findViewById(R.id.et_bundle_mybuding_setbabyage_babybirth).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(baby).getNextStartedActivityForResult();
		assertEquals(PickBabysBirthActivity.class.getName(), pick.intent.getComponent().getClassName());
		// The date comes back with Constants.RESULT_GET_DATE, the result code the baby screen
		// expects from the picker.
		shadowOf(baby).receiveResult(pick.intent, Constants.RESULT_GET_DATE, new Intent().putExtra("date", "2013-5-20"));
		baby.findViewById(R.id.radio_sex_female).performClick();
		baby.findViewById(R.id.tv_action_mycenter_babyinfo_save).performClick();
		AppRun.waitUntil(baby::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		// After saving, the baby screen starts the bind list; it is built from that Intent to read
		// the saved baby.
		Intent back = shadowOf(baby).getNextStartedActivity();
		BundleBuDingActivity list = Robolectric.buildActivity(BundleBuDingActivity.class, back).setup().get();
		BundingMachineBean machine = (BundingMachineBean) machineList(list, 1).getAdapter().getItem(0);
		// Sex 1 follows from tapping the female radio button.
		assertEquals(1, machine.getBaby().getSex());
		assertEquals("2013-5-20", machine.getBaby().getBirthday());
	}
}
