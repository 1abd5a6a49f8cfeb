/*
 * Tests the settings screen, each time opened anew from the my-center page of one launcher per
 * test. settings reuses that launcher, so every visit is a new SoftWareSettingActivity that must
 * read its state from storage. answer presses confirm or cancel in the latest dialog. The tests
 * cover switches that must survive a restart, clearing the cache after a size is shown, and where
 * the account row leads. They also cover the bottom button that logs in, or logs out after
 * confirming.
 */
package com.cydatra.activity.mycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cydatra.AppRun;
import com.cydatra.R;
import com.cydatra.activity.MainActivity;
import com.cydatra.activity.loginregister.LoginActivity;
import com.cydatra.activity.mycenter.softwaresetting.AccountInfoSettingActivity;
import com.cydatra.activity.mycenter.softwaresetting.BabyInfoSettingActivity;
import com.cydatra.common.ACache;
import com.cydatra.common.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen, opened from my center's "系统设置" row. */
@RunWith(RobolectricTestRunner.class)
public class SoftWareSettingActivityTest {

	/**
	 * Built on the first settings() call in a test and reused by later calls.
	 */
	private MainActivity main;

	@Before
	public void start() {
		AppRun.device();
	}

	private SoftWareSettingActivity settings() {
		if (main == null) {
			main = MyCenterRun.myCenter().get();
		}
		return MyCenterRun.open(main, R.id.layout_mycenter_softwaresetting, SoftWareSettingActivity.class);
	}

	private static boolean checked(SoftWareSettingActivity s, int id) {
		return ((ToggleButton) s.findViewById(id)).isChecked();
	}

	/** Taps "是滴" (confirm) or "我后悔啦~" (cancel) in the confirmation the screen shows. */
	private static void answer(boolean confirm) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// tv_ok is the confirm button and tv_cancle the cancel button, in the dialog shown last.
		dialog.findViewById(confirm ? R.id.tv_ok : R.id.tv_cancle).performClick();
	}

	@Test
	public void wifiAndPushSwitchesKeepTheirStateAcrossARestart() {
		SoftWareSettingActivity s = settings();
		assertFalse(checked(s, R.id.switch_justwifi));
		assertFalse(checked(s, R.id.switch_allownotification));
		// performClick on a ToggleButton flips its checked state, as a tap would.
		s.findViewById(R.id.switch_justwifi).performClick();
		s.findViewById(R.id.switch_allownotification).performClick();
		// Finishing and reopening makes a new activity, so the switches below must come from what
		// was saved.
		s.finish();

		s = settings();
		assertTrue(checked(s, R.id.switch_justwifi));
		assertTrue(checked(s, R.id.switch_allownotification));
		s.findViewById(R.id.switch_allownotification).performClick();
		// This time the screen is left by its back button instead of finish(), and the one change
		// made before it must be kept too.
		s.findViewById(R.id.btn_actionbar_mycenter_softwaresetting_back).performClick();
		assertTrue(s.isFinishing());

		s = settings();
		assertTrue(checked(s, R.id.switch_justwifi));
		assertFalse(checked(s, R.id.switch_allownotification));
	}

	@Test
	public void clearCacheShowsTheSizeAndEmptiesItAfterConfirming() {
		ACache cache = ACache.get(RuntimeEnvironment.getApplication(), "buding");
		// new char[3000] holds 3000 '\0' chars, which replace turns into 3000 'x' chars, enough
		// for the shown size to end in "KB".
		cache.put("notify", new String(new char[3000]).replace('\0', 'x'));
		SoftWareSettingActivity s = settings();
		TextView size = s.findViewById(R.id.tv_mycenter_home_advice_award);
		assertTrue(size.getText().toString(), size.getText().toString().endsWith("KB"));

		s.findViewById(R.id.layout_mycenter_softwaresetting_clear).performClick();
		// Cancelling must leave both the cache and the shown size alone.
		answer(false);
		assertTrue(size.getText().toString().endsWith("KB"));
		s.findViewById(R.id.layout_mycenter_softwaresetting_clear).performClick();
		answer(true);
		// After confirming, the label must read "0.0Byte" and the stored entry must be gone.
		assertEquals("0.0Byte", size.getText().toString());
		assertEquals("清除完成", ShadowToast.getTextOfLatestToast());
		assertNull(cache.getAsString("notify"));
	}

	@Test
	public void accountRowOpensLoginWhenLoggedOutAndAccountInfoWhenLoggedIn() throws Exception {
		Intent sent = MyCenterRun.tap(settings(), R.id.layout_mycenter_softwaresetting_accountinfo, LoginActivity.class);
		// When logged out, the account row starts LoginActivity with FLAG 10.
		assertEquals(10, sent.getIntExtra("FLAG", -1));

		MyCenterRun.newUser("mcaccount", "13760000011");
		MyCenterRun.tap(settings(), R.id.layout_mycenter_softwaresetting_accountinfo, AccountInfoSettingActivity.class);
	}

	@Test
	public void babyRowOpensBabyInfo() {
		MyCenterRun.tap(settings(), R.id.layout_mycenter_softwaresetting_babyinfo, BabyInfoSettingActivity.class);
	}

	@Test
	public void bottomButtonLogsInOrLogsOutAfterConfirming() throws Exception {
		SoftWareSettingActivity s = settings();
		assertEquals("登录", ((Button) s.findViewById(R.id.btn_mycenter_software_logoff)).getText().toString());
		Intent sent = MyCenterRun.tap(s, R.id.btn_mycenter_software_logoff, LoginActivity.class);
		// The bottom button's login Intent carries no FLAG extra, unlike the account row's.
		assertFalse(sent.hasExtra("FLAG"));

		MyCenterRun.newUser("mclogout", "13760000012");
		s = settings();
		Button button = s.findViewById(R.id.btn_mycenter_software_logoff);
		TextView baby = s.findViewById(R.id.tv_software_babyinfo);
		assertEquals("注销登录", button.getText().toString());
		// The baby info is filled in later, so the test waits for it before reading it.
		AppRun.waitUntil(() -> baby.getText().length() > 0);
		// Only the prefix is compared, so any text that follows it is allowed.
		assertEquals("mclogout/男宝宝", baby.getText().toString().substring(0, "mclogout/男宝宝".length()));

		button.performClick();
		answer(false);
		// Cancelling the logout keeps the user logged in.
		assertTrue(Utils.isLogin(s));
		button.performClick();
		answer(true);
		assertFalse(Utils.isLogin(s));
		assertEquals("登录", button.getText().toString());

		// the next visit shows no baby of the user who left
		s.finish();
		s = settings();
		// On a new visit after logout, the baby line is empty and the button no longer offers to
		// log out.
		assertEquals("", ((TextView) s.findViewById(R.id.tv_software_babyinfo)).getText().toString());
		assertNotEquals("注销登录", ((Button) s.findViewById(R.id.btn_mycenter_software_logoff)).getText().toString());
	}
}
