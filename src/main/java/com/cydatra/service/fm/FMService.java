/*
 * Plays one audio source for clients bound through an AIDL binder, with the source chosen either
 * by a "path" extra at bind time or by a later setMusicSourse call. Each new source replaces the
 * player and prepares it asynchronously. The shared hasReady flag is cleared when a source is set
 * and raised by that player's prepared listener. A single registered FMCallback is told when
 * preparation finishes and when playback completes. onDestroy releases the player.
 */
package com.cydatra.service.fm;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;

/**
 * 电台的服务Service
 */
public class FMService extends Service {

    /**
     * False from the moment a source is set until that player's prepared event. play() is the only
     * control that checks it.
     */
    private boolean                 hasReady   = false;
    /**
     * Only one callback is held: registering replaces any earlier one, and both listeners check
     * for null before calling it.
     */
    private FMCallback              musicCallback;
    /**
     * Replaced on each setMusicSourse, so the binder methods always act on the newest player.
     */
    private MediaPlayer mediaPlayer;

    private static String FROM;
    // 调用系统音频播放
    private AudioManager            mAudioManager;
    /**
     * Returned from onBind; every method reads the current mediaPlayer field rather than a
     * captured player.
     */
    private FMAidl.Stub mbinder    = new FMAidl.Stub() {

        @Override
        public void play() throws RemoteException {
            // A play request that arrives before the async prepare finishes is dropped, not
            // queued. Clients can poll musicReady() or wait for the hasReady callback.
            if (hasReady) {
                mediaPlayer.start();
            }
        }

        @Override
        public void pause() throws RemoteException {
            mediaPlayer.pause();
        }

        @Override
        public void stop() throws RemoteException {
            mediaPlayer.stop();
        }

        @Override
        public void restart() throws RemoteException {
            // Same start call as play(), but without the hasReady check.
            mediaPlayer.start();
        }

        @Override
        public boolean musicReady() throws RemoteException {
            return hasReady;
        }

        @Override
        public int getMax() throws RemoteException {
            // Both values are in milliseconds and come from the current player.
            return mediaPlayer.getDuration();
        }

        @Override
        public int getCurrent() throws RemoteException {
            return mediaPlayer.getCurrentPosition();
        }

        @Override
        public void registerCallback(FMCallback callback) throws RemoteException {
            musicCallback = callback;
        }

        @Override
        public void unregisterCallback() throws RemoteException {
            musicCallback = null;
        }

        @Override
        public void seekTo(int position) throws RemoteException {
            mediaPlayer.seekTo(position);

        }

        @Override
        public void setMusicSourse(String path) throws RemoteException {
            try {
                // Each call builds a new player, so the listeners and prepareAsync below all apply
                // to this instance. The previous player is released first, and the new one is not
                // ready until its own prepare has finished.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                hasReady = false;
                mediaPlayer = new MediaPlayer();
                Log.v("player", "---------next--path--service----" + path);
                mediaPlayer.setDataSource(path);

            } catch (IOException e) {
                e.printStackTrace();
                // The player is left idle, where prepareAsync is refused; it stays not ready.
                return;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                Log.v("player", "---------service-----IllegalStateException2---" + e.getMessage());
                return;
            }
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Runs once the async prepare of this player completes. The callback always
                    // receives the fixed argument 0.
                    hasReady = true;
                    if (musicCallback != null) {
                        try {
                            musicCallback.hasReady(0);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (musicCallback != null) {
                        try {
                            // Only notifies the client; the service loads nothing next on its own.
                            musicCallback.complete();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
            // 异步准备,防止阻塞
            mediaPlayer.prepareAsync();
        }

    };

    @Override
    public void onCreate() {
        try {
            // This first player has no data source; the first setMusicSourse releases and replaces
            // it.
            mediaPlayer = new MediaPlayer();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.v("player", "---------service-----IllegalStateException---" + e.getMessage());
        }
        mAudioManager = (AudioManager) (getSystemService(AUDIO_SERVICE));
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null) {
            String path = intent.getStringExtra("path");
            try {
                // Called locally, so preparation of the bound path is already under way when the
                // client receives the binder.
                mbinder.setMusicSourse(path);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

        return mbinder;
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            // Nulling lets a later setMusicSourse skip releasing an already released player.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

}
