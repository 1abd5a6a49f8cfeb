/*
 * Shows one product's purchase pages inside an embedded WebView. onCreate reads the product id.
 * getProductDetail then fetches the whole product list through NetComTools and scans it for the
 * entry whose id matches, keeping that entry's two purchase links in fields. showBuyPage loads one
 * of those links and marks the matching button as selected. The first match loads the first link,
 * and the two buttons switch between the links afterwards; a tap before the list has arrived
 * passes a null link, which only shows a toast.
 */
package com.cydatra.activity.shop;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cydatra.R;
import com.cydatra.common.FontManager;
import com.cydatra.common.jsondemo.JsonDataListener;
import com.cydatra.common.jsondemo.NetComTools;
import com.cydatra.widget.SmallDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情：在页面内打开商品的天猫 / 京东购买页。
 * String extra "goods_id" (from the shop grid and from "goods" banners). No detail endpoint
 * exists, so the product is looked up by id in the product list.
 */
public class MyShopDetailActivity extends Activity implements View.OnClickListener {
	/**
	 * Tag for the Log.e call on a parse failure.
	 */
	private static final String TAG = MyShopDetailActivity.class.getSimpleName();

	private ImageButton btn_actionbar_shop_detail_back;
	private TextView tv_action_shop_detail;
	private Button btn_shop_detail_tm, btn_shop_detail_jd;
	private WebView wv_shop_detail;
	private SmallDialog dialog;

	/**
	 * goods_id comes from the intent. The two links below stay null until the id is found in the
	 * list, and showBuyPage treats null like empty.
	 */
	private String goods_id;
	private String buy_taobao;
	private String buy_jingdong;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actionbar_shop_detail);
		ViewGroup root = (ViewGroup) findViewById(R.id.layout_shop_detail);
		if (root != null) {
			FontManager.changeFonts(root);
		}
		dialog = new SmallDialog(this, "");
		dialog.setCanceledOnTouchOutside(false);

		btn_actionbar_shop_detail_back = (ImageButton) findViewById(R.id.btn_actionbar_shop_detail_back);
		tv_action_shop_detail = (TextView) findViewById(R.id.tv_action_shop_detail);
		btn_shop_detail_tm = (Button) findViewById(R.id.btn_shop_detail_tm);
		btn_shop_detail_jd = (Button) findViewById(R.id.btn_shop_detail_jd);
		wv_shop_detail = (WebView) findViewById(R.id.wv_shop_detail);

		btn_actionbar_shop_detail_back.setOnClickListener(this);
		btn_shop_detail_tm.setOnClickListener(this);
		btn_shop_detail_jd.setOnClickListener(this);

		// 购买页在本页面内打开
		wv_shop_detail.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of passing the
		// URL to another app.
		wv_shop_detail.setWebViewClient(new WebViewClient());

		goods_id = getIntent().getStringExtra("goods_id");
		if (goods_id == null || goods_id.isEmpty()) {
			Toast.makeText(this, "商品不存在", Toast.LENGTH_SHORT).show();
			// Returns before any request. Both links then stay null, so the buy buttons only show
			// the no-link toast.
			return;
		}
		getProductDetail();
	}

	/**
	 * 从商品列表中取出该商品
	 */
	private void getProductDetail() {
		dialog.setContent("加载中...");
		dialog.show();
		NetComTools tools = NetComTools.getInstance(this);
		// Requests the full list, because the match by id is done in the callback.
		String url = "http://www.api-host.example/index.php?app=api&mod=Goods&act=getList";
		tools.getNetJson(url, new JsonDataListener() {

			@Override
			public void OnReceive(JSONObject json) {
				// Dismissed first, so every outcome below, a null result included, clears the
				// progress dialog.
				dialog.dismiss();
				if (json == null) {
					Toast.makeText(MyShopDetailActivity.this, "获取产品失败", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					// getJSONArray throws if "data" is missing or is not an array, which leads to
					// the catch.
					JSONArray jsonArray = json.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						// Ids are compared as strings. optString returns a numeric id as its text,
						// so 12 in the list matches the extra "12".
						if (goods_id.equals(object.optString("id"))) {
							tv_action_shop_detail.setText(object.optString("name"));
							buy_taobao = object.optString("buy_taobao");
							buy_jingdong = object.optString("buy_jingdong");
							// 默认显示天猫
							showBuyPage(buy_taobao, btn_shop_detail_tm);
							// Stops at the first match, so later entries with the same id are
							// ignored. The toast below is reached only when nothing matched.
							return;
						}
					}
					Toast.makeText(MyShopDetailActivity.this, "商品不存在", Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					Log.e(TAG, "获取产品失败:" + e.toString());
					Toast.makeText(MyShopDetailActivity.this, "获取产品失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnError(String error) {
				dialog.dismiss();
				Toast.makeText(MyShopDetailActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 打开购买页，并标记当前选中的按钮
	 */
	private void showBuyPage(String url, Button selected) {
		// Selection is updated before the empty check, so a button is marked even when its link is
		// missing.
		btn_shop_detail_tm.setSelected(selected == btn_shop_detail_tm);
		btn_shop_detail_jd.setSelected(selected == btn_shop_detail_jd);
		// optString gives "" for a missing key, while a field never filled is null; both count as
		// no link.
		if (url == null || url.isEmpty()) {
			Toast.makeText(this, "暂无购买链接", Toast.LENGTH_SHORT).show();
			return;
		}
		wv_shop_detail.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_actionbar_shop_detail_back:
			finish();
			break;
		case R.id.btn_shop_detail_tm://天猫购买
			showBuyPage(buy_taobao, btn_shop_detail_tm);
			break;
		case R.id.btn_shop_detail_jd://京东购买
			showBuyPage(buy_jingdong, btn_shop_detail_jd);
			break;
		default:
			break;
		}
	}
}
