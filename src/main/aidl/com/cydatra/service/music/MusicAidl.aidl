package com.cydatra.service.music;

import com.cydatra.service.music.MusicCallback;

// MusicService 的绑定接口
interface MusicAidl {
	void play();
	void pause();
	void stop();
	void restart();
	int getMax();
	int getCurrent();
	void registerCallback(MusicCallback callback);
	void unregisterCallback();
	void seekTo(int positon);
}
