/*
 * Stand-in for com.umeng.analytics.MobclickAgent (the Umeng analytics SDK). A small stand-in
 * written from the app's callers (MainActivity): there is no analytics service here, so every
 * method does nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	private MobclickAgent() {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void openActivityDurationTrack(boolean track) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	/**
	 * Empty here, whereas Umeng's onResume and onPause record the session and the page's duration
	 * for analytics.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
