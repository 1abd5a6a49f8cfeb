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

/**
 * Playback service reached through an AIDL binder; every binder call acts on the one player
 * created in onCreate.
 */
public class MusicService extends Service {
	
	private MediaPlayer mediaPlayer;
	private String path;
	private MusicCallback musicCallback;
	
	
	/**
	 * play and restart both just call start, and nothing here checks that preparation has
	 * finished.
	 */
	private MusicAidl.Stub mbinder = new MusicAidl.Stub() {
		
		@Override
		public void play() throws RemoteException {
			System.out.println("----> 开始播放");
			mediaPlayer.start();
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
		}

		@Override
		public void restart() throws RemoteException {
			System.out.println("---> 再次播放");
			mediaPlayer.start();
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
			// Only one callback is kept: registering again replaces it, and unregisterCallback
			// clears it whichever client registered.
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
		
		
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		
		// The path comes from the binding intent, and the system caches the binder per intent, so
		// a later bind with an equal intent does not reload the source.
		path = intent.getStringExtra("path");
		Log.v("file", "--------service-----------" + path );
		
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					System.out.println("----> 准备完成");
				}
			});
			
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					try {
						// The callback may be absent or already cleared; a RemoteException means
						// the client process is gone and is only logged.
						if (musicCallback != null) {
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
}
