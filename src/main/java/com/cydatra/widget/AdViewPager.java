/*
 * Shows a swipeable ad banner with one dot per page and the current ad's title, advances it every
 * four seconds, and opens a target when a page is tapped. setAdList stores the list, rebuilds the
 * layout and dots, attaches the shared adapter and listeners, and restarts the timer.
 * SlideShowTask computes the next index on an executor thread and posts a message so that handler
 * moves the pager on the handler's own thread. onPageSelected writes the same currentItem, so
 * swipes and the timer share one index. A tap either starts an activity at once or first posts the
 * ad id and starts one from the JSON reply.
 */
package com.cydatra.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cydatra.R;
import com.cydatra.activity.fm.MyFmPlayerActivity;
import com.cydatra.activity.resource.CheckResourceSortActivity;
import com.cydatra.activity.resource.CheckResourceUnionActivity;
import com.cydatra.activity.shop.MyShopDetailActivity;
import com.cydatra.bean.banner.AdItem;
import com.cydatra.bean.banner.AdToFmDetail;
import com.cydatra.bean.banner.AdToUnionDetail;
import com.cydatra.common.jsondemo.NetComTools;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnSingleTouchListener so that CustomViewPager reports a tap to onSingleTouch; the
 * lint suppression covers the anonymous Handler field below.
 */
@SuppressLint("HandlerLeak")
public class AdViewPager extends FrameLayout implements CustomViewPager.OnSingleTouchListener {


    /**
     * Title of the current ad: set from adList by initUI and then by each page selection.
     */
    private TextView tv_ad;
    /**
     * Row for the indicator dots; initDot appends one view per page to the row from the layout
     * most recently inflated.
     */
    private LinearLayout ll_circle;
    /**
     * Found in the layout inflated by initUI, so it stays null until setAdList runs; every call
     * makes a new instance, and the adapter and listeners are attached to each one.
     */
    private CustomViewPager viewPager;
    /**
     * 广告列表
     */
    private List<AdItem> adList;

    /**
     * One adapter is made in the constructor and reused by every ViewPager that initUI inflates;
     * it reads adList and imageViewsList each time it is called, so it follows a replaced list.
     */
    private MyPagerAdapter adapter;
    /**
     * Null while no slideshow runs; onDetachedFromWindow shuts it down and sets it back to null,
     * which is the signal onAttachedToWindow checks before restarting.
     */
    private ScheduledExecutorService scheduledExecutorService;

    /**
     * 图片资源id
     */
    private int[] imagesResIds;

    /**
     * 切换中的那个图片
     */
    private int currentItem = 0;

    /**
     * 轮播点集合
     */
    private List<View> dotViewsList;

    /**
     * 装载轮播图片
     */
    private List<ImageView> imageViewsList;
    /**
     * 上下文
     */
    private Context mContext;
    /**
     * 是否支持轮换!
     */
    private static final boolean isAutoPlay = true;

    /**
     * Static, so it holds the data string of the last tapped ad, shared by every instance;
     * onSingleTouch overwrites it before each use.
     */
    private static String data;

    // handler消息
    private Handler handler = new Handler() {
        // Runs on the looper of the thread that created the view, so the page move requested by
        // SlideShowTask happens there rather than on the executor thread; the message carries
        // nothing and currentItem is read when it is delivered.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            viewPager.setCurrentItem(currentItem);
        }
    };


    /**
     * Sets mContext and adapter through the three-argument constructor, as inflation does.
     */
    public AdViewPager(Context context) {
        this(context, null);
    }

    public AdViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Kept for inflating the layout and views, and for starting activities from taps and from
        // network replies.
        mContext = context;
        // No child views exist yet: the layout is first inflated when setAdList is called, so an
        // AdViewPager that never receives a list stays empty.
        adapter = new MyPagerAdapter();
    }

    /**
     * A null list is ignored and leaves any current banner and timer as they are; a non-null list
     * is kept by reference and read later by the adapter, the dots, the page listener and the tap
     * handler.
     */
    public void setAdList(List<AdItem> adList) {
        if (adList != null) {
            this.adList = adList;
            // Must run before startPlay, because the timer task reads adapter.getCount(), which
            // depends on adList, and the handler moves the viewPager created here.
            initAdSources(mContext);
            startPlay();
        }
    }


    /* 
     * 初始化广告轮播资源
     */
    private void initAdSources(Context context) {
        // Creates a new CustomViewPager, so the adapter and both listeners below have to be
        // attached again on every call.
        initUI(context);
        viewPager.setAdapter(adapter);
        viewPager.setOnSingleTouchListener(this);
        // MyPageChangeListener keeps currentItem, the dots and the title in step with the page
        // actually shown, whether it was reached by a swipe or by the timer.
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
    }

    /* 
     * 开启并启动轮播线程
     */
    private void startPlay() {
        // A second list replaces the running slideshow instead of adding another thread.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // The first advance comes after one second and then one every four seconds; each run only
        // computes an index and posts a message, so runs finish well within the period.
        scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1, 4, TimeUnit.SECONDS);
    }

    /*
     * The slideshow stops when the view leaves the window and starts again when it comes back.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only when a list was set and no executor exists, so the first attach after
        // setAdList, which already started one, does not start a second.
        if (adList != null && scheduledExecutorService == null) {
            startPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
            // A shut-down executor cannot take new tasks, so the field is cleared for
            // onAttachedToWindow to create a fresh one.
            scheduledExecutorService = null;
        }
        super.onDetachedFromWindow();
    }

    /* 
     * 初始化资源文件
     */
    private void initData() {
        // Four built-in drawables for the image-only mode; in that mode getCount falls back to the
        // size of imageViewsList.
        imagesResIds = new int[]{
                R.drawable.pic1,
                R.drawable.pic2,
                R.drawable.pic3,
                R.drawable.pic4,
        };

    }

    /**
     * Inflates the banner layout into this view and builds fresh image and dot lists; with an ad
     * list the image list starts empty, and the adapter fills it as pages are first shown.
     */
    private void initUI(Context context) {
        // A second list replaces the first banner and starts again from its first page.
        removeAllViews();
        currentItem = 0;
        // attachToRoot true adds the inflated views as children of this FrameLayout, which
        // removeAllViews above has just emptied.
        LayoutInflater.from(context).inflate(R.layout.home_ad, this, true);

        tv_ad = (TextView) findViewById(R.id.tv_ad);
        ll_circle = (LinearLayout) findViewById(R.id.ll_circle);
        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        viewPager.setFocusable(true);

        // The typeface is loaded from the app assets on each rebuild and applies only to the title
        // text.
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/BearRabbit.ttf");
        tv_ad.setTypeface(typeface);

        // A new list on every rebuild, so the adapter creates the pages of a new ad list afresh
        // instead of reusing views built for the old one.
        imageViewsList = new ArrayList<ImageView>();

        if (adList == null) {
            initData();

            // 初始化图片资源
            for (int imageID : imagesResIds) {
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(imageID);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageViewsList.add(imageView);
            }
        } else {

            // Sets the first title at once, because the page listener is attached only after
            // initUI returns and so reports no selection for page 0; an empty list throws
            // IndexOutOfBoundsException here.
            tv_ad.setText(adList.get(0).getTitle());
        }

        initDot();//初始化圆点视图
    }

    /* 
     * 初始化轮播广点
     */
    private void initDot() {
        // 初始化dot视图
        dotViewsList = new ArrayList<View>();


        int size;
        if (adList == null) {
            // Matches the four built-in drawables of the image-only mode.
            size = 4;
        } else {
            // One dot per ad, the same count the adapter reports, so onPageSelected can index the
            // dots by page position.
            size = adList.size();
        }
        for (int i = 0; i < size; i++) {
            View circle_view = new View(mContext);

            // Converts 7 dp and 5 dp to pixels for this display; at density 2.0, for example, each
            // dot is 14 px square with 10 px to its right.
            int width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics()));
            int rightMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
            params.rightMargin = rightMargin;
            circle_view.setLayoutParams(params);

            // Page 0 starts highlighted, matching the reset of currentItem to 0 in initUI.
            if (i == 0) {
                circle_view.setBackgroundResource(R.drawable.bg_home_ad_dot_press);
            } else {
                circle_view.setBackgroundResource(R.drawable.bg_home_ad_dot_normal);
            }

            dotViewsList.add(circle_view);
            ll_circle.addView(circle_view);
        }
    }

    /* 
     * 点击广告监听触发事件
     */
    @Override
    public void onSingleTouch() {

        // The touch listener is registered only from setAdList, so adList is set here; currentItem
        // is the index last written by onPageSelected or SlideShowTask.
        AdItem ad_item = adList.get(currentItem);
        String type = ad_item.getType();
        data = ad_item.getData();
        Log.v("banner", "-------get type-------------" + type);
        // Types are matched exactly and an unknown type does nothing; a null type throws
        // NullPointerException at this comparison.
        if (type.equals("url")) {

            Intent intent = new Intent();
            // ACTION_VIEW with the ad's data parsed as a URI lets the system choose which
            // installed app opens it.
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(ad_item.getData());
            intent.setData(content_url);
            mContext.startActivity(intent);

        } else if (type.equals("group")) {

            if (data != null) {
                // Group targets need details from the server first, so the activity is started
                // later from the network callback, not here.
                getUnionDetailAsyncHttpClientPost(data);
            }

            Log.v("banner", "-------send id-------------" + data);
        } else if (type.equals("cate")) {

            Intent intent = new Intent(mContext, CheckResourceSortActivity.class);
            intent.putExtra("id", data);
            intent.putExtra("word", ad_item.getTitle());
            intent.putExtra("TAG", 2);
            mContext.startActivity(intent);

        } else if (type.equals("fm")) {

            // As with groups, an FM target is looked up by id before its activity can be started.
            if (data != null) {
                getFmDetailAsyncHttpClientPost(data);
            }
        } else if (type.equals("goods")) {
            Intent intent = new Intent(mContext, MyShopDetailActivity.class);
            intent.putExtra("goods_id", data);
            mContext.startActivity(intent);
        }

    }

    /**
     * Static and recreated on each reply, so it holds only the most recent group lookup, shared by
     * all instances.
     */
    private static ArrayList<AdToUnionDetail> unionDetailsList;

    /**
     * Posts the id as a form parameter and returns at once; on a 200 reply it builds one
     * AdToUnionDetail from top-level JSON fields and opens CheckResourceUnionActivity with them,
     * while a failed or unparseable reply opens nothing.
     */
    public void getUnionDetailAsyncHttpClientPost(String id) {
        // A new client for each call, so lookups share no connection state.
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://www.server.example/index.php?app=api&mod=Source&act=getGroupInfo";
        RequestParams params = new RequestParams();
        params.put("id", id);
        Log.v("check", "url:" + url);

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                unionDetailsList = new ArrayList<AdToUnionDetail>();
                if (statusCode == 200) {
                    // The body is decoded as UTF-8 before it is parsed.
                    String result = byteToString(responseBody);
                    try {
                        JSONObject object = new JSONObject(result);
                        AdToUnionDetail unionDetailBean = new AdToUnionDetail();

                        // optString does not throw for a missing key, so only a body that is not a
                        // JSON object reaches the catch below.
                        unionDetailBean.setBid(object.optString("bid"));
                        unionDetailBean.setGroupName(object.optString("name"));
                        unionDetailBean.setIcon(object.optString("icon"));
                        unionDetailBean.setId(object.optString("id"));
                        unionDetailsList.add(unionDetailBean);

                        if (unionDetailsList == null || unionDetailsList.size() == 0) {
                            Toast.makeText(mContext, "当前网络不好，稍后再点", Toast.LENGTH_SHORT).show();
                        } else {

                            Intent intent = new Intent(mContext, CheckResourceUnionActivity.class);
                            intent.putExtra("id", unionDetailsList.get(0).getId());
                            intent.putExtra("cover", unionDetailsList.get(0).getIcon());
                            intent.putExtra("bid", unionDetailsList.get(0).getBid());
                            intent.putExtra("albumName", unionDetailsList.get(0).getGroupName());
                            mContext.startActivity(intent);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // A success callback with any status other than 200 only shows a short toast.
                    Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // Failures are only logged; the user is shown nothing.
                error.printStackTrace();
                Log.v("check", "------------onFailure-----" + error);
            }
        });
    }


    /**
     * Static and recreated on each reply, so it holds only the most recent FM lookup, shared by
     * all instances.
     */
    private static ArrayList<AdToFmDetail> fmDetailsList;

    /**
     * Follows the same flow as the group lookup, but for an FM id: the reply's name, icon and id
     * go to MyFmPlayerActivity together with TAG 6.
     */
    public void getFmDetailAsyncHttpClientPost(String id) {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://www.server.example/index.php?app=api&mod=FM&act=getFMInfo";
        RequestParams params = new RequestParams();
        params.put("id", id);
        Log.v("check", "url:" + url);

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                fmDetailsList = new ArrayList<AdToFmDetail>();
                if (statusCode == 200) {
                    String result = byteToString(responseBody);
                    try {
                        JSONObject object = new JSONObject(result);
                        AdToFmDetail fmDetailBean = new AdToFmDetail();

                        fmDetailBean.setName(object.optString("name"));
                        fmDetailBean.setIcon(object.optString("icon"));
                        fmDetailBean.setId(object.optString("id"));
                        fmDetailsList.add(fmDetailBean);

                        if (fmDetailsList == null || fmDetailsList.size() == 0) {
                            Toast.makeText(mContext, "当前网络不好，稍后再点", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(mContext, MyFmPlayerActivity.class);
                            intent.putExtra("id", fmDetailsList.get(0).getId());
                            intent.putExtra("cover", fmDetailsList.get(0).getIcon());
                            intent.putExtra("name", fmDetailsList.get(0).getName());
                            intent.putExtra("TAG", 6);
                            mContext.startActivity(intent);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                error.printStackTrace();
                Log.v("check", "------------onFailure-----" + error);
            }
        });
    }

    /**
     * Returns null only if UTF-8 is reported as unsupported, which the Java platform rules out
     * because every implementation must support it; a null responseBody throws
     * NullPointerException.
     */
    public String byteToString(byte[] responseBody) {
        String strRead = null;
        try {
            strRead = new String(responseBody, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return strRead;
    }

    /**
     * Page i is imageViewsList.get(i); a page seen for the first time creates the view for the ad
     * at that position.
     */
    private class MyPagerAdapter extends PagerAdapter {

        /**
         * Removes the view from the pager but keeps it in imageViewsList, so a later
         * instantiateItem for this position adds the same view back.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {//销毁
            ((ViewPager) container).removeView(imageViewsList.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {//创建
            Object object;
            // Pages are first created in order 0, 1, 2, ..., so a position already in the list
            // reuses its view and only a new position appends one.
            if (position < imageViewsList.size()) {
                ((ViewPager) container).addView(imageViewsList.get(position));
                object = imageViewsList.get(position);
            } else {
                // Reached only with an ad list, because in image-only mode every position is below
                // the list size.
                AdItem ad = adList.get(position);
                String adUrl = ad.getImage();

                ImageView imageView = new ImageView(mContext);
                // Network images are cropped to fill, whereas the built-in drawables are stretched
                // with FIT_XY.
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                NetComTools.getInstance(mContext).loadNetImage(imageView, adUrl, R.drawable.bg_1, 0, 0);
                // Appending here keeps the list index equal to the page position, which the reuse
                // check above and destroyItem depend on.
                imageViewsList.add(imageView);
                ((ViewPager) container).addView(imageView);

                object = imageView;
            }

            return object;
        }

        @Override
        public int getCount() {//page总数量
            // With an ad list the count is the full list size even before any page is built, so
            // the pager and SlideShowTask can reach pages that have not been created yet.
            return adList == null ? imageViewsList.size() : adList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {//是否有由对象生成
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {
            // Returning null gives the pager no adapter state to save; after a restore the pages
            // are rebuilt from the lists.
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

        @Override
        public void finishUpdate(View arg0) {

        }
    }

    /**
     * ViewPager的监听器 当ViewPager中页面的状态发生改变时调用
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Shadows the outer static field of the same name; it is false while the user drags and
         * true once a settle has started.
         */
        boolean isAutoPlay = false;

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动中
                    isAutoPlay = false;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:// 界面切换中
                    isAutoPlay = true;
                    break;
                case ViewPager.SCROLL_STATE_IDLE:// 滑动结束，即切换完毕或者加载完毕
                    // 当前为最后一张，此时从右向左滑，则切换到第一张
                    if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !isAutoPlay) {
                        viewPager.setCurrentItem(0);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int pos) {

            // Writes the shared index, so the next SlideShowTask run continues from the page the
            // user chose.
            currentItem = pos;

            for (int i = 0; i < dotViewsList.size(); i++) {
                if (i == pos) {
                    dotViewsList.get(pos).setBackgroundResource(R.drawable.bg_home_ad_dot_press);
                } else {
                    dotViewsList.get(i).setBackgroundResource(R.drawable.bg_home_ad_dot_normal);
                }
            }
            // Only the ad mode has titles; in image-only mode the text stays as the layout set it.
            if (adList != null) {
                tv_ad.setText(adList.get(pos).getTitle());
            }
        }

    }

    /**
     * 执行轮播图切换任务
     */
    private class SlideShowTask implements Runnable {

        @Override
        public void run() {
            synchronized (viewPager) {

                // Wraps after the last page: with 4 pages, 3 becomes 0. The page count is the
                // adapter's, so pages not made yet are counted too.
                currentItem = (currentItem + 1) % adapter.getCount();
                // obtainMessage takes a pooled Message and sendToTarget queues it on handler; the
                // message content is unused.
                handler.obtainMessage().sendToTarget();

            }
        }

    }

}
