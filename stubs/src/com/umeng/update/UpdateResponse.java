/*
 * Stand-in for com.umeng.update.UpdateResponse (the Umeng auto-update SDK). A small stand-in
 * written from the app's callers (AboutUsActivity only passes it on to
 * UmengUpdateAgent.showUpdateDialog), so it has no public members.
 */
package com.umeng.update;

/**
 * 一次版本检查的结果
 */
public class UpdateResponse {

	/** 是否有新版本 */
	final boolean hasUpdate;
	/** 新版本号，没有新版本时为 null */
	final String version;

	UpdateResponse(boolean hasUpdate, String version) {
		this.hasUpdate = hasUpdate;
		this.version = version;
	}
}
