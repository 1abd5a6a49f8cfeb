/*
 * Writes to the private SharedPreferences file named by Constants.PREFERENCES_NAME, which Utils
 * reads directly; getInstance keeps one instance bound to the application context.
 */
package com.cydatra.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 写入配置文件 "login_token"（Constants.PREFERENCES_NAME），登录信息保存在这里，
 * Utils 和各界面从同一个文件读取。
 */
public class PreferenceUtil {
	private static PreferenceUtil instance;
	private final Context appContext;
	private final SharedPreferences preferences;

	private PreferenceUtil(Context appContext) {
		this.appContext = appContext;
		preferences = appContext.getSharedPreferences(
				Constants.PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/** 同一个应用共用一个实例（应用重新创建时跟着换） */
	public static synchronized PreferenceUtil getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (app == null) {
			app = context;
		}
		// A new instance is built only when the application context changes, for example after the
		// Application object is recreated.
		if (instance == null || instance.appContext != app) {
			instance = new PreferenceUtil(app);
		}
		return instance;
	}

	/** 立即写入，下一个界面马上就能读到 */
	public void saveString(String key, String value) {
		// commit writes synchronously, so a read that follows immediately sees the value.
		preferences.edit().putString(key, value).commit();
	}

	public void saveBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}
}
