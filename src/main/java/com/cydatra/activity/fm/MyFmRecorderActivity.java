/*
 * Records audio through AudioRecordUtils, with a start, pause and resume button, an elapsed-time
 * display, and cancel and save buttons. STATE drives the record button (0 idle, 1 recording, 2
 * paused), and save is enabled only while paused. While recording, a java.util.Timer adds 1000 ms
 * to the static nowTime every second on its own thread and posts to handler, which formats the
 * value on the main thread. A story picked in MyFmSearchStubActivity comes back through
 * onActivityResult and replaces the empty lyrics panel with its title and content.
 */
package com.cydatra.activity.fm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cydatra.R;
import com.cydatra.bean.fm.FMSearchStubItem;
import com.cydatra.bean.fm.MyFmBean;
import com.cydatra.common.Constants;
import com.cydatra.common.FontManager;
import com.cydatra.common.fmrecorder.AudioRecordUtils;
import com.cydatra.common.fmrecorder.TimeUtils;
import com.cydatra.widget.SmallDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MyFmRecorderActivity extends Activity implements View.OnClickListener {
    private ImageButton btn_fmrecorder_playingorpause, btn_fmrecorder_save,
            btn_myfm_recorder_gotofindstory, btn_actionbar_mycenter_fmrecorder_back, btn_fmrecorder_cancel;
    private ScrollView fm_fmrecorder_home_addedlrc;
    private TextView tv_addstub_title, tv_addstub_content, tv_fmrecorder_timing;
    private LinearLayout layout_fm_recorder_nolrc;
    private ImageView iv_myfm_recorder_bg;
    /**
     * 0 means idle, 1 recording and 2 paused; each press of the record button moves it on, and
     * cancel sets it back to 0.
     */
    private int STATE = 0;

    private static String audioRecordFileName;
    /**
     * nowTime counts elapsed recording time in milliseconds. It is static, so it outlives a screen
     * and onCreate resets it.
     */
    private static int second, minute, nowTime;
    private static boolean firstIn = false;
    private static ArrayList<MyFmBean> list_myfm;
    private static File[] files;
    private Timer timer;
    private ProgressDialog process;
    private AudioRecordUtils mRecordUtils;
    public static Activity instance;
    private SmallDialog dialog;
    /**
     * Built during field setup on the main thread, so it runs there and can touch views. The
     * message content is ignored; every message just redraws the time.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            tv_fmrecorder_timing.setText(toTime(nowTime));
        }
    };

    /**
     * 转换为时分秒的形式
     *
     * @param time 毫秒
     */

    public String toTime(int time) {
        // Milliseconds become whole seconds first. For example, 3725000 gives 3725 seconds, so hh
        // is 1, m is 62, mm is 2 and s is 5, shown as "01:02:05".
        time = time / 1000;
        int hh = time / 60 / 60;
        int m = time / 60;
        // 分钟00-59
        int mm = m % 60;
        // 秒00-59
        int s = time % 60;
        return String.format("%02d:%02d:%02d", hh, mm, s);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fm_fmrecorder_home_nolrc);
        // Reset because a previous recorder screen may have left a count in the static field.
        nowTime = 0;
        instance = this;

        ViewGroup rootView = (ViewGroup) findViewById(R.id.LinearLayout1);
        if (rootView != null) {
            FontManager.changeFonts(rootView);
        }

        btn_fmrecorder_playingorpause = (ImageButton) findViewById(R.id.btn_fmrecorder_playingorpause);
        btn_fmrecorder_save = (ImageButton) findViewById(R.id.btn_fmrecorder_save);
        btn_fmrecorder_cancel = (ImageButton) findViewById(R.id.btn_fmrecorder_cancel);
        btn_myfm_recorder_gotofindstory = (ImageButton) findViewById(R.id.btn_myfm_recorder_gotofindstory);
        btn_actionbar_mycenter_fmrecorder_back = (ImageButton) findViewById(R.id.btn_actionbar_mycenter_fmrecorder_back);
        tv_fmrecorder_timing = (TextView) findViewById(R.id.tv_fmrecorder_timing);
        tv_addstub_title = (TextView) findViewById(R.id.tv_addstub_title);
        tv_addstub_content = (TextView) findViewById(R.id.tv_addstub_content);
        iv_myfm_recorder_bg = (ImageView) findViewById(R.id.iv_myfm_recorder_bg);
        layout_fm_recorder_nolrc = (LinearLayout) findViewById(R.id.layout_fm_recorder_nolrc);
        fm_fmrecorder_home_addedlrc = (ScrollView) findViewById(R.id.layout_fm_recorder_havelrc);

        btn_fmrecorder_playingorpause.setOnClickListener(this);
        btn_fmrecorder_save.setOnClickListener(this);
        btn_fmrecorder_cancel.setOnClickListener(this);
        btn_myfm_recorder_gotofindstory.setOnClickListener(this);
        btn_actionbar_mycenter_fmrecorder_back.setOnClickListener(this);

        // Save stays disabled until the first pause, and its reduced alpha shows that.
        btn_fmrecorder_save.setEnabled(false);
        btn_fmrecorder_save.setAlpha(0.4f);


        list_myfm = new ArrayList<MyFmBean>();

        // 初始化录音设置
        audioRecordFileName = "我的录音 - " + TimeUtils.getTimestamp();
        mRecordUtils = new AudioRecordUtils(this, audioRecordFileName);

        dialog = new SmallDialog(this, "");
        dialog.setCanceledOnTouchOutside(false);

        btn_fmrecorder_save.setEnabled(false);
        toTime(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_actionbar_mycenter_fmrecorder_back:
                // Resets the count, stops the timer, then closes the other recording screens and
                // this one.
                nowTime = 0;
                toTime(0);
                if (timer != null) {
                    timer.cancel();
                }
                if (MyFmActivity.instance != null)
                    MyFmActivity.instance.finish();
                if (MyFmPlayerActivity.instance != null)
                    MyFmPlayerActivity.instance.finish();

                if (MyFmRecorderEditActivity.instance != null)
                    MyFmRecorderEditActivity.instance.finish();
                finish();
                break;
            case R.id.btn_myfm_recorder_gotofindstory:
                Intent intent = new Intent(MyFmRecorderActivity.this,
                        MyFmSearchStubActivity.class);
                // The request code is checked again in onActivityResult to recognise this result.
                startActivityForResult(intent,
                        Constants.REQUEST_ADD_MYFM_RECORDER_TO_LISTVIEW_LRC);
                break;
            case R.id.btn_fmrecorder_cancel:
                // Resets the display and the timer, pauses and then cancels the recording, and
                // returns to state 0 so the next press starts a fresh recording.
                nowTime = 0;
                tv_fmrecorder_timing.setText(toTime(0));
                if (timer != null) {
                    timer.cancel();
                }
                mRecordUtils.pauseRecord();
                btn_fmrecorder_playingorpause
                        .setImageResource(R.drawable.bg_btn_fmrecorder_pause);
                mRecordUtils.cancelRecord();
                STATE = 0;
                btn_fmrecorder_save.setEnabled(false);
                btn_fmrecorder_save.setAlpha(0.4f);
                break;
            case R.id.btn_fmrecorder_playingorpause:
                // Sent on every press of this button, including a pause, before the state changes.
                Intent intent2 = new Intent("com.cydatra.start.recorder.toStopOther");
                sendBroadcast(intent2);

                switch (STATE) {
                    case 0:
                        mRecordUtils.startRecord();
                        btn_fmrecorder_playingorpause
                                .setImageResource(R.drawable.bg_btn_fmrecorder_playing);
                        STATE = 1;
                        Log.v("fmclick", "-------start-----");
                        toTime(0);
                        timing();

                        btn_fmrecorder_save.setEnabled(false);
                        btn_fmrecorder_save.setAlpha(0.4f);

                        break;
                    case 1:
                        mRecordUtils.pauseRecord();
                        btn_fmrecorder_playingorpause
                                .setImageResource(R.drawable.bg_btn_fmrecorder_pause);
                        STATE = 2;
                        Log.v("fmclick", "-------pause-----");

                        btn_fmrecorder_save.setEnabled(true);
                        btn_fmrecorder_save.setAlpha(1.0f);

                        // timer is set here because timing() ran on entering state 1. A cancelled
                        // Timer cannot be scheduled again, so resuming calls timing() to build a
                        // new one.
                        timer.cancel();
                        break;
                    case 2:
                        mRecordUtils.startRecord();
                        btn_fmrecorder_playingorpause
                                .setImageResource(R.drawable.bg_btn_fmrecorder_playing);
                        STATE = 1;
                        Log.v("fmclick", "-------restart-----");

                        btn_fmrecorder_save.setEnabled(false);
                        btn_fmrecorder_save.setAlpha(0.4f);

                        // nowTime is not reset on resume, so a pause at 00:00:07 shows 00:00:08
                        // one second after resuming.
                        timing();
                        break;
                }
                break;
            case R.id.btn_fmrecorder_save:
                dialog.setContent("请稍后...");
                dialog.show();
                // Saving runs off the main thread so the screen keeps responding. The recording is
                // paused first so nothing more is captured while it is saved.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mRecordUtils.pauseRecord();
                        mRecordUtils.saveRecord();
                        dialog.dismiss();
                    }
                }).start();
                break;
        }
    }

    private void timing() {
        // The task runs on the Timer's own thread, so it only updates the counter and leaves the
        // redraw to handler.
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                nowTime = nowTime + 1000;
                handler.sendEmptyMessage(1);
            }
        };
        timer = new Timer();
        // The first tick comes after one second and then every second, so the display reaches
        // 00:00:01 one second after starting.
        timer.schedule(task, 1000, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must match; any other result, including a
        // cancelled search, leaves the panel unchanged.
        if (requestCode == Constants.REQUEST_ADD_MYFM_RECORDER_TO_LISTVIEW_LRC
                && resultCode == Constants.RESULT_ADD_MYFM_RECORDER_TO_LISTVIEW_LRC) {
            // 代表从搜索故事返回，显示已添加故事的模式
            if (data != null) {
                // INVISIBLE hides the empty panel but keeps its space in the layout.
                layout_fm_recorder_nolrc.setVisibility(View.INVISIBLE);
                fm_fmrecorder_home_addedlrc.setVisibility(View.VISIBLE);
                // Reads the picked story from the "stubItem" extra.
                FMSearchStubItem stubItem = (FMSearchStubItem) data
                        .getSerializableExtra("stubItem");
                tv_addstub_title.setText(stubItem.getTitle());
                tv_addstub_content.setText(stubItem.getContent());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the recorder and the timer whatever state they are in when the screen goes away.
        if (timer != null) {
            timer.cancel();
        }
        mRecordUtils.stopRecord();
        super.onDestroy();
    }
}
