/*
 * Drives the forgotten-password flow from the choice screen to the e-mail screen and checks three
 * outcomes. An empty field gives a toast, an unknown address gives a dialog and keeps the screen
 * open, and a registered address closes it. The test then reads the mail that StubBackend
 * recorded, pulls the new password out with a regex, and checks over HTTP that the old password
 * fails while the mailed one logs in.
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cydatra.AppRun;
import com.cydatra.R;
import com.cydatra.activity.loginregister.AccountTest;
import com.cydatra.activity.loginregister.LoginRetrievePassActivity;
import com.cydatra.activity.loginregister.LoginRetrievePassEmailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resetting a forgotten password by e-mail (in this package to read the stand-in's "mail"): the
 * account of the data file with that address gets a new password by mail.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordByMailTest {

	@Test
	public void resetAForgottenPasswordByMail() throws Exception {
		// device() starts the backend and also returns it; the test keeps it so it can read the
		// mail after the reset.
		StubBackend backend = AppRun.device();
		LoginRetrievePassActivity choose = AccountTest.open(LoginRetrievePassActivity.class, new Intent());
		AccountTest.click(choose, R.id.btn_forgotpassword_email);
		LoginRetrievePassEmailActivity reset = AccountTest.follow(choose, LoginRetrievePassEmailActivity.class);
		AccountTest.click(reset, R.id.btn_retrieve_password_email_sendemail);
		assertEquals("请填写邮箱", AccountTest.toast());
		AccountTest.type(reset, R.id.et_mycenter_backpass_email, "nobody@mail.example");
		AccountTest.click(reset, R.id.btn_retrieve_password_email_sendemail);
		AccountTest.waitForDialog("该邮箱未注册");
		assertFalse(reset.isFinishing());

		AccountTest.type(reset, R.id.et_mycenter_backpass_email, "lele@mail.example");
		AccountTest.click(reset, R.id.btn_retrieve_password_email_sendemail);
		AccountTest.waitForDialog("新密码已发送到您的邮箱，请查收");
		assertTrue(reset.isFinishing());
		// The group captures the non-space run between the fixed prefix and the next space, so the
		// mail text must have a space after the password.
		Matcher mailed = Pattern.compile("新密码是 (\\S+) ").matcher(backend.users.mail("lele@mail.example"));
		assertTrue(mailed.find());
		// The test pairs status "0" with the old password and "1" with the mailed one, treating
		// them as a failed and a successful login.
		assertEquals("0", AccountTest.logInOnServer("lele_mama", "lele2013").getString("status"));
		assertEquals("1", AccountTest.logInOnServer("lele_mama", mailed.group(1)).getString("status"));
	}
}
