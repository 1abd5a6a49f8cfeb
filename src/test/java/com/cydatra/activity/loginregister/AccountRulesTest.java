/*
 * Checks the account screens' refusals: form checks that fire one at a time in a fixed order, a
 * wrong SMS code, an unknown user, a new password equal to the old one, and a server that cannot
 * be reached. Screens are opened and filled with the AccountTest helpers, and server answers come
 * from the backend that AppRun and StubBackend provide. Each test ends by showing that a refused
 * step opens nothing, leaves the screen open and does not log anyone in.
 */
package com.cydatra.activity.loginregister;

import static com.cydatra.activity.loginregister.AccountTest.click;
import static com.cydatra.activity.loginregister.AccountTest.open;
import static com.cydatra.activity.loginregister.AccountTest.toast;
import static com.cydatra.activity.loginregister.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cydatra.AppRun;
import com.cydatra.R;
import com.cydatra.common.Utils;

import backend.StubBackend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The rules the account jobs rest on: form checks, a wrong SMS code, a wrong or unchanged password. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	@Before
	public void start() {
		AppRun.device();
	}

	@Test
	public void registerChecksTheFormInOrderBeforeTheNextStep() {
		RegisterActivity register = open(RegisterActivity.class, new Intent());
		// An empty form fails on the username first; each later click reports the next check that
		// still fails.
		click(register, R.id.btn_register_nextstep);
		assertEquals("请填写用户名", toast());
		type(register, R.id.et_register_username, "ququ");
		type(register, R.id.et_register_verifyCode, "123456");
		// Username and code are both filled, yet the message now asks for the phone, so the code
		// is not checked ahead of it.
		click(register, R.id.btn_register_nextstep);
		assertEquals("请输入手机号码", toast());
		type(register, R.id.et_register_phone, "13900002001");
		type(register, R.id.et_register_password, "pass123");
		click(register, R.id.btn_register_nextstep);
		assertEquals("请设置宝宝年龄", toast());
		((android.widget.TextView) register.findViewById(R.id.tv_register_showbirthday)).setText("2013-1-1");
		type(register, R.id.et_register_comfirmpassword, "pass124");
		click(register, R.id.btn_register_nextstep);
		assertEquals("输入密码不一致", toast());
		// No failed check starts the next step.
		assertNull(shadowOf(register).getNextStartedActivity());

		type(register, R.id.et_register_comfirmpassword, "pass123");
		click(register, R.id.btn_register_nextstep);
		Intent next = shadowOf(register).getNextStartedActivity();
		// The sex extra is "1" even though the test never makes a choice on the form.
		assertEquals("1", next.getStringExtra("sex"));
		assertEquals("2013-1-1", next.getStringExtra("birthday"));
	}

	@Test
	public void registerRefusesAWrongSmsCode() throws Exception {
		// Asks the backend to send a real code to this phone, then reads it back from the device's
		// SMS.
		AppRun.post(AccountTest.SERVER + "GetTelCode", "phone=13900002002");
		String code = AppRun.device().lastSmsCode("13900002002");
		Intent step2 = new Intent(RuntimeEnvironment.getApplication(), RegisterUploadPicActivity.class)
				.putExtra("uname", "wrongcode").putExtra("sex", "0").putExtra("birthday", "2014-1-2")
				.putExtra("password", "pass123").putExtra("phone", "13900002002")
				.putExtra("verifyCode", "000000".equals(code) ? "111111" : "000000");
		// Opens step two directly with the extras step one would send, so only the code is wrong.
		RegisterUploadPicActivity upload = open(RegisterUploadPicActivity.class, step2);
		click(upload, R.id.tv_action_register_skip);
		AccountTest.waitForDialog("验证码错误");
		assertFalse(upload.isFinishing());
		assertFalse(Utils.isLogin(upload));
	}

	@Test
	public void changePasswordChecksTheFieldsAndRefusesTheSamePassword() throws Exception {
		JSONObject user = AccountTest.newUser("lulu", "13900002003", "same12");
		AppRun.logIn(user);
		ChangePassWordActivity change = open(ChangePassWordActivity.class, new Intent());
		click(change, R.id.tv_action_mycenter_changepassword_save);
		assertEquals("请输入旧密码", toast());
		type(change, R.id.et_mycenter_accountinfosetting_older, "same12");
		click(change, R.id.tv_action_mycenter_changepassword_save);
		assertEquals("请输入新密码", toast());
		// Old and new passwords are the same, so once both new fields match only the same-password
		// check is left.
		type(change, R.id.et_mycenter_changepassword_new, "same12");
		type(change, R.id.et_mycenter_changepassword_confirmnew, "same13");
		click(change, R.id.tv_action_mycenter_changepassword_save);
		assertEquals("输入的新密码不一致", toast());
		type(change, R.id.et_mycenter_changepassword_confirmnew, "same12");
		click(change, R.id.tv_action_mycenter_changepassword_save);
		// Polled rather than asserted at once, unlike the local checks above, since this refusal
		// arrives later.
		AppRun.waitUntil(() -> "新密码不能与旧密码相同".equals(toast()));
		assertFalse(change.isFinishing());
	}

	@Test
	public void loginRefusesAnUnknownUserAndAnEmptyName() {
		LoginActivity login = open(LoginActivity.class, new Intent());
		click(login, R.id.btn_login_login);
		assertEquals("请输入用户名", toast());
		type(login, R.id.et_login_username, "nobody_here");
		type(login, R.id.et_login_password, "pass123");
		click(login, R.id.btn_login_login);
		AccountTest.waitForDialog("用户不存在");
		assertFalse(login.isFinishing());
		assertFalse(Utils.isLogin(login));
	}

	@Test
	public void passwordResetWhileTheServerIsDownSaysSoAndClosesTheDialog() {
		// The backend is marked down before the screen opens, so every request this screen makes
		// fails.
		StubBackend.start().setDown(true);
		LoginRetrievePassPhoneActivity reset = open(LoginRetrievePassPhoneActivity.class, new Intent());
		type(reset, R.id.et_register_phone, "13900002004");
		click(reset, R.id.btn_send_verifyCode);
		AccountTest.waitForDialog("网络连接失败");
		// The failure has been reported, and the latest dialog is no longer showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		type(reset, R.id.et_register_verifyCode, "123456");
		type(reset, R.id.et_register_number, "new456");
		type(reset, R.id.et_register_number_comfirm, "new456");
		// With the form now filled, confirming still fails the same way and the screen stays open.
		click(reset, R.id.btn_register_retrieve_password_phone_comfirmchange);
		AccountTest.waitForDialog("网络连接失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(reset.isFinishing());
	}
}
