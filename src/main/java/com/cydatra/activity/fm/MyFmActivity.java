/*
 * Lists the user's saved recordings and opens them for playback. Each onResume reopens the
 * database from MyFmDetailsHelper and reads every row of fm_details, newest first, into list_myfm.
 * It then either shows the rows through MyFmAdapter, sends the user to MyFmRecorderActivity when
 * the list is empty on the first visit, or finishes when the list is still empty later. Tapping a
 * row hands the whole list and the tapped position to MyFmPlayerActivity. The static instance lets
 * the recorder and player screens finish this screen, and this screen's back button finishes them
 * in turn.
 */
package com.cydatra.activity.fm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydatra.R;
import com.cydatra.adapter.fmplayer.MyFmAdapter;
import com.cydatra.bean.fm.MyFmBean;
import com.cydatra.common.ACache;
import com.cydatra.common.Constants;
import com.cydatra.common.FontManager;
import com.cydatra.db.MyFmDetailsHelper;
import com.cydatra.widget.SmallDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class MyFmActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private ListView lv_myfm;
    private TextView tv_action_fm_myfm_recordnow;
    private Intent intent = null;
    private Intent intent2 = null;
    private static MyFmAdapter adapter;
    private static ArrayList<MyFmBean> list_myfm;
    private static String uid_login;
    private static String oauth_token_secret;
    private static String oauth_token;
    private ACache mCache = null;
    private String title;
    private String oldTitle;
    private String details;
    private ImageButton btn_actionbar_fm_fmrecorder_back;
    private SharedPreferences sharedPreferences;
    // 数据库
    public static MyFmDetailsHelper helper;
    /**
     * Closed at the end of each onResume and fetched again at the start of the next one.
     */
    public static SQLiteDatabase db_sql;
    /**
     * One per screen: the automatic jump to the recorder happens at most once per visit.
     */
    private boolean firstIn = true;
    private static File[] files;
    private SmallDialog dialog;
    private static ProgressDialog process;
    public static Activity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fm_myfm_home);

        // Fonts are changed only if the layout has this root view.
        ViewGroup rootView = (ViewGroup) findViewById(R.id.LinearLayout1);

        if (rootView != null) {
            FontManager.changeFonts(rootView);
        }

        instance = this;

        // Made once per screen; onResume takes a fresh readable database from it on every return.
        helper = new MyFmDetailsHelper(this);
        db_sql = helper.getReadableDatabase();

        lv_myfm = (ListView) findViewById(R.id.lv_myfm);
        tv_action_fm_myfm_recordnow = (TextView) findViewById(R.id.tv_action_fm_myfm_recordnow);
        btn_actionbar_fm_fmrecorder_back = (ImageButton) findViewById(R.id.btn_actionbar_fm_fmrecorder_back);

        btn_actionbar_fm_fmrecorder_back.setOnClickListener(this);
        tv_action_fm_myfm_recordnow.setOnClickListener(this);
        lv_myfm.setOnItemClickListener(this);

        // 登录需要用到的
        sharedPreferences = getSharedPreferences("login_token",
                MODE_PRIVATE);

        // Created once here. onResume clears it before refilling, so returning to the screen does
        // not duplicate rows.
        list_myfm = new ArrayList<MyFmBean>();
        dialog = new SmallDialog(this, "");
        // Touching outside the dialog does not close it while the refresh runs.
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_action_fm_myfm_recordnow:
                intent = new Intent(MyFmActivity.this,
                        MyFmRecorderActivity.class);
                // The automatic jump from onResume starts the recorder without this extra.
                intent.putExtra("firstIn", false);
                startActivity(intent);
                break;
            case R.id.btn_actionbar_fm_fmrecorder_back:
                // Besides this screen, each recorder, editor and player screen still held in its
                // static instance field is finished.
                this.finish();
                if (MyFmRecorderActivity.instance != null)
                    MyFmRecorderActivity.instance.finish();
                if (MyFmRecorderEditActivity.instance != null)
                    MyFmRecorderEditActivity.instance.finish();
                if (MyFmPlayerActivity.instance != null)
                    MyFmPlayerActivity.instance.finish();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the token fields hold the latest values saved under login_token.
        getToken();
    }

    @Override
    protected void onResume() {
        super.onResume();
        dialog.setContent("刷新中...");
        dialog.show();
        list_myfm.clear();
        // Needed because the previous onResume closed the database.
        db_sql = helper.getReadableDatabase();
        if (db_sql.isOpen()) {
            Log.v("query", "-----------query----------");
            String order = "createTime DESC";
            Cursor cursor = null;
            // No column list and no selection, so all columns of every row are read.
            cursor = db_sql.query("fm_details", null, null, null, null, null,
                    order);
            while (cursor.moveToNext()) {
                MyFmBean bean = new MyFmBean();
                bean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                bean.setDetails(cursor.getString(cursor
                        .getColumnIndex("details")));
                bean.setLocal_path(cursor.getString(cursor
                        .getColumnIndex("file_url")));
                bean.setCreateTime(cursor.getString(cursor
                        .getColumnIndex("createTime")));
                bean.setDuration(cursor.getString(cursor
                        .getColumnIndex("duration")));
                list_myfm.add(bean);
            }
            // list_myfm is never null here because onCreate created it. For example, on the first
            // visit with no rows the recorder opens; if the user comes back without saving, the
            // list is still empty and firstIn is false, so this screen finishes.
            if (list_myfm != null && list_myfm.size() != 0) {
                // A new adapter is built on each refresh and given the helper along with the list.
                adapter = new MyFmAdapter(MyFmActivity.this, list_myfm, helper);
                lv_myfm.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else if (list_myfm.size() == 0 && firstIn) {
                Toast.makeText(MyFmActivity.this, "当前没有录音，赶紧录一个吧！", Toast.LENGTH_LONG).show();
                intent = new Intent(MyFmActivity.this, MyFmRecorderActivity.class);
                startActivity(intent);
                firstIn = false;
            } else {
                finish();
            }
            // The cursor is closed before the database it reads from.
            if (cursor != null) {
                cursor.close();
            }
            db_sql.close();
        }
        dialog.dismiss();
    }

    /*
     * 获取登录的token
     */
    public void getToken() {
        // Each missing key reads as an empty string.
        uid_login = sharedPreferences.getString("uid", "");
        oauth_token_secret = sharedPreferences.getString(
                "oauth_token_secret", "");
        oauth_token = sharedPreferences.getString("oauth_token", "");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // With an empty list, no player is started and a short toast is shown.
        if (list_myfm == null || list_myfm.size() == 0) {
            Toast.makeText(MyFmActivity.this, "资源异常", Toast.LENGTH_SHORT).show();
            return;
        }
        intent2 = new Intent(MyFmActivity.this, MyFmPlayerActivity.class);

        // The whole list goes to the player so it can move between recordings; position is an
        // index into that same list, and TAG marks where the list came from.
        intent2.putParcelableArrayListExtra("fmList", list_myfm);
        intent2.putExtra("position", position);
        intent2.putExtra("TAG", Constants.MP3_FROM_MY_FM);
        Log.v("item", "------send----file_url----------" + list_myfm.get(position).getLocal_path());
        Log.v("item", "-----send-----title----------" + list_myfm.get(position).getTitle());
        Log.v("item", "-----send-----position----------" + position);
        startActivity(intent2);

    }

    /*
     * 参数 responseBody 返回的数据是被封装为byte数组 返回 String 转换为字符串后的数据
     */
    public String byteToString(byte[] responseBody) {
        String strRead = null;
        try {
            // Every Java platform must support UTF-8, so the catch is not expected to run; if it
            // did, null would be returned.
            strRead = new String(responseBody, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return strRead;
    }

}
