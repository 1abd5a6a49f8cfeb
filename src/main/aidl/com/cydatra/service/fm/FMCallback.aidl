package com.cydatra.service.fm;

// 准备完成和播放完成时由 FMService 回调
interface FMCallback {
	void hasReady(int duration);
	void complete();
}
