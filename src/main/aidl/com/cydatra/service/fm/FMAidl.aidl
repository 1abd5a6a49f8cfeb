package com.cydatra.service.fm;

import com.cydatra.service.fm.FMCallback;

// FMService 的绑定接口
interface FMAidl {
	void play();
	void pause();
	void stop();
	void restart();
	boolean musicReady();
	int getMax();
	int getCurrent();
	void registerCallback(FMCallback callback);
	void unregisterCallback();
	void seekTo(int position);
	void setMusicSourse(String path);
}
