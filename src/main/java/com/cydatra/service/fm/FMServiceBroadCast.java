/*
 * Plays a list of FM channels through one static MediaPlayer as a started service; onBind returns
 * null and the static getters expose progress, duration, index and cover. Each start command may
 * bring a new channel list and a STATE command. The channel at AppApplication.position_fm is
 * loaded, setup() prepares it asynchronously and starts it when ready, and init() creates a
 * handler that broadcasts the position once a second. When a channel ends, onCompletion moves the
 * index on cyclically and repeats the load and prepare. Two receivers registered in onCreate pause
 * or resume playback on phone-state changes and app broadcasts until onDestroy unregisters them.
 */
package com.cydatra.service.fm;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.cydatra.AppApplication;
import com.cydatra.bean.homepage.secpage.MusicPlayerListViewItem;
import com.cydatra.common.Constants;
import com.cydatra.widget.SmallDialog;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 启动首页里面的fm电台播放(设置一个广播对音乐进行暂停和播放)
 */
@SuppressLint("HandlerLeak")
public class FMServiceBroadCast extends Service implements MediaPlayer.OnCompletionListener {
    // FM频道列表
    private static ArrayList<MusicPlayerListViewItem> fmList;
    // 定义一个静态的MediaPlayer以便播放音乐其它地方调用
    private static MediaPlayer                        mediaPlayer                   = null;
    private SmallDialog                               dialog;
    private static int                                record                        = 0;
    /**
     * URL of the channel at position_fm, set in onStart and in onCompletion.
     */
    private String                                    dataUrl;
    private Handler                                   handler                       = null;
    /**
     * Stays 0 until play() or pause() runs. The handler broadcasts the position only once it is 1.
     */
    private int                                       flag;
    /**
     * Static so getDuration() can read it without an instance; it is written in the prepared
     * listener.
     */
    private static int                                duration;
    private int                                       currentTime;
    private static int                                count;
    /**
     * Static and null until a "com.cydatra.home.FMCover" broadcast arrives; it keeps the last
     * value received.
     */
    private static String                             cover;

    /**
     * 此函数主要是为了获取当前播放进度
     */
    public static int getCurrentTime() {
        // Returns the playing position in milliseconds, or 0 when there is no player.
        int num = 0;
        if (mediaPlayer == null) {
            Log.v("check", "------mediaPlayer==null---getCurrentTime------");
        } else {
            num = mediaPlayer.getCurrentPosition();
        }
        return num;
    }

    /**
     * 此方法主要是为了获取音乐文件播放总长度
     */
    public static int getDuration() {
        if (mediaPlayer == null) {
            return 0;
        }
        // Cached value from the last prepare, stored by the prepared listener that setup() sets. It
        // is 0 until a prepare has completed.
        return duration;
    }

    /**
     * 获取当前播放的位置
     */
    public static int getPosition() {
        // The channel index lives in the application object, so the service and other screens
        // share it.
        return AppApplication.position_fm;
    }

    /**
     * 获取当前音乐的封面
     */
    public static String getCover() {
        if (cover == null) {
            return null;
        }
        Log.v("cover", "------cover----service---------" + cover);
        return cover;

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A player left by an earlier instance is reset and released first, so only one static
        // player exists.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Set once here; onCompletion receives this same player as mp.
        mediaPlayer = new MediaPlayer();
        // 播放完毕后切换到下一个频道
        mediaPlayer.setOnCompletionListener(this);
        // 给来电接收广播
        // 加入action
        IntentFilter inFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(inComingCallReceiver, inFilter);
        // 给首页音乐点击切换广播
        IntentFilter fmFilter = new IntentFilter();
        // 音乐播放时，FM暂停
        fmFilter.addAction("com.cydatra.musicplayer.ISPLAYING");
        // 小图标暂停
        fmFilter.addAction("com.cydatra.littleplayer.ISPAUSE");
        // 小图标播放
        fmFilter.addAction("com.cydatra.littleplayer.ISPLAYING");
        // 点击清洁闹钟停止播放音乐的通知广播接收器
        fmFilter.addAction("com.cydatra.clock.STOPMUSIC");
        // 接收首页传递过来的封面
        fmFilter.addAction("com.cydatra.home.FMCover");
        // 点击前两个声音闹钟和清洁闹钟播放和暂停的广播
        fmFilter.addAction("com.cydatra.littleplayer.FM.ISPAUSE");
        fmFilter.addAction("com.cydatra.littleplayer.FM.ISPLAYING");
        fmFilter.addAction("com.cydatra.littleplayer.MUSIC.ISPLAYING");
        // 点击开始录音后，停止播放FM和musicplayer
        fmFilter.addAction("com.cydatra.start.recorder.toStopOther");
        // Both receivers live as long as the service and are unregistered in onDestroy.
        registerReceiver(musicReceiver, fmFilter);
    }

    /**
     * 获取传递过来的频道列表和播放状态
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // count复位
        count = 0;
        if (intent != null) {
            // The list is replaced only when the extra is present and non-empty. Otherwise the
            // previous static list and data source stay, but setup() and init() still run below.
            if (intent.getParcelableArrayListExtra("fmList") != null
                && intent.getParcelableArrayListExtra("fmList").size() != 0) {
                fmList = intent.getParcelableArrayListExtra("fmList");
                if (fmList != null) {
                    // position_fm must already be a valid index into the new list, or get throws.
                    dataUrl = fmList.get(AppApplication.position_fm).getFile_url();
                }
                Log.v("item", "--service------mp3_path-------------" + dataUrl);
                Log.v("item", "--service------position-------------" + AppApplication.position_fm);
                Log.v("item", "--service------fmList-------------" + fmList.size());
                try {
                    if (mediaPlayer != null && dataUrl != null) {
                        // Reset returns the player to idle, where setDataSource is allowed in any
                        // prior state. If it fails, only a toast is shown and the player stays
                        // unprepared.
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(dataUrl);
                    }
                } catch (Exception e) {
                    Toast.makeText(AppApplication.mContext, "请耐心等候哟~", Toast.LENGTH_SHORT).show();
                }
            }
            // 初始化
            setup();
            init();
            // 根据传递过来的STATE进行播放控制
            int STATE = intent.getIntExtra("STATE", -1);
            if (STATE != -1) {
                switch (STATE) {
                // 点击开始或者暂停按钮
                    case Constants.FM_PLAY:
                        // 分为两种情况
                        // 第一种，没有在播放，点击播放
                        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                            // Example: FM_PLAY while already playing does nothing, and FM_PAUSE
                            // while paused does nothing.
                            play();
                        }
                        break;
                    case Constants.FM_PAUSE:
                        // 第二种，正在播放，点击暂停
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            pause();
                        }
                        break;
                    case Constants.FM_STOP:
                        // 停止，恢复原状态
                        stop();
                        break;
                    case Constants.FM_PROGRESS_CHANGE:
                        // The "progress" extra is a position in milliseconds, passed straight to
                        // seekTo.
                        currentTime = intent.getExtras().getInt("progress");
                        mediaPlayer.seekTo(currentTime);
                        break;
                }
            }

        }
    }

    private void setup() {
        // 异步准备,防止阻塞
        try {
            // A playing player is not re-prepared, so a start command during playback leaves it
            // running. An IllegalStateException from prepareAsync, for example when no data source
            // was set, is caught below.
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.prepareAsync();
            }
            // prepareAsync returns before preparation ends and the prepared event is delivered
            // later, so setting the listener right after the call still catches it.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // 给handler发送1，表示获取当前播放的时间点
                    handler.sendEmptyMessage(1);
                    // duration 歌曲总时长
                    duration = mediaPlayer.getDuration();
                    // 发送广播（包含歌曲总时长）
                    Intent durationIntent = new Intent("com.cydatra.FM.DURATION");
                    durationIntent.putExtra("duration", duration);
                    sendBroadcast(durationIntent);
                    // 开始播放
                    play();
                    // Sent after start() has been called, once the duration broadcast has gone
                    // out.
                    Intent intent = new Intent("com.cydatra.FAVOR.NEXT.FM");
                    sendBroadcast(intent);
                }
            });
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void init() {
        // Created once and reused. A second init() call, such as the one from onCompletion, keeps
        // the same handler and any loop it is running.
        if (handler == null) {
            // 获取当前播放进度,将其通过intent传递给其他页面
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 1) {
                        // Until play() or pause() has set flag, the loop keeps ticking without
                        // broadcasting.
                        if (flag == 1) {
                            currentTime = mediaPlayer.getCurrentPosition();
                            Intent intent = new Intent("com.cydatra.FM.CURRENTTIME");
                            intent.putExtra("currentTime", currentTime);
                            sendBroadcast(intent);
                        }
                        // Reposts itself every 1000 ms regardless of flag, so the loop runs until
                        // message 1 is removed in stop(), onCompletion or onDestroy.
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                }
            };

        }
    }

    /**
     * 开始播放
     */
    private void play() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        // flag is set even when there is no player.
        flag = 1;

    }

    private void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        flag = 1;
    }

    private void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            try {
                // A stopped player must be prepared again before it can start. This synchronous
                // prepare blocks until the source is ready, then the seek makes the next play
                // begin at 0.
                mediaPlayer.prepare();
                mediaPlayer.seekTo(0);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Ends the progress loop; only a later prepared event starts it again.
            handler.removeMessages(1);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // 一首歌曲播放完毕后，切换到下一个频道并通知更新
        if (fmList == null) {
            // With no list, no next channel is loaded and playback stays ended.
            Toast.makeText(getApplicationContext(), "请耐心等候哟~", Toast.LENGTH_SHORT).show();
        } else {
            Log.v("setTitle", "----service--------position---------------" + AppApplication.position_fm);
            Log.v("setTitle", "----service--------getTitle---------------" + fmList.get(AppApplication.position_fm).getTitle());
            // 如果播放器当前有一个频道，直接将当前频道返回
            if (fmList.size() == 1) {
                AppApplication.position_fm = 0;
            }
            // 如果列表中有多个FM频道数据
            // 则位置索引加一
            else if (AppApplication.position_fm == fmList.size() - 1) {
                // 当已经播放的是FM频道列表的最后一个频道，则下个频道为列表的第一个FM频道
                AppApplication.position_fm = 0;
            } else if (AppApplication.position_fm < fmList.size() - 1) {
                AppApplication.position_fm++;
            } else {
                Log.e("list", "----service中----没有获取到list----onCompletion-------");
            }

            dataUrl = fmList.get(AppApplication.position_fm).getFile_url();

            try {
                // Reset is needed because setDataSource is not allowed on a player that has
                // completed playback.
                mp.reset();
                mp.setDataSource(dataUrl);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("list", "----service中----onCompletion---exception----" + e.getMessage());
            }
            // 对handler，currentTime进行更新
            handler.removeMessages(1);
            // After completion the player is not playing, so setup() runs prepareAsync and its
            // listener starts the new channel automatically.
            setup();
            init();
            // 发送广播，更新界面
            Intent intent = new Intent("com.cydatra.FM.UPDATE");
            // Carries the new index so screens can show the channel now playing.
            intent.putExtra("position", AppApplication.position_fm);
            sendBroadcast(intent);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(musicReceiver);
        unregisterReceiver(inComingCallReceiver);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (handler != null) {
            // Removing message 1 stops the loop, so no tick already queued runs against the
            // released, nulled player.
            handler.removeMessages(1);
            handler = null;
        }

    }

    /**
     * 对来电进行拦截
     */
    protected BroadcastReceiver inComingCallReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                // 状态有三个 1、空闲 0 2、响铃 1 3、摘机 2
                // 获取状态管理者
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // 获取当前状态
                int phonestate = telephonyManager.getCallState();
                // Ringing and off-hook pause playback. Idle changes nothing.
                switch (phonestate) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        // 空闲状态
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        // 响铃状态
                        pause();
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        // 摘机状态(接听)
                        pause();
                        break;
                }
            }
        }
    };
    /**
     * 点击首页音乐，FM，闹钟，闹钟管家的广播接收器
     */
    protected BroadcastReceiver musicReceiver = new BroadcastReceiver() {
        /**
         * 接收广播
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action is matched with equals, and at most one branch runs.
            // "com.cydatra.home.FMCover" only stores the cover; the rest call pause() or play().
            String action = intent.getAction();
            if (action.equals("com.cydatra.musicplayer.ISPLAYING")) {
                // 音乐播放的时候，fm停止
                pause();
                Log.v("stop", "-------fmservice has stop----");
            } else if (action.equals("com.cydatra.littleplayer.ISPAUSE")) {
                // 小图标暂停
                pause();
            } else if (action.equals("com.cydatra.littleplayer.ISPLAYING")) {
                // 小图标播放
                play();
            } else if (action.equals("com.cydatra.clock.STOPMUSIC")) {
                // 点击闹钟停止音乐按钮，停止
                pause();
                Log.v("stopmusic", "-------fm---service stop-----------");
            } else if (action.equals("com.cydatra.home.FMCover")) {
                // 获取当前音乐的封面
                cover = intent.getStringExtra("cover");
            } else if (action.equals("com.cydatra.littleplayer.FM.ISPAUSE")) {
                // 小图标暂停
                pause();
            }
            // 点击前两个声音闹钟和清洁闹钟播放和暂停的广播
            else if (action.equals("com.cydatra.littleplayer.FM.ISPLAYING")) {
                // 小图标播放
                play();
            } else if (action.equals("com.cydatra.littleplayer.MUSIC.ISPLAYING")) {
                pause();
            } else if (action.equals("com.cydatra.fmplayer.ISPAUSE")) {
                pause();
            } else if (action.equals("com.cydatra.start.recorder.toStopOther")) {
                // 点击开始录音后，停止播放FM和musicplayer
                pause();
            }

        }
    };
}
