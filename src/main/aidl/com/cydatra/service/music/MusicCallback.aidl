package com.cydatra.service.music;

// 播放完成时由 MusicService 回调
interface MusicCallback {
	void complete();
}
