/*
 * Static helpers used across screens. Login state and the OAuth token query string are read from
 * the SharedPreferences file shared with PreferenceUtil, and boolean settings are stored in the
 * same file. Picture picking takes two steps: getImgFromGallery remembers the calling activity,
 * and crop later starts the crop screen on that activity. compressBmpToFile lowers JPEG quality
 * until the output fits a byte limit, then writes it to disk.
 */
package com.cydatra.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

/**
 * 常用工具：登录状态（保存在配置文件 "login_token" 中）、开关设置、相册选图与裁剪、图片压缩。
 */
public class Utils {
	private static final String TAG = "Utils";

	/** 登录信息的键，由注册/登录界面经 PreferenceUtil 写入 */
	private static final String KEY_UID = "uid";
	private static final String KEY_TOKEN = "oauth_token";
	private static final String KEY_TOKEN_SECRET = "oauth_token_secret";
	private static final String KEY_IS_LOGIN = "isLogin";

	/** 压缩后图片的目标大小（字节） */
	private static final int MAX_IMAGE_BYTES = 100 * 1024;

	/** 主界面要切换到的页（0首页 1资源 2电台 3我的），-1 表示没有指定 */
	public static int CURRENT = -1;

	/** 注册/登录完成后要打开的界面（完整类名） */
	public static String FORWARD = "com.cydatra.activity.MainActivity";

	/** 最近一次打开相册的界面，crop 在它上面启动裁剪 */
	private static WeakReference<Activity> pickActivity;

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(Constants.PREFERENCES_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * 是否已登录：保存了 uid，且登录标记没有被置为 false
	 */
	public static boolean isLogin(Context context) {
		SharedPreferences sp = getPreferences(context);
		// The flag defaults to true, so a stored uid alone counts as logged in; only an explicit
		// false logs the user out while the uid is kept.
		return !TextUtils.isEmpty(sp.getString(KEY_UID, ""))
				&& sp.getBoolean(KEY_IS_LOGIN, true);
	}

	/**
	 * 当前用户的 uid，未登录时返回 null
	 */
	public static String getUid(Context context) {
		String uid = getPreferences(context).getString(KEY_UID, "");
		return TextUtils.isEmpty(uid) ? null : uid;
	}

	/**
	 * 拼在请求地址后面的 token 参数："&oauth_token=..&oauth_token_secret=.."，未登录时值为空，不会返回 null
	 */
	public static String getTokenString(Context context) {
		SharedPreferences sp = getPreferences(context);
		// Both values are URL-encoded because the result is appended to a request URL as query
		// parameters.
		return "&oauth_token=" + encode(sp.getString(KEY_TOKEN, ""))
				+ "&oauth_token_secret="
				+ encode(sp.getString(KEY_TOKEN_SECRET, ""));
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * 读取开关设置，没有保存过时为 false
	 */
	public static boolean getBoolean(Context context, String key) {
		return getPreferences(context).getBoolean(key, false);
	}

	/**
	 * 保存开关设置
	 */
	public static void saveBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * 清除账户信息（注销登录），其它设置保留
	 */
	public static void clear(Context context) {
		// Only the four account keys are removed, so settings saved with saveBoolean survive
		// logout.
		getPreferences(context).edit().remove(KEY_UID).remove(KEY_TOKEN)
				.remove(KEY_TOKEN_SECRET).remove(KEY_IS_LOGIN).commit();
	}

	/**
	 * 从相册选择图片，结果在 activity 的 onActivityResult(requestCode) 里，data.getData() 为图片地址
	 */
	public static void getImgFromGallery(Activity activity, int requestCode) {
		// Stored before the picker starts so that crop, called later from onActivityResult, knows
		// which activity to launch from.
		pickActivity = new WeakReference<Activity>(activity);
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "no gallery: " + e);
			Toast.makeText(activity, "没有找到相册", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 裁剪图片（1:1，300x300），在最近调用 getImgFromGallery 的界面上启动，
	 * 结果 data.getParcelableExtra("data") 为裁剪后的 Bitmap
	 */
	public static void crop(Uri uri, int requestCode) {
		Activity activity = pickActivity == null ? null : pickActivity.get();
		if (activity == null || uri == null) {
			Log.e(TAG, "crop: no activity or uri");
			return;
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 裁剪框的宽高比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪后输出图片的大小
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		// return-data asks the crop screen to put the bitmap into the result extras instead of
		// writing it to a URI.
		intent.putExtra("return-data", true);
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "no crop activity: " + e);
			Toast.makeText(activity, "无法裁剪图片", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 把图片压缩成 JPEG 写入文件（质量逐步降低，直到不超过约 100KB），失败时只记日志
	 */
	public static void compressBmpToFile(Bitmap bmp, File file) {
		if (bmp == null || file == null) {
			return;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 90;
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Example: if quality 90 yields 250 KB, the loop retries at 80, 70 and so on. It stops at
		// the first result of at most 102400 bytes, or at quality 10 even if the output is still
		// larger.
		while (baos.size() > MAX_IMAGE_BYTES && quality > 10) {
			// reset discards the previous attempt, so size reflects only the latest compression.
			baos.reset();
			quality -= 10;
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		FileOutputStream fos = null;
		try {
			// getAbsoluteFile lets a relative path still yield a parent directory to create.
			File parent = file.getAbsoluteFile().getParentFile();
			if (parent != null && !parent.exists()) {
				// If mkdirs fails, the FileOutputStream below throws and the error is only logged.
				parent.mkdirs();
			}
			fos = new FileOutputStream(file);
			baos.writeTo(fos);
			fos.flush();
		} catch (IOException e) {
			Log.e(TAG, "compressBmpToFile: " + e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 是否有可用的存储卡
	 */
	public static boolean hasSdcard() {
		// Only the fully mounted state counts; read-only media returns false.
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}
}
