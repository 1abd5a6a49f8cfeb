/*
 * Lets the user search for audio resources by keyword, lists the results and opens the player for
 * a tapped row. A button click posts the keyword; the reply is parsed into MusicResource items
 * that replace searchResource_List and feed a new ResourceSearchAdapter. searchResource_List is
 * shared state. getLocalFiles marks items as downloaded after each search and on every resume, and
 * the download broadcast receiver swaps a matching item's file url for its local path. The
 * receiver is registered in onCreate and unregistered in onDestroy, so the two calls stay paired.
 */
package com.cydatra.activity.resource;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cydatra.R;
import com.cydatra.activity.musicplayer.MusicPlayerActivity;
import com.cydatra.adapter.resource.ResourceSearchAdapter;
import com.cydatra.bean.resource.MusicResource;
import com.cydatra.common.ACache;
import com.cydatra.common.FontManager;
import com.cydatra.common.Utils;
import com.cydatra.widget.SmallDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源搜索
 * 
 */
public class SearchResourceActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Row positions from clicks index searchResource_List directly, so the list and the adapter
     * must always be built from the same list.
     */
    private ListView               lv_resource_searchhome;
    private ResourceSearchAdapter  adapter;
    private EditText               et_searchResource;
    private Button                 btn_resource_searchmusic;
    private ImageButton            btn_actionbar_mycenter_aboutus_back;

    /**
     * Null until the first fully parsed search reply, then replaced as a whole by each later
     * reply; the item click, the receiver and getLocalFiles all read it.
     */
    private ArrayList<MusicResource> searchResource_List;

    /**
     * Modal progress dialog; the search shows it and every reply path dismisses it.
     */
    private SmallDialog            dialog;

    /**
     * Reassigned for each parsed row; it only holds the row being built inside the parse loop.
     */
    private MusicResource          item;

    private File[]                 fileList;
    /**
     * Cache area "download"; getLocalFiles looks it up with mp3 file names stripped of ".mp3" and
     * expects MusicResource objects back.
     */
    private ACache                 mCache;

    private static final int       DOWNLOAD         = 1;

    private static final int       DOWNLOAD_SUCCESS = 0x10;
    private static final int       DOWNLOAD_ERROR   = 0x11;

    private static boolean         downFinish       = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resource_searchresource);
        ViewGroup root = (ViewGroup) findViewById(R.id.root);
        if (root != null) {
            FontManager.changeFonts(root);
        }

        // Opened here, before onResume first calls getLocalFiles, which skips its cache matching
        // while this is null.
        mCache = ACache.get(this, "download");
        dialog = new SmallDialog(this, "");
        // Touching outside cannot close the dialog, so only the reply callbacks end the searching
        // state.
        dialog.setCanceledOnTouchOutside(false);

        lv_resource_searchhome = (ListView) findViewById(R.id.lv_resource_searchhome);
        et_searchResource = (EditText) findViewById(R.id.et_searchResource);
        btn_actionbar_mycenter_aboutus_back = (ImageButton) findViewById(R.id.btn_actionbar_mycenter_aboutus_back);

        lv_resource_searchhome = (ListView) findViewById(R.id.lv_resource_searchhome);
        et_searchResource = (EditText) findViewById(R.id.et_searchResource);
        btn_actionbar_mycenter_aboutus_back = (ImageButton) findViewById(R.id.btn_actionbar_mycenter_aboutus_back);
        btn_resource_searchmusic = (Button) findViewById(R.id.btn_resource_searchmusic);
        btn_resource_searchmusic.setOnClickListener(this);
        btn_actionbar_mycenter_aboutus_back.setOnClickListener(this);
        lv_resource_searchhome.setOnItemClickListener(this);

        // The action added here must match the one onReceive checks, or every broadcast falls into
        // its log-only branch.
        IntentFilter homeFilter = new IntentFilter();
        homeFilter.addAction("com.cydatra.android.downmp3.BROADCAST");
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(mDownloadStateReceiver, homeFilter);
    }

    /**
     * 搜索
     */
    public void searchResourceAsyncHttpClientPost(final String word) {
        dialog.setContent("搜索中...");
        dialog.show();
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://www.api-host.example/index.php?app=api&mod=Source&act=getList";
        RequestParams params = new RequestParams();
        params.put("word", word);
        // The uid is sent only for a logged-in user; the log line below reads it either way.
        if (Utils.isLogin(SearchResourceActivity.this)) {
            params.put("uid", Utils.getUid(SearchResourceActivity.this));
        }
        Log.v("search", "----------url-------------------" + url + "&word=" + word + "&uid=" + Utils.getUid(SearchResourceActivity.this));
        // The handler is created on the UI thread, so its callbacks run there and may touch views
        // and the dialog directly.
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                ArrayList<MusicResource> list = new ArrayList<MusicResource>();
                if (statusCode == 200) {
                    String result = byteToString(response);
                    Log.v("result", "------------search-----" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                // getString throws if article_id, title, file_img or ping_count is
                                // missing, which abandons the whole reply and keeps the previous
                                // list; file_url uses optString and becomes empty when absent.
                                item = new MusicResource();
                                item.setArticle_id(object.getString("article_id"));
                                item.setTitle(object.getString("title"));
                                item.setFile_img(object.getString("file_img"));
                                item.setCount(object.getString("ping_count"));
                                String url = object.optString("file_url");
                                // relative paths are served from the download host
                                if ((url.indexOf("http://") == -1) && url.indexOf("https://") == -1) {
                                    url = "http://download-host.example/" + url;
                                }
                                item.setFile_url(url);
                                // This second setCount replaces the ping_count value set above, so
                                // the item ends up holding weekhit.
                                item.setCount(object.optString("weekhit"));
                                // A missing is_collection reads as 0 and means not collected; any
                                // non-zero value means collected.
                                int isCollection = object.optInt("is_collection", 0);
                                item.setCollect(isCollection != 0);
                                list.add(item);
                            }
                            // only a reply read whole replaces the list the adapter and clicks use
                            searchResource_List = list;
                            if (searchResource_List != null && searchResource_List.size() != 0) {
                                getLocalFiles();
                            }
                            Log.v("result", "------------search list-----" + searchResource_List.size());
                            // The second item is logged only when there are at least two results.
                            if (searchResource_List.size() > 1) {
                                Log.v("getCollection", "----send-----name--------------------" + searchResource_List.get(1).getTitle());
                                Log.v("getCollection", "----send-----collectionOrNot--------------------" + searchResource_List.get(1).isCollect());
                            }
                            // A fresh adapter is made for every search and is also given the
                            // search word.
                            adapter = new ResourceSearchAdapter(SearchResourceActivity.this, word, searchResource_List);
                            lv_resource_searchhome.setAdapter(adapter);
                        } else {
                            Toast.makeText(SearchResourceActivity.this, "没有找到哦~", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(SearchResourceActivity.this, "没有找到哦~", Toast.LENGTH_SHORT).show();
                    }
                    // Reached after both a parsed reply and a JSON error, so the dialog closes in
                    // either case.
                    dialog.dismiss();
                } else {
                    Toast.makeText(SearchResourceActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                e.printStackTrace();
                Log.v("failure", "------------search-----");
                Toast.makeText(SearchResourceActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_actionbar_mycenter_aboutus_back:
                finish();
                break;
            case R.id.btn_resource_searchmusic:
                // Trimming means input of only spaces counts as empty and is rejected with a toast
                // instead of being searched.
                String searchword = et_searchResource.getText().toString().trim();
                if (searchword != null && searchword.length() > 0) {
                    searchResourceAsyncHttpClientPost(searchword);
                    Log.v("click", "--------search---------yes------");
                } else {
                    Toast.makeText(SearchResourceActivity.this, "请输入有效内容", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    protected BroadcastReceiver mDownloadStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.v("down", "--------------getin---------------");
            // Only this action carries the PATH and TITLE extras read below.
            if (action.equals("com.cydatra.android.downmp3.BROADCAST")) {
                String path = intent.getStringExtra("com.cydatra.android.downmp3.PATH");
                Log.v("down", "---本地路径-------" + path);

                String title = intent.getStringExtra("com.cydatra.android.downmp3.TITLE");
                // Items are matched on exact title, so every result with that title gets the local
                // path; a null title matches nothing but still produces the toast.
                if (path != null) {
                    for (int i = 0; searchResource_List != null && i < searchResource_List.size(); i++) {
                        if (searchResource_List.get(i).getTitle().equals(title)) {
                            // The remote url is overwritten with the local file path; the adapter
                            // is not refreshed here.
                            searchResource_List.get(i).setFile_url(path);
                        }
                    }
                    String msg = title + ".mp3" + "下载完成" + "\n本地路径：" + path;
                    Toast.makeText(SearchResourceActivity.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    Log.v("down", "--------------未找到下载路径---------------");
                }
            }else{
                Log.v("down", "--------------没有收到广播内容---------------");
            }
        }
    };

    /**
     * listView点击事件,跳转至播放
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The player gets only the article id and FLAG 3, not the item itself; the position must
        // still match searchResource_List.
        Intent intent = new Intent(SearchResourceActivity.this, MusicPlayerActivity.class);
        intent.putExtra("id", searchResource_List.get(position).getArticle_id());
        intent.putExtra("FLAG", 3);
        startActivity(intent);
        Log.v("search", "-----click-------");
    }

    /**
     * 文本类型转换
     */
    public String byteToString(byte[] bytes) {
        // UTF-8 is always available in Java, so the catch does not run in practice and the decoded
        // text is returned.
        String value = null;
        try {
            value = new String(bytes, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return value;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rescans on every return to the screen, so files downloaded meanwhile are marked in the
        // current results.
        getLocalFiles();
    }

    /**
     * 获取本地资源
     */
    private void getLocalFiles() {
        Log.v("filefile", "-----------getLocalFiles-------------");
        // Scans the BuDing folder at the root of external storage; when it is absent, only a log
        // line is written.
        File dirs = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "BuDing" + "/");
        if (dirs.exists()) {
            fileList = dirs.listFiles();
            String fileName;
            for (int i = 0; i < fileList.length; i++) {
                File file = fileList[i];
                fileName = file.getName();
                // The stem ends at the first ".mp3", so "Song.mp3" gives "Song" and "a.mp3.part"
                // gives "a"; files without ".mp3" are skipped.
                int endIndex = fileName.indexOf(".mp3");
                if (endIndex != -1) {
                    fileName = fileName.substring(0, endIndex);
                    if (searchResource_List != null && mCache != null) {
                        // The cached object is located in the list with indexOf, so a match
                        // depends on MusicResource equality; a missing cache entry yields null and
                        // finds nothing.
                        MusicResource songBookItem_down = (MusicResource) mCache.getAsObject(fileName);
                        int index = searchResource_List.indexOf(songBookItem_down);
                        if (index != -1) {
                            // The flag is only ever set here, never cleared, so a deleted file
                            // keeps its item marked until a new search rebuilds the list.
                            searchResource_List.get(index).setDownLoad(true);
                        }
                    }
                }
            }
            if (adapter != null) {
                // The adapter is refreshed once per scan, whether or not any item changed.
                adapter.updateList(searchResource_List);
            }
        } else {
            Log.v("collection", "没有资源下载目录");
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate; the field is assigned at construction, so the
        // check always passes.
        if (mDownloadStateReceiver != null) {
            unregisterReceiver(mDownloadStateReceiver);
        }
        super.onDestroy();
    }

}
