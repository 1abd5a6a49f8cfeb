/*
 * Plays one audio file through a MediaPlayer and lets bound clients control it through an AIDL
 * stub. onCreate builds the player, onBind loads the "path" extra and starts asynchronous
 * preparation, and the prepared callback sets the prepared flag and starts playback if play was
 * requested earlier. Every stub method acts on the same player. The completion callback forwards
 * to whichever MusicCallback is registered at that moment. stop prepares the player again, so a
 * later play works without binding again.
 */
package com.cydatra.service.music;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;

public class MusicService extends Service {
	
	/**
	 * Created in onCreate and released in onDestroy; every stub method and both listeners use this
	 * one instance.
	 */
	private MediaPlayer mediaPlayer;
	private String path;
	private MusicCallback musicCallback;
	
	
	// Set by the prepared callback; until then play and restart only ask it to start.
	private boolean prepared;
	/**
	 * Set by play while the player is unprepared; the prepared callback clears it as it starts
	 * playback, so one pending request gives one start.
	 */
	private boolean startWhenPrepared;

	/**
	 * play and restart start the player once it is prepared; stop prepares it again.
	 */
	private MusicAidl.Stub mbinder = new MusicAidl.Stub() {
		
		@Override
		public void play() throws RemoteException {
			System.out.println("----> 开始播放");
			if (prepared) {
				mediaPlayer.start();
			} else {
				startWhenPrepared = true;
			}
		}
		
		@Override
		public void pause() throws RemoteException {
			System.out.println("---> 暂停播放");
			mediaPlayer.pause();
		}

		@Override
		public void stop() throws RemoteException {
			System.out.println("---> 停止播放");
			mediaPlayer.stop();
			// Cleared before prepareAsync so a play arriving before the prepared callback is
			// deferred rather than calling start on an unprepared player.
			prepared = false;
			mediaPlayer.prepareAsync();
		}

		@Override
		public void restart() throws RemoteException {
			System.out.println("---> 再次播放");
			play();
		}

		@Override
		public int getMax() throws RemoteException {
			return mediaPlayer.getDuration();
		}

		@Override
		public int getCurrent() throws RemoteException {
			return mediaPlayer.getCurrentPosition();
		}

		@Override
		public void registerCallback(MusicCallback callback)
				throws RemoteException {
			// Only one callback is held; registering again replaces the previous one.
			musicCallback = callback;
			
		}

		@Override
		public void unregisterCallback() throws RemoteException {
			musicCallback = null;
		}
		@Override
		public void seekTo(int positon) throws RemoteException {
			mediaPlayer.seekTo(positon);	
		}
	};

	/**
	 * 服务创建时初始化播放器
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		mediaPlayer = new MediaPlayer();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		
		// Asks the system to recreate the service if it is killed after being started.
		return START_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		
		path = intent.getStringExtra("path");
		Log.v("file", "--------service-----------" + path );
		
		try {
			// Any exception from setting the source or preparing is only printed, and the binder
			// is still returned, so clients get controls even when nothing will play.
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					System.out.println("----> 准备完成");
					prepared = true;
					if (startWhenPrepared) {
						startWhenPrepared = false;
						mp.start();
					}
				}
			});
			
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					try {
						if (musicCallback != null) {
							// Null-checked because a client may unregister before the track ends;
							// a failing remote call is printed and ignored.
							musicCallback.complete();
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			});
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		return mbinder;
	}

	@Override
	public void onDestroy() {
		mediaPlayer.release();
		super.onDestroy();
	}
}
