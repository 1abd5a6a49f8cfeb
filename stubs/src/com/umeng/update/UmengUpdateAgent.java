/*
 * Stand-in for com.umeng.update.UmengUpdateAgent (the Umeng auto-update SDK). A small stand-in
 * written from the app's callers (AboutUsActivity): there is no update service here, so every
 * check finds the installed version current and answers "no update" (status 1) through the
 * listener, posted on the main thread.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	/** 有更新 */
	private static final int STATUS_YES = 0;
	/** 没有更新 */
	private static final int STATUS_NO = 1;

	private static boolean updateAutoPopup = true;
	private static UmengUpdateListener updateListener;

	private UmengUpdateAgent() {
	}

	/**
	 * 有更新时是否自动弹出更新对话框（默认是）
	 */
	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	/**
	 * 设置检查结果的回调，null 表示不回调
	 */
	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/**
	 * 检查更新。结果在主线程交给监听器；自动弹出打开且有更新时弹出更新对话框。
	 */
	public static void update(final Context context) {
		// 没有更新服务：当前版本就是最新版本
		final UpdateResponse response = new UpdateResponse(false, null);
		final int status = response.hasUpdate ? STATUS_YES : STATUS_NO;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UmengUpdateListener listener = updateListener;
				if (listener != null) {
					listener.onUpdateReturned(status, response);
				}
				// Never true in this stub, because status is always STATUS_NO, so update() never
				// opens a dialog; Umeng's agent opens its own when a newer version exists and
				// auto-popup is on.
				if (updateAutoPopup && status == STATUS_YES) {
					showUpdateDialog(context, response);
				}
			}
		});
	}

	/**
	 * 弹出更新提示对话框（须在主线程调用）。没有新版本时什么也不做。
	 */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
		if (context == null || response == null || !response.hasUpdate) {
			return;
		}
		String message = response.version == null ? "发现新版本" : "发现新版本 " + response.version;
		new AlertDialog.Builder(context)
				.setTitle("版本更新")
				.setMessage(message)
				.setPositiveButton("确定", null)
				.show();
	}
}
