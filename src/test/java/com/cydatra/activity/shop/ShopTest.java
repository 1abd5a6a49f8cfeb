/*
 * Opens the shop for a freshly created user who has two bound devices, then waits until both the
 * product grid and the device list are filled. Rows are read by calling the adapters' getView
 * directly, which needs no layout pass. Clicks are followed through the intent the shop starts
 * into the product detail, device and advice screens. The detail test builds its activity from
 * that intent and checks which page its web view loads as the two buy buttons are switched.
 */
package com.cydatra.activity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydatra.AppRun;
import com.cydatra.R;
import com.cydatra.activity.mycenter.AdviceActivity;
import com.cydatra.activity.mycenter.bundle.DevicesTest;
import com.cydatra.activity.mycenter.bundle.MyBuDingActivity;
import com.cydatra.bean.shop.BundingMachineBean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The shop, opened from the main screen's shop button, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	private MyShopActivity shop;
	private GridView products;
	private ListView devices;

	@Before
	public void start() throws Exception {
		AppRun.device();
		// Each run creates a new user, so the device list holds only the two machines bound on the
		// next lines.
		JSONObject user = DevicesTest.newUser();
		DevicesTest.bind(user, "M1000002", "7306");
		DevicesTest.bind(user, "M1000005", "9035");
		shop = Robolectric.buildActivity(MyShopActivity.class).setup().get();
		products = shop.findViewById(R.id.gv_myshop);
		devices = shop.findViewById(R.id.lv_myshop_machinecode);
		// The shop fills both lists asynchronously. Waiting for exactly two device rows makes sure
		// both bindings have arrived before any test reads them.
		AppRun.waitUntil(() -> products.getAdapter() != null && products.isShown() && devices.getAdapter() != null
				&& devices.getAdapter().getCount() == 2);
	}

	/**
	 * Casts the view found by id to TextView. It throws if the row has no such view or the view is
	 * not a TextView.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theShopShowsTheProductsAndEveryBoundDevice() {
		assertEquals(3, products.getAdapter().getCount());
		// With a null convertView the adapter builds a fresh row for position 0.
		View first = products.getAdapter().getView(0, null, products);
		assertEquals("早教故事机（蓝色）", text(first, R.id.tv_myshop_name));
		assertEquals("1280", text(first, R.id.tv_myshop_hot));
		assertEquals("M1000002", text(devices.getAdapter().getView(0, null, devices), R.id.tv_machine_code));
		assertEquals("M1000005", text(devices.getAdapter().getView(1, null, devices), R.id.tv_machine_code));
	}

	@Test
	public void aProductOpensWithItsTwoBuyButtons() {
		// Clicks position 1, the second product, whose goods_id is 402.
		products.performItemClick(null, 1, 1);
		Intent started = shadowOf(shop).getNextStartedActivity();
		assertEquals(MyShopDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("402", started.getStringExtra("goods_id"));

		MyShopDetailActivity detail = Robolectric.buildActivity(MyShopDetailActivity.class, started).setup().get();
		TextView title = detail.findViewById(R.id.tv_action_shop_detail);
		WebView page = detail.findViewById(R.id.wv_shop_detail);
		// The title is filled asynchronously, so the wait ends only once the product's name is
		// shown.
		AppRun.waitUntil(() -> "早教故事机（粉色）".contentEquals(title.getText()));
		// The first page loaded is the one for the first buy button.
		assertEquals("http://www.app-host.example/goods/402/tmall.html", shadowOf(page).getLastLoadedUrl());
		View tmall = detail.findViewById(R.id.btn_shop_detail_tm);
		View jd = detail.findViewById(R.id.btn_shop_detail_jd);
		jd.performClick();
		assertEquals("http://www.app-host.example/goods/402/jd.html", shadowOf(page).getLastLoadedUrl());
		// Selection follows the last button clicked; only one of the two is selected at a time.
		assertTrue(jd.isSelected() && !tmall.isSelected());
		tmall.performClick();
		// Clicking back reloads the first button's page.
		assertEquals("http://www.app-host.example/goods/402/tmall.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void aDeviceOpensFromTheShop() {
		// Position 1 is the second bound device, M1000005.
		devices.performItemClick(null, 1, 1);
		Intent started = shadowOf(shop).getNextStartedActivity();
		assertEquals(MyBuDingActivity.class.getName(), started.getComponent().getClassName());
		// The whole machine bean travels as a serializable extra, not just its code.
		BundingMachineBean machine = (BundingMachineBean) started.getSerializableExtra("machine");
		assertEquals("M1000005", machine.getMachineCode());
		MyBuDingActivity device = Robolectric.buildActivity(MyBuDingActivity.class, started).setup().get();
		// The device screen built from that intent shows the default album label.
		assertEquals("当前默认专辑 《古诗小课堂》", text(device.getWindow().getDecorView(), R.id.tv_album));
	}

	@Test
	public void productFeedbackOpensTheAdviceScreenForProducts() {
		shop.findViewById(R.id.tv_action_shop_home).performClick();
		Intent started = shadowOf(shop).getNextStartedActivity();
		assertEquals(AdviceActivity.class.getName(), started.getComponent().getClassName());
		// This entry point starts the advice screen without any feedback extra.
		assertFalse(started.hasExtra("feedback"));
	}
}
