/*
 * Tests the "关于我们" screen, which each test opens from the my-center page of a fresh launcher. text
 * opens one of the three text screens and waits for its contents view to fill. closesItsDialog
 * opens one and waits for the dialog shown at that moment to disappear. The update check is
 * checked through its toast. The rating row is checked both with no market app on the device and
 * with one registered in the package manager.
 */
package com.cydatra.activity.mycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.cydatra.AppRun;
import com.cydatra.R;
import com.cydatra.activity.mycenter.aboutus.BrandIntroductionActivity;
import com.cydatra.activity.mycenter.aboutus.CopyRigthActivity;
import com.cydatra.activity.mycenter.aboutus.UserAgreementActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.StubBackend;

/** "关于我们", opened from my center: its three texts, the update check and the rating link. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

	/**
	 * Opened anew before every test through MyCenterRun, as a user would reach it.
	 */
	private AboutUsActivity about;

	@Before
	public void start() {
		AppRun.device();
		about = MyCenterRun.open(MyCenterRun.myCenter().get(), R.id.layout_mycenter_aboutus, AboutUsActivity.class);
	}

	private String text(int row, Class<? extends Activity> screen) {
		TextView contents = MyCenterRun.open(about, row, screen).findViewById(R.id.tv_contents);
		// The text is filled in later, so this waits until the view is non-empty before reading
		// it.
		AppRun.waitUntil(() -> contents.getText().length() > 0);
		return contents.getText().toString();
	}

	@Test
	public void brandAgreementAndCopyrightShowTheirTexts() {
		assertTrue(text(R.id.layout_mycenter_aboutus_brand, BrandIntroductionActivity.class)
				.contains("童声电台为孩子们准备儿歌、故事和科普音频。"));
		assertTrue(text(R.id.layout_mycenter_aboutus_agreement, UserAgreementActivity.class)
				.contains("1. 妥善保管账号和密码；"));
		assertTrue(text(R.id.layout_mycenter_aboutus_copyright, CopyRigthActivity.class)
				.contains("未经许可不得转载"));
	}

	private void closesItsDialog(int row, Class<? extends Activity> screen) {
		MyCenterRun.open(about, row, screen);
		// The newest dialog right after opening is taken to be the loading dialog, and the wait
		// holds until it is hidden.
		Dialog loading = ShadowDialog.getLatestDialog();
		AppRun.waitUntil(() -> !loading.isShowing());
	}

	@Test
	public void aFailedTextRequestClosesTheLoadingDialog() {
		// With the backend set down, each of the three screens must still hide its loading dialog.
		StubBackend.start().setDown(true);
		closesItsDialog(R.id.layout_mycenter_aboutus_brand, BrandIntroductionActivity.class);
		closesItsDialog(R.id.layout_mycenter_aboutus_agreement, UserAgreementActivity.class);
		closesItsDialog(R.id.layout_mycenter_aboutus_copyright, CopyRigthActivity.class);
	}

	@Test
	public void checkForUpdateSaysThisIsTheLatestVersion() {
		about.findViewById(R.id.layout_mycenter_aboutus_check).performClick();
		// Idling the main looper runs whatever the click posted, so the toast exists before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rateSendsTheMarketIntentOrSaysThereIsNoMarket() {
		// this device has no market app
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		about.findViewById(R.id.layout_mycenter_aboutus_score).performClick();
		assertEquals("不能加载此应用商店!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(about).getNextStartedActivity());

		// with a market app installed, the market gets the app's page
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cydatra"));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "com.example.market";
		store.activityInfo.name = "Store";
		// Once this ResolveInfo is registered, the market Intent resolves, and the same click must
		// now start an activity.
		shadowOf(about.getPackageManager()).addResolveInfoForIntent(market, store);
		about.findViewById(R.id.layout_mycenter_aboutus_score).performClick();
		Intent sent = shadowOf(about).getNextStartedActivity();
		assertEquals(market.getData(), sent.getData());
		// The Intent must carry FLAG_ACTIVITY_NEW_TASK along with the market data.
		assertTrue((sent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
