/*
 * Shows a grid of shop products and, for a logged-in user, a list of bound machines, and opens a
 * detail screen for whichever row is tapped. Products come from NetComTools as JSON and go into
 * shopItemList, which the grid click indexes. Machines come from an AsyncHttpClient GET whose
 * top-level array is turned into BundingMachineBean rows behind MyBundingAdapter. onResume
 * requests products again while shopItemList is null or empty, so if the first reply has not
 * arrived when onResume runs, a second request is sent.
 */
package com.cydatra.activity.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cydatra.R;
import com.cydatra.activity.mycenter.AdviceActivity;
import com.cydatra.activity.mycenter.bundle.MyBuDingActivity;
import com.cydatra.adapter.MyBundingAdapter;
import com.cydatra.adapter.MyShopAdapter;
import com.cydatra.bean.Baby;
import com.cydatra.bean.shop.BundingMachineBean;
import com.cydatra.bean.shop.ShopDataBean;
import com.cydatra.common.FontManager;
import com.cydatra.common.Utils;
import com.cydatra.common.jsondemo.JsonDataListener;
import com.cydatra.common.jsondemo.NetComTools;
import com.cydatra.widget.LoadingView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的商店
 * 
 */
public class MyShopActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = MyShopActivity.class.getSimpleName();
    /**
     * Grid click positions index shopItemList, which backs the grid's adapter.
     */
    private GridView      gv_myshop;
    private TextView      tv_action_shop_home;
    /**
     * Click positions here are resolved through the adapter field, not through a separate list.
     */
    private ListView      lv_myshop_machinecode;
    /**
     * Covers the grid from onCreate until a product reply or error hides it.
     */
    private LoadingView loading_shop;

    /**
     * Null until the first product reply is parsed; rebuilt on every reply.
     */
    private ArrayList<ShopDataBean> shopItemList;

    /**
     * Filled by getPhoneDeviceInfo before each machine request.
     */
    private String DEVICE_TYPE;
    private String DEVICE_ID;
    private ImageButton btn_actionbar_shop_home_back;

    /**
     * Rebuilt for every accepted machine row; null until one arrives, while the machine list is
     * still empty and cannot be clicked.
     */
    private MyBundingAdapter adapter;

    /**
     * Scratch value rewritten for each machine row before it is copied into that row's bean.
     */
    private static String album_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_shop);
        ViewGroup root = (ViewGroup) findViewById(R.id.root);
        if (root != null) {
            FontManager.changeFonts(root);
        }

        tv_action_shop_home = (TextView) findViewById(R.id.tv_action_shop_home);
        gv_myshop = (GridView) findViewById(R.id.gv_myshop);
        lv_myshop_machinecode = (ListView) findViewById(R.id.lv_myshop_machinecode);
        btn_actionbar_shop_home_back = (ImageButton) findViewById(R.id.btn_actionbar_shop_home_back);

        loading_shop = (LoadingView) findViewById(R.id.loading_shop);
        // The loading view replaces the grid until hide is called in one of the reply branches.
        loading_shop.show(gv_myshop);

        gv_myshop.setOnItemClickListener(this);
        lv_myshop_machinecode.setOnItemClickListener(this);

        tv_action_shop_home.setOnClickListener(this);
        btn_actionbar_shop_home_back.setOnClickListener(this);

        // Products load for everyone; machines only when a user is logged in, since the request
        // needs the token and uid.
        getProductList();
        if (Utils.isLogin(MyShopActivity.this)) {
        	getBundingMachines();
        }
    }

    /**
     * 获取商品列表
     */
    private void getProductList() {

        NetComTools tools=NetComTools.getInstance(this);
        String url="http://www.api-host.example/index.php?app=api&mod=Goods&act=getList";
        
        tools.getNetJson(url,  new JsonDataListener() {
			
			@Override
			public void OnReceive(JSONObject json) {
                if (json != null) {
                    try {
                        // Created before parsing, so after a parse error it keeps the rows read
                        // before the failure, and onResume will not request again if any were
                        // read.
                        shopItemList = new ArrayList<ShopDataBean>();
                        JSONArray jsonArray = json.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            ShopDataBean bean = new ShopDataBean();
                            bean.setId(object.getString("id"));
                            bean.setName(object.getString("name"));
                            bean.setPrice(object.getString("price"));
                            bean.setHot(object.getString("hot"));
                            // parser list url
                            JSONArray urlArray = object.getJSONArray("images");
                            ArrayList<String> list_img = new ArrayList<String>();
                            for (int j = 0; j < urlArray.length(); j++) {
                                String img = urlArray.getString(j);
                                list_img.add(img);
                            }
                            // Only the first image is kept; an empty array stores null.
                            bean.setImages(list_img.isEmpty() ? null : list_img.get(0));
                            bean.setBuy_jingdong(object.getString("buy_jingdong"));
                            bean.setBuy_taobao(object.getString("buy_taobao"));
                            shopItemList.add(bean);
                        }
                        // Every branch hides the loading view; an empty data array shows a "no
                        // products" toast.
                        if (shopItemList.size() > 0) {
                            loading_shop.hide(gv_myshop);
                            gv_myshop.setAdapter(new MyShopAdapter(MyShopActivity.this, shopItemList));
                        } else {
                            loading_shop.hide(gv_myshop);
                            Toast.makeText(MyShopActivity.this, "暂无产品", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "获取产品失败:" + e.toString());
                        loading_shop.hide(gv_myshop);
                        Toast.makeText(MyShopActivity.this, "获取产品失败", Toast.LENGTH_SHORT).show();
                    }
                }
			}
			
			@Override
			public void OnError(String error) {
                // The grid stays empty; onResume retries while shopItemList is still null.
                Toast.makeText(MyShopActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                loading_shop.hide(gv_myshop);
			}
		});
    }

    /**
     * 获取手机设备信息
     */
    private void getPhoneDeviceInfo() {
        // Stores the model name in DEVICE_TYPE and the telephony device id in DEVICE_ID; reading
        // the device id needs the READ_PHONE_STATE permission.
        Build bd = new Build();
        DEVICE_TYPE = bd.MODEL;

        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        DEVICE_ID = tm.getDeviceId();
    }

    private void getBundingMachines() {
    	getPhoneDeviceInfo();
        String url = "https://www.api-host.example/index.php?app=newapi&mod=Story&act=getJqList";
        String token = Utils.getTokenString(MyShopActivity.this);
        // The token string from Utils is appended as returned, before the user_id parameter.
        url += token;
        url += "&user_id=" + Utils.getUid(MyShopActivity.this);

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {
        	
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e(TAG, "网络连接失败");
                // Failure is reported by a toast only; the machine list keeps whatever it showed.
                Toast.makeText(MyShopActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                Log.v("bundle", "----shop-------onFailure----error--------" + error.toString());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String result = byteToString(response);
                    // The reply must be a top-level JSON array; anything else throws, and the
                    // exception is only logged.
                    JSONArray rows = new JSONArray(result);
                    ArrayList<BundingMachineBean> list = new ArrayList<BundingMachineBean>();
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject object = rows.getJSONObject(i);
                        
                        // Rows without album_id, or with album_id -1, are skipped entirely.
                        int album_id = object.optInt("album_id", -1);
                        if (album_id != -1) {
                        	JSONObject album = object.optJSONObject("album");
                        	BundingMachineBean bean = null;
                        	// A missing album gives the placeholder name set below and an empty
                        	// album id.
                        	album_name = album != null ? album.optString("album_name") : null;
                        	String album_id_temp = album != null ? album.optString("id") : "";
                        	if (album == null) {
                        		album_name = "<当前暂无默认专辑>";
							}
                        	String code = object.optString("code");
                        	String yzcode = object.optString("yzcode");
                        	
                        	
                            // parser baby bean
                            String birthday = object.optString("birthday");
                            int sex = object.optInt("sex");
                            Baby baby = new Baby();
                            baby.setBirthday(birthday);
                            baby.setSex(sex);

                        	bean = new BundingMachineBean();                     	
                        	bean.setMachineCode(code);
                        	bean.setVerifyCode(yzcode);
                        	bean.setCurrentAlbum(album_name);
                        	bean.setAlbumId(album_id_temp);
                            bean.setBaby(baby);
                            
                            list.add(bean);
                            // Adapter and list are rebuilt after each accepted row, so the last
                            // rebuild shows every row; if no row is accepted, no adapter is set.
                            adapter = new MyBundingAdapter(MyShopActivity.this, list);
                            lv_myshop_machinecode.setAdapter(adapter);
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "json exception:" + e.toString());
                }
            }
        });
    }

    public String byteToString(byte[] bytes) {
        String value = null;
        try {
            value = new String(bytes, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return value;
    }

    // 不同项目的自定义点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both views share this listener, so the parent id decides which list the position belongs
        // to.
        switch (parent.getId()) {
            case R.id.lv_myshop_machinecode:
                Intent intent = new Intent(MyShopActivity.this, MyBuDingActivity.class);
                // The whole bean is passed to the machine screen as an extra.
                BundingMachineBean machine = adapter.getItem(position);
                intent.putExtra("machine", machine);
                startActivity(intent);
                break;
            case R.id.gv_myshop:
                Intent intent_toDetail = new Intent(MyShopActivity.this, MyShopDetailActivity.class);
                // Only the product id goes to the detail screen, read from shopItemList at the
                // clicked position.
                intent_toDetail.putExtra("goods_id", shopItemList.get(position).getId());
                startActivity(intent_toDetail);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Retries only while there are no products, so a loaded grid is not fetched again on each
        // resume.
        if (shopItemList == null || shopItemList.size() == 0) {
            getProductList();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title text opens the advice screen.
            case R.id.tv_action_shop_home:
                Intent intent = new Intent(this, AdviceActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_actionbar_shop_home_back:
                finish();
                break;
            default:
                break;
        }

    }

}
