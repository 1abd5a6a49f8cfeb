/*
 * Drives the account screens end to end under Robolectric. Each test opens real activities, types
 * into their fields, clicks their buttons and follows the intents they start, while AppRun posts
 * straight to the backend to create users and to check what the screens saved. The helpers open,
 * follow, pickBirthday and pickAvatar replay what a launched screen, or the device's gallery and
 * crop apps, would hand back, by feeding the recorded start intents back through receiveResult.
 * The baby cache is shared between tests and screens, so several tests plant a stale baby first to
 * show that log-in, sign-up or log-out clears it. Replies that come off the main thread are
 * awaited with AppRun.waitUntil rather than fixed sleeps.
 */
package com.cydatra.activity.loginregister;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydatra.AppRun;
import com.cydatra.R;
import com.cydatra.activity.MainActivity;
import com.cydatra.activity.mycenter.SoftWareSettingActivity;
import com.cydatra.activity.mycenter.softwaresetting.AccountInfoSettingActivity;
import com.cydatra.activity.mycenter.softwaresetting.BabyInfoSettingActivity;
import com.cydatra.activity.mycenter.softwaresetting.PickBabysBirthActivity;
import com.cydatra.bean.Baby;
import com.cydatra.common.ACache;
import com.cydatra.common.Constants;
import com.cydatra.common.Utils;

import net.simonvt.datepicker.DatePicker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.StubBackend;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The account jobs, each run as a new user would, through the screens as the app opens them,
 * against the stand-in backend: sign-up, log-in, password change and reset, account and baby info.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Prefix of the OAuth API; each helper appends the action name, such as GetTelCode or
	 * register, to form the full request.
	 */
	static final String SERVER = "https://www.app-server.example/index.php?app=api&mod=Oauth&act=";

	@Before
	public void start() {
		// AppRun.device() runs before each test; the helpers below use the same call to read the
		// SMS codes the device received.
		AppRun.device();
	}

	// ---- helpers ----

	/** A registered user (not logged in on the device). */
	public static JSONObject newUser(String name, String phone, String password) throws Exception {
		// A code is requested for the phone first, because register needs the verifyCode that the
		// device last received for that number.
		AppRun.post(SERVER + "GetTelCode", "phone=" + phone);
		String code = AppRun.device().lastSmsCode(phone);
		// Sex 1 and the birthday sent here are what the baby info screen later shows as the user's
		// first values.
		JSONObject user = AppRun.post(SERVER + "register", "uname=" + name + "&sex=1&birthday=2012-3-4&password="
				+ password + "&phone=" + phone + "&verifyCode=" + code);
		// Status "1" marks success on this API; the whole reply is returned so that callers can
		// read its uid and oauth_token.
		assertEquals("1", user.getString("status"));
		return user;
	}

	public static JSONObject logInOnServer(String name, String password) throws Exception {
		// Returns the raw reply without asserting, so tests can check both status 1 (accepted) and
		// status 0 (refused).
		return AppRun.post(SERVER + "authorize_new", "uname=" + name + "&password=" + password);
	}

	public static JSONObject userInfo(JSONObject user) throws Exception {
		// Needs uid and oauth_token, either from a registration reply or from an object built with
		// the same keys.
		return AppRun.post("https://api.example/index.php?app=api&mod=User&act=getUserInfo",
				"uid=" + user.getString("uid") + "&oauth_token=" + user.getString("oauth_token"));
	}

	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() takes the activity through create, start and resume, so its views and any load
		// begun in those callbacks exist on return.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen that the activity just asked to start, opened with that intent. */
	public static <T extends Activity> T follow(Activity from, Class<T> screen) {
		// Takes the oldest intent the activity started and removes it; checking its target class
		// first makes a wrong navigation fail here rather than later.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return open(screen, next);
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static String dialogText() {
		// Returns null while no dialog has appeared yet, so a waitUntil that polls this keeps
		// waiting instead of throwing.
		if (ShadowDialog.getLatestDialog() == null) {
			return null;
		}
		// Only dialogs that contain dialog_content yield text; any other dialog also gives null.
		TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content);
		return content == null ? null : content.getText().toString();
	}

	/** Waits for the app's answer in its progress dialog, then lets the dialog's 1 s delay pass. */
	public static void waitForDialog(String text) {
		AppRun.waitUntil(() -> text.equals(dialogText()));
		// Advances the main looper by 1100 ms, 100 ms past the dialog's 1 s delay, so whatever
		// runs after it (closing, finishing the screen) has happened before the test asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
	}

	/** Taps the birthday field, picks the date in the date picker and hands the result back. */
	public static void pickBirthday(Activity from, int field, int year, int month0, int day) {
		click(from, field);
		// The request is peeked, not consumed, so that it can later go to receiveResult; follow
		// then consumes the same intent to open the picker.
		Intent request = shadowOf(from).peekNextStartedActivityForResult().intent;
		PickBabysBirthActivity picker = follow(from, PickBabysBirthActivity.class);
		((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(year, month0, day);
		click(picker, R.id.btn_ok);
		assertTrue(picker.isFinishing());
		// Delivers the picker's result code and intent to the calling screen as the system would.
		// month0 is zero-based: month0 4 comes back as month 5.
		shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Avatar popup → "pick photo" → the device's gallery and crop apps hand back their results. */
	public static void pickAvatar(Activity from, int avatar, Uri picture) {
		click(from, avatar);
		// The popup is looked up through the application, and the latest one is the avatar menu
		// that the click just opened.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.pick_photo).performClick();
		Intent gallery = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// Answers the gallery pick with the picture uri; the screen must then start a crop request
		// that carries that same uri.
		shadowOf(from).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
		Intent crop = shadowOf(from).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picture, crop.getData());
		// The crop result carries a 30×30 bitmap under the data extra.
		Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888));
		shadowOf(from).receiveResult(crop, Activity.RESULT_OK, cropped);
	}

	public static ACache babyCache() {
		// Uses the same cache name as the app, so tests plant and read exactly the baby the
		// screens see.
		return ACache.get(RuntimeEnvironment.getApplication(), Constants.CACHE_NAME_BABY);
	}

	public static void leaveStaleBaby() {
		Baby stale = new Baby();
		stale.setNickname("someone else's baby");
		// Stored under the key baby; tests later assert that this key is null to prove a screen
		// cleared it.
		babyCache().put("baby", stale);
	}

	// ---- jobs ----

	@Test
	public void registerInTwoStepsWithAnAvatarEndsLoggedIn() throws Exception {
		// Planted before sign-up, so the final null check shows that registering drops another
		// user's baby.
		leaveStaleBaby();
		RegisterActivity register = open(RegisterActivity.class, new Intent());
		type(register, R.id.et_register_phone, "13900001001");
		click(register, R.id.btn_send_verifyCode);
		// The code request finishes off the main thread; only after this toast has the device
		// received the code.
		AppRun.waitUntil(() -> "验证码已发送".equals(toast()));
		String code = AppRun.device().lastSmsCode("13900001001");

		type(register, R.id.et_register_username, "doudou");
		click(register, R.id.btn_register_nextstep);
		// Pressing next with no code typed is refused by a toast, so step one checks the code
		// before moving on.
		assertEquals("请输入收到的验证码", toast());
		type(register, R.id.et_register_verifyCode, code);
		type(register, R.id.et_register_password, "pass123");
		type(register, R.id.et_register_comfirmpassword, "pass123");
		pickBirthday(register, R.id.tv_register_showbirthday, 2013, 4, 6);
		// Zero-based month index 4 is shown as month 5, without zero padding.
		assertEquals("2013-5-6", text(register, R.id.tv_register_showbirthday));
		click(register, R.id.radio_sex_female);
		click(register, R.id.btn_register_nextstep);

		RegisterUploadPicActivity upload = follow(register, RegisterUploadPicActivity.class);
		click(upload, R.id.btn_register_savepic_done);
		// Finishing without picking an avatar is refused by a toast.
		assertEquals("请选择头像", toast());
		pickAvatar(upload, R.id.btn_register_skiploadpic, Uri.parse("content://media/external/images/media/7"));
		click(upload, R.id.btn_register_savepic_done);
		// After this dialog message, the screen finishes and starts the main screen.
		waitForDialog("头像上传成功");

		assertTrue(upload.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(upload).getNextStartedActivity().getComponent().getClassName());
		assertTrue(Utils.isLogin(upload));
		assertNull(babyCache().getAsObject("baby"));
		// Sends the token string in the URL and the uid in the body, the same pair that userInfo
		// sends from a registration reply.
		JSONObject info = AppRun.post("https://api.example/index.php?app=api&mod=User&act=getUserInfo" + Utils.getTokenString(upload),
				"uid=" + Utils.getUid(upload));
		assertEquals("doudou", info.getString("uname"));
		assertEquals("女", info.getString("sex"));
		// the stand-in serves the uploaded picture at the user's avatar address
		File picture = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
		// Reads back the file the app writes under this name and requires the avatar served at
		// avatar_small to equal it byte for byte.
		assertArrayEquals(Files.readAllBytes(picture.toPath()), new URL(info.getString("avatar_small")).openStream().readAllBytes());
	}

	@Test
	public void registerSkippingTheAvatarEndsLoggedIn() throws Exception {
		// Requests the code directly instead of going through step one, then opens step two with
		// the extras step one would pass.
		AppRun.post(SERVER + "GetTelCode", "phone=13900001002");
		Intent step2 = new Intent(RuntimeEnvironment.getApplication(), RegisterUploadPicActivity.class)
				.putExtra("uname", "xixi").putExtra("sex", "1").putExtra("birthday", "2014-1-2")
				.putExtra("password", "pass123").putExtra("phone", "13900001002")
				.putExtra("verifyCode", AppRun.device().lastSmsCode("13900001002"));
		RegisterUploadPicActivity upload = open(RegisterUploadPicActivity.class, step2);
		click(upload, R.id.tv_action_register_skip);
		// Skipping the avatar still registers, using the data from the extras.
		waitForDialog("注册成功");
		assertTrue(upload.isFinishing());
		assertTrue(Utils.isLogin(upload));
		// A successful server log-in with the new name and password proves that the account
		// exists.
		assertEquals("1", logInOnServer("xixi", "pass123").getString("status"));
	}

	@Test
	public void logInWithTheRightPasswordAndReturn() throws Exception {
		newUser("niuniu", "13900001003", "right1");
		leaveStaleBaby();
		// FLAG 10 is the value settings passes when it sends a logged-out user to log in; with it,
		// a successful log-in finishes without starting another screen.
		LoginActivity login = open(LoginActivity.class, new Intent().putExtra("FLAG", 10));
		type(login, R.id.et_login_username, "niuniu");
		click(login, R.id.btn_login_login);
		// A missing password is caught before any request is sent.
		assertEquals("请输入密码", toast());
		type(login, R.id.et_login_password, "wrong1");
		click(login, R.id.btn_login_login);
		// A wrong password leaves the user logged out and the screen open for another try.
		waitForDialog("密码错误");
		assertFalse(Utils.isLogin(login));
		assertFalse(login.isFinishing());

		type(login, R.id.et_login_password, "right1");
		click(login, R.id.btn_login_login);
		waitForDialog("登录成功");
		assertTrue(login.isFinishing());
		assertTrue(Utils.isLogin(login));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(babyCache().getAsObject("baby"));
		// Reads the token from the login_token preferences to check that the stored session
		// belongs to this user.
		assertEquals("niuniu", userInfo(new JSONObject().put("uid", Utils.getUid(login))
				.put("oauth_token", login.getSharedPreferences("login_token", Context.MODE_PRIVATE).getString("oauth_token", ""))).getString("uname"));
	}

	@Test
	public void loginOffersRegisterAndForgottenPassword() {
		LoginActivity login = open(LoginActivity.class, new Intent());
		click(login, R.id.btn_login_register);
		// The register button only starts the register screen; the test does not open it.
		assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		click(login, R.id.tv_login_forgotpassword);
		LoginRetrievePassActivity choose = follow(login, LoginRetrievePassActivity.class);
		click(choose, R.id.btn_forgotpassword_cancel);
		assertTrue(choose.isFinishing());
	}

	@Test
	public void logOutFromSettingsForgetsTheUserAndTheBaby() throws Exception {
		AppRun.logIn(newUser("beibei", "13900001008", "pass123"));
		SoftWareSettingActivity settings = open(SoftWareSettingActivity.class, new Intent());
		// Settings loads the baby into the cache for a logged-in user; waiting for it makes the
		// later null check meaningful.
		AppRun.waitUntil(() -> babyCache().getAsObject("baby") != null);
		assertEquals("注销登录", text(settings, R.id.btn_mycenter_software_logoff));
		click(settings, R.id.btn_mycenter_software_logoff);
		// The alert's OK must be pressed for the log-out to happen.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_ok).performClick();

		assertFalse(Utils.isLogin(settings));
		assertNull(Utils.getUid(settings));
		assertEquals("登录", text(settings, R.id.btn_mycenter_software_logoff));
		assertNull(babyCache().getAsObject("baby"));
		click(settings, R.id.layout_mycenter_softwaresetting_accountinfo);
		Intent login = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// From the account info row, a logged-out user is sent to log in with FLAG 10.
		assertEquals(10, login.getIntExtra("FLAG", -1));
	}

	@Test
	public void resetAForgottenPasswordByPhoneCode() throws Exception {
		newUser("guoguo", "13900001004", "old123");
		LoginRetrievePassActivity choose = open(LoginRetrievePassActivity.class, new Intent());
		click(choose, R.id.btn_forgotpassword_phone);
		LoginRetrievePassPhoneActivity reset = follow(choose, LoginRetrievePassPhoneActivity.class);
		type(reset, R.id.et_register_phone, "13900001004");
		click(reset, R.id.btn_send_verifyCode);
		waitForDialog("验证码已发送");
		String code = AppRun.device().lastSmsCode("13900001004");

		// Types a code that surely differs from the real one: 111111 if the real code is 000000,
		// otherwise 000000.
		type(reset, R.id.et_register_verifyCode, "000000".equals(code) ? "111111" : "000000");
		type(reset, R.id.et_register_number_comfirm, "new456");
		type(reset, R.id.et_register_number, "new456");
		click(reset, R.id.btn_register_retrieve_password_phone_comfirmchange);
		// A wrong code keeps the screen open and the password unchanged.
		waitForDialog("验证码错误");
		assertFalse(reset.isFinishing());

		type(reset, R.id.et_register_verifyCode, code);
		click(reset, R.id.btn_register_retrieve_password_phone_comfirmchange);
		waitForDialog("密码修改成功");
		assertTrue(reset.isFinishing());
		// Status 0 for the old password and 1 for the new one prove that the reset took effect on
		// the server.
		assertEquals("0", logInOnServer("guoguo", "old123").getString("status"));
		assertEquals("1", logInOnServer("guoguo", "new456").getString("status"));
	}

	@Test
	public void changeThePasswordCheckingTheOldOne() throws Exception {
		AppRun.logIn(newUser("tiantian", "13900001005", "old123"));
		AccountInfoSettingActivity account = open(AccountInfoSettingActivity.class, new Intent());
		click(account, R.id.layout_mycenter_accountinfosetting_changepassword);
		ChangePassWordActivity change = follow(account, ChangePassWordActivity.class);
		// the user info reply the screens fetch is not written to the device log
		AppRun.waitUntil(() -> ShadowLog.getLogsForTag("json").stream().anyMatch(l -> l.msg.contains("personalinfo")));
		assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("13900001005")));
		type(change, R.id.et_mycenter_accountinfosetting_older, "guess1");
		type(change, R.id.et_mycenter_changepassword_new, "new789");
		type(change, R.id.et_mycenter_changepassword_confirmnew, "new789");
		click(change, R.id.tv_action_mycenter_changepassword_save);
		// The old password is checked by the server: a wrong one is reported by toast and the
		// screen stays open.
		AppRun.waitUntil(() -> "旧密码错误".equals(toast()));
		assertFalse(change.isFinishing());

		type(change, R.id.et_mycenter_accountinfosetting_older, "old123");
		click(change, R.id.tv_action_mycenter_changepassword_save);
		// Success finishes the screen, so waiting on isFinishing is enough before reading the
		// toast.
		AppRun.waitUntil(change::isFinishing);
		assertEquals("密码修改成功", toast());
		assertEquals("1", logInOnServer("tiantian", "new789").getString("status"));
		assertEquals("0", logInOnServer("tiantian", "old123").getString("status"));
	}

	/** The device's MediaStore: one picture, whose file is the user's own photo. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by the test before the provider is registered; query reads it for every uri.
		 */
		static File photo;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query, whatever its uri, projection or selection, returns one row whose DATA
			// column holds the photo's path.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {photo.getPath()});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes change nothing: insert returns no uri, and delete and update report zero
			// rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void showAndSaveAccountInfoKeepsTheGalleryPhoto() throws Exception {
		JSONObject user = newUser("lanlan", "13900001006", "pass123");
		AppRun.logIn(user);
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/lanlan.jpg");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), "the user's own photo".getBytes(StandardCharsets.UTF_8));
		Gallery.photo = photo;
		// Registering under MediaStore's authority makes every media uri that the app queries
		// resolve to this one file.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

		AccountInfoSettingActivity account = open(AccountInfoSettingActivity.class, new Intent());
		// The phone number appears once the user info load has filled the screen; the name is read
		// only after that.
		AppRun.waitUntil(() -> "13900001006".equals(text(account, R.id.tv_mycenter_accountinfosetting_phonenumber)));
		assertEquals("lanlan", text(account, R.id.tv_mycenter_accountinfosetting_username));

		pickAvatar(account, R.id.layout_mycenter_accountinfosetting_skiploadpic,
				Uri.parse("content://media/external/images/media/3"));
		type(account, R.id.et_mycenter_accountinfosetting_introduce, "爱听故事");
		click(account, R.id.tv_action_mycenter_accountinfosetting_save);
		waitForDialog("保存成功");

		assertTrue(account.isFinishing());
		Intent home = shadowOf(account).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// FLAG 3 is what the account info screen passes to the main screen after a save.
		assertEquals(3, home.getIntExtra("FLAG", -1));
		assertEquals("爱听故事", userInfo(user).getString("intro"));
		assertEquals("爱听故事", ((Baby) babyCache().getAsObject("baby")).getIntro());
		// Saving the avatar left the content of the picked gallery file as it was.
		assertEquals("the user's own photo", new String(Files.readAllBytes(photo.toPath()), StandardCharsets.UTF_8));
		// the baby info screen opens on the cached baby that holds only the intro
		open(BabyInfoSettingActivity.class, new Intent());
	}

	@Test
	public void showAndSaveBabyInfoLoggedIn() throws Exception {
		JSONObject user = newUser("mimi", "13900001007", "pass123");
		AppRun.logIn(user);
		BabyInfoSettingActivity first = open(BabyInfoSettingActivity.class, new Intent());
		// The cache fills from the server after the screen opens; the fields are read once it has.
		AppRun.waitUntil(() -> babyCache().getAsObject("baby") != null);
		assertEquals("mimi", text(first, R.id.et_mycenter_babyinfo_babynickname));
		// Month and day are padded to two digits here, unlike the form that was registered.
		assertEquals("2012-03-04", text(first, R.id.tv_mycenter_babyinfo_babybirth_show));
		assertEquals("男宝宝", text(first, R.id.tv_mycenter_babyinfo_babysex_show));
		click(first, R.id.btn_actionbar_mycenter_babyinfo_back);

		// the second visit shows the cached baby as the first one did
		BabyInfoSettingActivity baby = open(BabyInfoSettingActivity.class, new Intent());
		assertEquals("mimi", text(baby, R.id.et_mycenter_babyinfo_babynickname));
		assertEquals("2012-03-04", text(baby, R.id.tv_mycenter_babyinfo_babybirth_show));
		// save takes a View, null here; with nothing edited it only reports that no change was
		// made.
		baby.save(null);
		assertEquals("信息未作修改", toast());

		type(baby, R.id.et_mycenter_babyinfo_babynickname, "Mimi Bao");
		// Zero-based month index 6 is saved as month 7, which the final birthday check expects.
		pickBirthday(baby, R.id.tv_mycenter_babyinfo_babybirth_show, 2015, 6, 8);
		click(baby, R.id.tv_mycenter_babyinfo_babysex_show);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_female).performClick();
		assertEquals("女宝宝", text(baby, R.id.tv_mycenter_babyinfo_babysex_show));
		baby.save(null);
		waitForDialog("宝宝信息已保存");

		assertTrue(baby.isFinishing());
		// After a logged-in save, the cache no longer holds a baby.
		assertNull(babyCache().getAsObject("baby"));
		JSONObject info = userInfo(user);
		assertEquals("Mimi Bao", info.getString("nickname"));
		assertEquals("女", info.getString("sex"));
		// The server keeps the birthday as epoch seconds at 12:00 UTC of the picked day, so the
		// check builds the same value.
		assertEquals(java.time.LocalDate.of(2015, 7, 8).atTime(12, 0).toEpochSecond(java.time.ZoneOffset.UTC),
				info.getLong("birthday"));
	}

	@Test
	public void saveBabyInfoLoggedOutToTheCache() {
		// No one is logged in here, so save checks the fields locally and writes only to the
		// cache.
		BabyInfoSettingActivity baby = open(BabyInfoSettingActivity.class, new Intent());
		baby.save(null);
		// With no field set, saving is refused.
		assertEquals("请至少设置一种信息", toast());
		type(baby, R.id.et_mycenter_babyinfo_babynickname, "豆豆");
		pickBirthday(baby, R.id.tv_mycenter_babyinfo_babybirth_show, 2020, 0, 1);
		click(baby, R.id.tv_mycenter_babyinfo_babysex_show);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_male).performClick();
		baby.save(null);

		assertEquals("保存成功", toast());
		assertTrue(baby.isFinishing());
		Baby saved = (Baby) babyCache().getAsObject("baby");
		assertEquals("豆豆", saved.getNickname());
		// The cached birthday keeps unpadded year-month-day text; month index 0 became month 1.
		assertEquals("2020-1-1", saved.getBirthday());
		// Sex 1 stands for the male choice picked above.
		assertEquals(1, saved.getSex());
		// The age is derived from the birthday and carries the unit for years.
		assertTrue(saved.getAge().contains("岁"));
	}

	@Test
	public void saveBabyInfoWhileTheServerIsDownClosesTheDialog() throws Exception {
		AppRun.logIn(newUser("huahua", "13900001009", "pass123"));
		leaveStaleBaby();
		// Starting the backend control and marking it down makes the save request fail.
		StubBackend.start().setDown(true);
		BabyInfoSettingActivity baby = open(BabyInfoSettingActivity.class, new Intent());
		type(baby, R.id.et_mycenter_babyinfo_babynickname, "花花");
		baby.save(null);
		AppRun.waitUntil(() -> toast() != null);
		// The failure toast appears and the progress dialog is closed, yet the screen stays open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(baby.isFinishing());
	}
}
