/*
 * Builds the home tab of MainActivity's pager from four asynchronous POST requests: slideshow ads,
 * hot categories, hot collections and hot FM stations. Each reply is parsed from a top-level JSON
 * array into a static list, bound to its grid through a new adapter, and the matching LoadingView
 * is hidden. An empty or failed reply shows an error on that LoadingView and, for the three grids,
 * usually posts a delayed message to a per-section Handler that repeats the request; tapping a
 * LoadingView repeats it at once. Grid taps index the same static lists by position to build
 * intents, and the buttons switch MainActivity's pager page and recolour its bottom bar. onAttach
 * must run before onCreateView, because adapters, onClick and onItemClick all dereference
 * activity, and sharedPreferences is only set there.
 */
package com.cydatra.fragment.pager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cydatra.AppApplication;
import com.cydatra.R;
import com.cydatra.activity.MainActivity;
import com.cydatra.activity.fm.MyFmActivity;
import com.cydatra.activity.fm.MyFmPlayerActivity;
import com.cydatra.activity.resource.CheckResourceSortActivity;
import com.cydatra.activity.resource.CheckResourceUnionActivity;
import com.cydatra.adapter.homepage.HomeHotFMAdapter;
import com.cydatra.adapter.homepage.HomeHotSortAdapter;
import com.cydatra.adapter.homepage.HomeHotUnionAdapter;
import com.cydatra.bean.banner.AdItem;
import com.cydatra.bean.homepage.HomeHotFMGridViewItem;
import com.cydatra.bean.homepage.HomeHotSortGridViewItem;
import com.cydatra.bean.homepage.HomeHotUnionGridViewItem;
import com.cydatra.common.Constants;
import com.cydatra.common.FontManager;
import com.cydatra.widget.AdViewPager;
import com.cydatra.widget.LoadingView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ValidFragment silences the lint check against the one-argument constructor below; NewApi
 * silences API-level checks for the whole class.
 */
@SuppressLint({"ValidFragment", "NewApi"})
public class HomePagerFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    // Static, so the lists are shared by every instance of this class and outlive any one view. A
    // new list is made at the top of each slideshow reply and handed to adViewPager once the parse
    // completes.
    private static ArrayList<AdItem> ad_list;

    private static ArrayList<String> ad_title_list;
    private static ArrayList<String> ad_pic_list;
    private static ArrayList<String> ad_bannerurl_list;

    private static int FLAG = 0;

    // Each list is replaced by a new, empty one at the top of its onSuccess, before the status
    // code is checked. After the first reply it is therefore never null, only possibly empty. The
    // null checks in onItemClick only catch taps made before any reply has arrived; the union
    // check also catches a tap on a cell of a list the change button has emptied.
    private static ArrayList<HomeHotSortGridViewItem> hotSort_list;
    private static ArrayList<HomeHotUnionGridViewItem> hotUnion_list;
    private static ArrayList<HomeHotFMGridViewItem> hotFm_list;

    private Button btn_home_hotsortmore, btn_home_hotunion_change,
            btn_home_hotfm;
    // Each LoadingView wraps one grid: show(grid) at creation, hide(grid) once data arrives,
    // error(...) when a reply is empty or fails, and a click on it re-sends that section's
    // request.
    private LoadingView loading_music, loading_union, loading_fm;

    // All three grids share this fragment as item listener, so onItemClick tells them apart by
    // view id.
    private GridView gv_home_hotsort, gv_home_hotunion, gv_home_hotfm;
    private ScrollView scroll_main;
    private RelativeLayout layout_home_skiptomyfm;

    private SharedPreferences sharedPreferences;
    private String uid_login, oauth_token_secret, oauth_token;

    private Context context;
    // Receives the parsed ad list; it gets no LoadingView and no retry.
    AdViewPager adViewPager;
    private TextView tv_homepager_adcontent;
    boolean notStop = true;

    // The framework uses this constructor when it recreates the fragment; activity is then filled
    // in by onAttach.
    public HomePagerFragment() {
    }

    // onAttach sets activity again, so an instance the framework recreates with the no-argument
    // constructor has it too. onClick, onItemClick and every adapter dereference activity.
    public HomePagerFragment(MainActivity activity) {
        this.activity = activity;
    }

    // Set twice: by the one-argument constructor and again in onAttach. The cast in onAttach
    // throws ClassCastException if the host is not a MainActivity.
    private MainActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Overwrites any value from the constructor, so the field always refers to the current
        // host after attachment.
        this.activity = (MainActivity) activity;
        context = activity;
        // Private preferences file of the host; getToken reads from it, so this must have run
        // before getToken is called.
        sharedPreferences = activity.getSharedPreferences(
                "login_token", Context.MODE_PRIVATE);

    }

    // Each missing key yields the empty-string default rather than null, so the three fields are
    // non-null once this has run.
    private void getToken() {
        uid_login = sharedPreferences.getString("uid", "");
        oauth_token_secret = sharedPreferences.getString("oauth_token_secret",
                "");
        oauth_token = sharedPreferences.getString("oauth_token", "");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null root, so root layout params from the XML are not resolved against a
        // parent; the fragment manager attaches the returned view itself.
        ViewGroup view = (ViewGroup) inflater.inflate(
                R.layout.main_home, null);
        FontManager.changeFonts(view); //set the typeface

        adViewPager = (AdViewPager) view.findViewById(R.id.adViewPager);

        btn_home_hotsortmore = (Button) view
                .findViewById(R.id.btn_home_hotsortmore);
        btn_home_hotunion_change = (Button) view
                .findViewById(R.id.btn_home_hotunion_change);
        btn_home_hotfm = (Button) view.findViewById(R.id.btn_home_hotfmmore);
        gv_home_hotsort = (GridView) view.findViewById(R.id.gv_home_hotsort);
        gv_home_hotunion = (GridView) view.findViewById(R.id.gv_home_hotunion);
        gv_home_hotfm = (GridView) view.findViewById(R.id.gv_home_hotfm);
        scroll_main = (ScrollView) view.findViewById(R.id.scroll_main);
        layout_home_skiptomyfm = (RelativeLayout) view
                .findViewById(R.id.layout_home_skiptomyfm);

        btn_home_hotsortmore.setOnClickListener(this);
        btn_home_hotunion_change.setOnClickListener(this);
        btn_home_hotfm.setOnClickListener(this);
        layout_home_skiptomyfm.setOnClickListener(this);

        // Each grid is put into its loading state before any request is sent, so a fast reply can
        // safely call hide on it.
        loading_music = (LoadingView) view.findViewById(R.id.loading_music);
        loading_music.show(gv_home_hotsort);
        loading_union = (LoadingView) view.findViewById(R.id.loading_union);
        loading_union.show(gv_home_hotunion);
        loading_fm = (LoadingView) view.findViewById(R.id.loading_fm);
        loading_fm.show(gv_home_hotfm);
        // A tap here calls the request straight away; a retry message already queued on
        // handler_sort stays queued, so a tap and a scheduled retry can both send a request.
        loading_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHotSortAsyncHttpClientPost();
            }
        });
        loading_union.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHotUnionAsyncHttpClientPost();
            }
        });
        loading_fm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHotFMAsyncHttpClientPost();
            }
        });


        // The listener and the touch filter are set on each grid in turn; the filter still passes
        // down and up events, so item taps keep reaching onItemClick.
        gv_home_hotsort.setOnItemClickListener(this);
        disableGridView(gv_home_hotsort);
        gv_home_hotunion.setOnItemClickListener(this);
        disableGridView(gv_home_hotunion);
        gv_home_hotfm.setOnItemClickListener(this);
        disableGridView(gv_home_hotfm);


        // The four requests run in parallel with no order among their replies; each callback
        // writes only its own list and views. Every new view from onCreateView sends all four
        // again.
        getAdPicAsyncHttpClientPost();
        getHotSortAsyncHttpClientPost();
        getHotUnionAsyncHttpClientPost();
        getHotFMAsyncHttpClientPost();

        return view;

    }

    @Override
    public void onResume() {

        super.onResume();
    }

    /* grids sit inside a ScrollView, so move events are swallowed to keep them from scrolling */
    private void disableGridView(GridView grid) {
        grid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Only ACTION_MOVE is consumed. Returning false for every other action lets the
                // grid's own handling of down and up produce the item clicks.
                if (arg1.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public void onClick(View view) {
        // The ids matched here are the four views given this listener in onCreateView; any other
        // id falls to default and does nothing.
        switch (view.getId()) {

            case R.id.layout_home_skiptomyfm:
                Log.v("clickFm", "--------home----clickFm-----------");
                Intent intent = new Intent(getActivity(), MyFmActivity.class);
                startActivity(intent);
                break;

            case R.id.btn_home_hotfmmore:
                // Page 2 and the FM tab are shown as selected by hand. Any new tab or reordered
                // page must change both the index and which icon and text get the pressed state.
                activity.pager_home.setCurrentItem(2);
                activity.iv_home_actionbar_buttom_home
                        .setImageResource(R.drawable.ic_mycenter_home_normal);
                activity.iv_home_actionbar_buttom_resource
                        .setImageResource(R.drawable.ic_mycenter_resource_normal);
                activity.iv_home_actionbar_buttom_fm
                        .setImageResource(R.drawable.ic_mycenter_fm_press);
                activity.iv_home_actionbar_buttom_mycenter
                        .setImageResource(R.drawable.ic_mycenter_mycenter_normal);

                activity.tv_home_actionbar_buttom_home
                        .setTextColor(getResources().getColor(R.color.earth));
                activity.tv_home_actionbar_buttom_resource
                        .setTextColor(getResources().getColor(R.color.earth));
                activity.tv_home_actionbar_buttom_fm
                        .setTextColor(getResources().getColor(R.color.green));
                activity.tv_home_actionbar_buttom_mycenter
                        .setTextColor(getResources().getColor(R.color.earth));

                break;
            case R.id.btn_home_hotsortmore:
                // Same pattern as the FM case but for page 1: only the resource icon uses the
                // pressed drawable and only its text turns green.
                activity.pager_home.setCurrentItem(1);
                activity.iv_home_actionbar_buttom_home
                        .setImageResource(R.drawable.ic_mycenter_home_normal);
                activity.iv_home_actionbar_buttom_resource
                        .setImageResource(R.drawable.ic_mycenter_resource_press);
                activity.iv_home_actionbar_buttom_fm
                        .setImageResource(R.drawable.ic_mycenter_fm_normal);
                activity.iv_home_actionbar_buttom_mycenter
                        .setImageResource(R.drawable.ic_mycenter_mycenter_normal);

                activity.tv_home_actionbar_buttom_home
                        .setTextColor(getResources().getColor(R.color.earth));
                activity.tv_home_actionbar_buttom_resource
                        .setTextColor(getResources().getColor(R.color.green));
                activity.tv_home_actionbar_buttom_fm
                        .setTextColor(getResources().getColor(R.color.earth));
                activity.tv_home_actionbar_buttom_mycenter
                        .setTextColor(getResources().getColor(R.color.earth));
                break;
            case R.id.btn_home_hotunion_change:
                // Clearing empties the current list at once. Until the reply replaces it, a tap on
                // a still-visible cell fails the size check in onItemClick and shows the retry
                // toast instead of opening a stale item.
                if (hotUnion_list != null) {
                    hotUnion_list.clear();
                }

                // Blocks a second press while this request is in flight. The end of onSuccess, on
                // every path, and onFailure turn the button back on; retries sent through
                // handler_union do not disable it.
                btn_home_hotunion_change.setClickable(false);
                Log.v("click", "------------btn_home_hotunion_change--------------");

                getHotUnionAsyncHttpClientPost();
                break;
            default:
                break;
        }
    }

    /**
     * 热门分类数据
     */
    private Handler handler_sort = new Handler() {
        // The message contents are ignored; any message on this handler triggers one reload.
        @Override
        public void handleMessage(Message msg) {
            // Each message re-issues the request, 3 s after an empty or failed reply, with no
            // attempt count, until one returns data or the fragment has left its activity.
            if (isAdded()) {
                getHotSortAsyncHttpClientPost();
            }
            Log.v("handler_reload", "---handler_sort-----reLoad-----------");
        }
    };

    public void getHotSortAsyncHttpClientPost() {
        // A new client is built for each call, and nothing keeps a reference that could later
        // cancel the request.
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://www.audioapp.example/index.php?app=api&mod=Source&act=cateAll";
        RequestParams params = new RequestParams();
        // The count is sent as a string form field.
        params.put("num", "8");
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                Log.v("result111", "---------onStart---------");

                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                Log.v("result111", "---------onSuccess---------");
                // The list is replaced before the status check, so a non-200 reply also leaves an
                // empty list for onItemClick to read.
                hotSort_list = new ArrayList<HomeHotSortGridViewItem>();
                if (statusCode == 200) {
                    String result = byteToString(responseBody);
                    try {
                        Log.v("result111", "------------sort-----" + result);
                        // The body must be a JSON array of objects; getString throws on a missing
                        // key and ends the loop. For example, three objects whose second lacks
                        // file_img leave one item in the list, no adapter set, and the parse error
                        // shown.
                        JSONArray array = new JSONArray(result);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            HomeHotSortGridViewItem item = new HomeHotSortGridViewItem();
                            item.setCat_id(object.getString("cat_id"));
                            item.setCat_name(object.getString("cat_name"));
                            item.setFile_img(object.getString("file_img"));
                            hotSort_list.add(item);

                        }
                        // Only a non-empty list replaces the grid's adapter; the new adapter is
                        // built from activity, which must already be set.
                        if (hotSort_list.size() > 0) {
                            loading_music.hide(gv_home_hotsort);
                            HomeHotSortAdapter adapter = new HomeHotSortAdapter(
                                    activity, hotSort_list);
                            adapter.setItemCount(4, 2);
                            gv_home_hotsort.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } else {
                            loading_music.error("暂无分类呢~");
                            handler_sort.sendEmptyMessageDelayed(0, 3000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Unlike the empty case, a parse error shows the error but schedules no
                        // retry, so the reload then comes only from a tap on loading_music.
                        loading_music.error("获取分类失败", gv_home_hotsort);
                    }
                    Log.v("result111", "------------sort list-----"
                            + hotSort_list.size());
                } else {
                    // A non-200 status reaching onSuccess only schedules the retry; the loading
                    // view keeps whatever state it had.
                    handler_sort.sendEmptyMessageDelayed(0, 3000);
                }
            }

            @Override
            public void onFinish() {
                Log.v("result111", "---------onFinish---------");

                super.onFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                Log.v("result111", "---------onFailure---------");
                error.printStackTrace();
                // A transport failure both schedules the retry and shows the error on the grid.
                // The toast uses the application context, so it does not depend on the fragment
                // still being attached.
                handler_sort.sendEmptyMessageDelayed(0, 3000);
                loading_music.error("连接超时", gv_home_hotsort);
                Toast.makeText(AppApplication.mContext, "连接超时",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 热门合集
     */
    private Handler handler_union = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isAdded()) {
                getHotUnionAsyncHttpClientPost();
            }
            Log.v("handler_reload", "---handler_union-----reLoad-----------");
        }
    };

    public void getHotUnionAsyncHttpClientPost() {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://www.audioapp.example/index.php?&app=api&mod=Source&act=getHotGroup";
        RequestParams params = new RequestParams();
        // Asks for the same count as the category request.
        params.put("num", "8");
        Log.v("click", "------------btn_home_hotunion_change------GET_HOT_UNION--------http://www.audioapp.example/index.php?&app=api&mod=Source&act=getHotGroup");

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                // Same pattern as the category reply: id, name and icon are required through
                // getString, while bid uses optString and becomes an empty string when absent, so
                // a missing bid does not end the parse.
                hotUnion_list = new ArrayList<HomeHotUnionGridViewItem>();
                if (statusCode == 200) {
                    String result = byteToString(responseBody);
                    Log.v("result11", "------------union-----" + result);
                    try {
                        JSONArray array = new JSONArray(result);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            HomeHotUnionGridViewItem item = new HomeHotUnionGridViewItem();
                            item.setId(object.getString("id"));
                            item.setmName(object.getString("name"));
                            item.setBid(object.optString("bid"));
                            item.setmPic(object.getString("icon"));
                            hotUnion_list.add(item);
                        }
                        Log.v("click", "------------union list-----" + hotUnion_list.size());

                        // An empty array shows the empty message and retries after 3 s, like the
                        // category grid.
                        if (hotUnion_list.size() > 0) {
                            Log.v("click", "------------union list---getmName--" + hotUnion_list.get(0).getmName());
                            loading_union.hide(gv_home_hotunion);
                            HomeHotUnionAdapter union_adapter = new HomeHotUnionAdapter(
                                    activity, hotUnion_list);
                            union_adapter.setItemCount(4, 2);
                            gv_home_hotunion.setAdapter(union_adapter);
                            union_adapter.notifyDataSetChanged();
                        } else {
                            loading_union.error("暂无合集呢~");
                            handler_union.sendEmptyMessageDelayed(0, 3000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse error retries but leaves loading_union in its current state; no
                        // error text is shown.
                        handler_union.sendEmptyMessageDelayed(0, 3000);
                    }
                } else {
                    Toast.makeText(AppApplication.mContext, "网络异常", Toast.LENGTH_SHORT)
                            .show();
                    handler_union.sendEmptyMessageDelayed(0, 3000);
                }
                // Reached after the status branch on every onSuccess path, so the change button is
                // enabled again even after an empty or unreadable reply.
                btn_home_hotunion_change.setClickable(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                error.printStackTrace();
                Log.v("union", "----onFailure-------union-----");
                handler_union.sendEmptyMessageDelayed(0, 3000);
                Toast.makeText(AppApplication.mContext, "网络异常", Toast.LENGTH_SHORT)
                        .show();
                // Failure path of the same rule: the button is released whatever happened to the
                // request.
                btn_home_hotunion_change.setClickable(true);
            }
        });
    }

    /**
     * 热门电台
     */
    private Handler handler_fm = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isAdded()) {
                getHotFMAsyncHttpClientPost();
            }
            Log.v("handler_reload", "---handler_fm-----reLoad-----------");
        }
    };

    public void getHotFMAsyncHttpClientPost() {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://www.audioapp.example/index.php?app=api&mod=FM&act=getHot";

        RequestParams params = new RequestParams();
        // FM asks for six items rather than eight.
        params.put("num", "6");
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                hotFm_list = new ArrayList<HomeHotFMGridViewItem>();
                if (statusCode == 200) {
                    String result = byteToString(responseBody);
                    Log.v("result11", "------------fm-----" + result);
                    try {
                        JSONArray array = new JSONArray(result);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            HomeHotFMGridViewItem item = new HomeHotFMGridViewItem();
                            // Only id is required; name and icon use optString, so an object
                            // missing them still yields an item with empty strings.
                            item.setId(object.getString("id"));
                            item.setmName(object.optString("name"));
                            item.setmPic(object.optString("icon"));
                            hotFm_list.add(item);
                        }
                        Log.v("result", "------------fm list-----"
                                + hotFm_list.size());

                        if (hotFm_list.size() > 0) {
                            loading_fm.hide(gv_home_hotfm);
                            HomeHotFMAdapter adapter = new HomeHotFMAdapter(
                                    activity, hotFm_list);
                            adapter.setItemCount(3, 2);
                            gv_home_hotfm.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } else {
                            loading_fm.error("暂无电台节目呢~");
                            handler_fm.sendEmptyMessageDelayed(0, 3000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.v("result", "-----------e-----" + e.getMessage());
                        // A parse error shows the same text as an empty reply and retries just as
                        // the empty case does.
                        loading_fm.error("暂无电台节目呢~");
                        handler_fm.sendEmptyMessageDelayed(0, 3000);
                    }
                } else {
                    Toast.makeText(getActivity(), "网络异常,获取电台节目失败",
                            Toast.LENGTH_SHORT).show();
                    handler_fm.sendEmptyMessageDelayed(0, 3000);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                error.printStackTrace();
                Log.v("failure", "------------fm-----");
                handler_fm.sendEmptyMessageDelayed(0, 3000);
                Toast.makeText(AppApplication.mContext, "网络异常,获取电台节目失败",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Log.v("position", "--------home-----itemPosition---------------"
                + position);
        // The switch has no default, so a click from any other AdapterView is ignored.
        switch (parent.getId()) {
            case R.id.gv_home_hotsort:
                // position indexes the list that backs the adapter currently set on the grid.
                if (hotSort_list != null) {
                    Intent intent = new Intent(activity,
                            CheckResourceSortActivity.class);
                    intent.putExtra("cid", hotSort_list.get(position)
                            .getCat_id());
                    intent.putExtra("word", hotSort_list.get(position)
                            .getCat_name());
                    // The receiving activity reads these extras by the same keys; cid and word
                    // carry the category id and name.
                    intent.putExtra("TAG", 1);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "当前网络不好，稍后再点",
                            Toast.LENGTH_SHORT).show();
                }
                Log.v("skip", "------skip to CheckResourceSortActivity----");
                break;
            case R.id.gv_home_hotunion:
                // The size check also covers the window after the change button clears the list.
                if (hotUnion_list != null && position < hotUnion_list.size()) {
                    Intent intent = new Intent(activity,
                            CheckResourceUnionActivity.class);
                    intent.putExtra("id", hotUnion_list.get(position).getId());
                    intent.putExtra("cover", hotUnion_list.get(position).getmPic());
                    intent.putExtra("bid", hotUnion_list.get(position).getBid());
                    Log.v("union", "------id-------"+ hotUnion_list.get(position).getId());
                    // Collections pass FLAG 0 while the other grids pass TAG, so each target
                    // activity reads a different extra key.
                    intent.putExtra("FLAG", 0);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "当前网络不好，稍后再点",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.gv_home_hotfm:
                if (hotFm_list != null) {
                    Intent intent = new Intent(activity,
                            MyFmPlayerActivity.class);
                    intent.putExtra("id", hotFm_list.get(position).getId());
                    intent.putExtra("cover", hotFm_list.get(position).getmPic());
                    intent.putExtra("name", hotFm_list.get(position).getmName());
                    Log.v("result", "------------id-----"
                            + hotFm_list.get(position).getId());
                    // The constant tells the player which screen started it.
                    intent.putExtra("TAG", Constants.MP3_FROM_HOMEPAGER_FRAGMENT_FM);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "当前网络不好，稍后再点",
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 获取轮播图
     */
    public void getAdPicAsyncHttpClientPost() {
        // No parameters, no LoadingView and no retry: a failed or empty slideshow reply is left as
        // is.
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://www.audioapp.example/index.php?app=api&mod=AD&act=slideShow";
        client.post(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                ad_list = new ArrayList<AdItem>();
                if (statusCode == 200) {
                    String result = byteToString(responseBody);
                    Log.v("AD", "--------AD---------" + result);
                    try {
                        JSONArray array = new JSONArray(result);
                        int length = array.length();

                        for (int i = 0; i < length; i++) {
                            JSONObject object = array.getJSONObject(i);

                            // Every field uses optString, so a missing key gives an empty string;
                            // only a body that is not an array, or an element that is not an
                            // object, throws.
                            String title = object.optString("title");
                            String image = object.optString("image");
                            String type = object.optString("type");
                            String data = object.optString("data");
                            AdItem adItem = new AdItem(title, image, type,
                                    data);
                            ad_list.add(adItem);

                        }
                        // Reached only after the whole array parsed; on a parse error nothing is
                        // passed, and whatever list the pager had before stays shown.
                        adViewPager.setAdList(ad_list);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(AppApplication.mContext, "网络异常",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                error.printStackTrace();
                Log.v("failure", "------------fm-----");

                Toast.makeText(AppApplication.mContext, "网络异常",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /* byte[] 转为 String utf-8 */
    public String byteToString(byte[] responseBody) {
        // UTF-8 support is required on every Java platform, so the catch does not run in practice
        // and the method returns the decoded text.
        String strRead = null;
        try {
            strRead = new String(responseBody, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return strRead;
    }

    // Pending handler messages and running requests are not cancelled here; the isAdded check in
    // each handler is what stops reloads after the fragment leaves its activity.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // Only calls super; the static lists keep their contents after the fragment is destroyed.
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
