/*
 * Tests the feedback form in two ways: from my center's row, which gives the software title, and
 * from a bare Intent like the shop's, which gives the product title. Fields are filled by setting
 * their text. submit presses the button, waits for the form to finish, checks the thanks toast and
 * returns the last feedback the backend stored. The tests check that a missing name or phone is
 * refused before anything is sent. They also check that a failed request closes the dialog and
 * keeps the form.
 */
package com.cydatra.activity.mycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cydatra.AppRun;
import com.cydatra.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.MyCenter;
import backend.StubBackend;

/** The feedback form: software feedback from my center, product feedback from the shop. */
@RunWith(RobolectricTestRunner.class)
public class AdviceActivityTest {

	@Before
	public void start() {
		AppRun.device();
	}

	private static void type(AdviceActivity form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	private static String title(AdviceActivity form) {
		return ((TextView) form.findViewById(R.id.tv_action_mycenter_advice_product)).getText().toString();
	}

	/** Submits the filled form and waits until the stand-in has taken it and the form has closed. */
	private static JSONObject submit(AdviceActivity form) {
		form.findViewById(R.id.btn_product_submitadvice).performClick();
		// The form finishes only after the backend has answered, so this waits for that before the
		// toast and the stored feedback are read.
		AppRun.waitUntil(form::isFinishing);
		assertEquals("感谢您的意见反馈", ShadowToast.getTextOfLatestToast());
		return MyCenter.lastFeedback();
	}

	@Test
	public void softwareFeedbackFromMyCenterReachesTheBackend() throws Exception {
		AdviceActivity form = MyCenterRun.open(MyCenterRun.myCenter().get(), R.id.layout_mycenter_advice, AdviceActivity.class);
		assertEquals("软件意见反馈", title(form));
		type(form, R.id.et_mycenter_advice_product_phone, "13760000021");
		type(form, R.id.et_mycenter_advice_product_feedback, "希望多一些睡前故事");
		// Taken before the refused submit; String.valueOf lets the compare below work when nothing
		// was stored yet.
		JSONObject before = MyCenter.lastFeedback();
		form.findViewById(R.id.btn_product_submitadvice).performClick();
		// Without a name the form shows a toast, stays open and stores nothing new.
		assertEquals("请填写您的姓名", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		assertEquals(String.valueOf(before), String.valueOf(MyCenter.lastFeedback()));

		type(form, R.id.et_mycenter_advice_product_yourname, "王妈妈");
		JSONObject stored = submit(form);
		// Feedback sent from my center is stored with type "userhome".
		assertEquals("userhome", stored.getString("type"));
		assertEquals("王妈妈", stored.getString("name"));
		assertEquals("13760000021", stored.getString("tel"));
		assertEquals("希望多一些睡前故事", stored.getString("content"));
	}

	@Test
	public void productFeedbackFromTheShopReachesTheBackend() throws Exception {
		// the shop's action-bar button sends this Intent, with no "feedback" extra
		Intent fromShop = new Intent(RuntimeEnvironment.getApplication(), AdviceActivity.class);
		// The Intent has no extras at all, and the form must still open with the product title.
		AdviceActivity form = Robolectric.buildActivity(AdviceActivity.class, fromShop).setup().get();
		assertEquals("产品意见反馈", title(form));
		type(form, R.id.et_mycenter_advice_product_yourname, "李爸爸");
		form.findViewById(R.id.btn_product_submitadvice).performClick();
		// With a name but no phone the form asks for the contact field instead.
		assertEquals("请填写您的联系方式", ShadowToast.getTextOfLatestToast());

		type(form, R.id.et_mycenter_advice_product_phone, "13760000022");
		JSONObject stored = submit(form);
		// Feedback from the shop's entry is stored with type "xbdhome".
		assertEquals("xbdhome", stored.getString("type"));
		assertEquals("李爸爸", stored.getString("name"));
		assertEquals("13760000022", stored.getString("tel"));
	}

	@Test
	public void feedbackWhileTheServerIsDownSaysSoAndKeepsTheForm() {
		AdviceActivity form = MyCenterRun.open(MyCenterRun.myCenter().get(), R.id.layout_mycenter_advice, AdviceActivity.class);
		type(form, R.id.et_mycenter_advice_product_yourname, "王妈妈");
		type(form, R.id.et_mycenter_advice_product_phone, "13760000023");
		// The backend is set down only after the form is filled, so the failure comes from the
		// request itself, not from validation.
		StubBackend.start().setDown(true);
		form.findViewById(R.id.btn_product_submitadvice).performClick();
		// String.valueOf keeps the check from failing on a null toast text while no toast has been
		// shown yet.
		AppRun.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("网络连接失败"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(form.isFinishing());
		// The typed name must still be there, so the user loses nothing when the request fails.
		assertEquals("王妈妈", ((EditText) form.findViewById(R.id.et_mycenter_advice_product_yourname)).getText().toString());
	}
}
