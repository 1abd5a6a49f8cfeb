/*
 * Stand-in for com.umeng.update.UmengUpdateListener (the Umeng auto-update SDK). A small stand-in
 * written from the app's callers (AboutUsActivity implements it anonymously).
 */
package com.umeng.update;

/**
 * 版本检查结果回调，在主线程调用。
 * updateStatus: 0 有更新，1 没有更新，2 非 WIFI 不检查，3 超时。
 */
public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
