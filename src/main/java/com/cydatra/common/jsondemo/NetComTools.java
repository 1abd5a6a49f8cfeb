/*
 * Wraps an async HTTP client and the image loader behind one instance tied to the application
 * context. getNetJson sends a GET through safeUrl, decodes the body with toText and hands either a
 * JSONObject or an error message to the listener. getNetImage and loadNetImage go through
 * imageLoader, which initializes the loader on first use if needed. Every listener call runs on
 * the main looper: through the response handler, through the loader's handler, or through
 * mainHandler for errors found before any request is sent.
 */
package com.cydatra.common.jsondemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * 网络请求工具（单例）：GET 取 JSON、取图片、把网络图片加载到 ImageView。
 * 所有回调都在主线程执行，回调里可以直接更新界面。
 */
public class NetComTools {
	private static final String TAG = "NetComTools";
	/**
	 * Replaced in getInstance whenever the application context differs.
	 */
	private static NetComTools instance;

	private final Context mContext;
	private final AsyncHttpClient client;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private NetComTools(Context context) {
		mContext = context;
		client = new AsyncHttpClient();
		// 地址按调用方给的原样发送（参数已经由调用方编码过）
		client.setURLEncodingEnabled(false);
	}

	/** 只保存 Application 的 Context，应用重新创建时跟着换 */
	public static synchronized NetComTools getInstance(Context ctx) {
		Context app = ctx.getApplicationContext();
		if (app == null) {
			app = ctx;
		}
		// Compared by identity. An activity is held only when getApplicationContext returns null.
		if (instance == null || instance.mContext != app) {
			instance = new NetComTools(app);
		}
		return instance;
	}

	/**
	 * GET 请求 url，返回内容解析成一个 JSONObject 交给 OnReceive；网络错误或内容不是 JSON 对象时调用 OnError
	 */
	public void getNetJson(String url, final JsonDataListener listener) {
		if (TextUtils.isEmpty(url)) {
			// Goes through postError so that even this immediate failure reaches the listener
			// asynchronously on the main thread, like a network result.
			postError(listener, "url is empty");
			return;
		}
		try {
			client.get(mContext, safeUrl(url),
					new AsyncHttpResponseHandler(Looper.getMainLooper()) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							JSONObject json = null;
							try {
								// A JSON array or empty text throws JSONException and is reported
								// as a parse error.
								json = new JSONObject(toText(responseBody));
							} catch (JSONException e) {
								Log.e(TAG, "not json: " + e.getMessage());
							}
							// The body is still parsed, and a failure logged, when no listener is
							// given.
							if (listener == null) {
								return;
							}
							if (json != null) {
								listener.OnReceive(json);
							} else {
								listener.OnError("数据解析错误");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							Log.e(TAG, "getNetJson failed " + statusCode + ": " + error);
							if (listener != null) {
								listener.OnError("网络连接失败"
										+ (error != null ? ": " + error.getMessage() : ""));
							}
						}
					});
		} catch (RuntimeException e) {
			// 地址不合法等
			Log.e(TAG, "getNetJson " + url + ": " + e);
			postError(listener, e.toString());
		}
	}

	/**
	 * 下载 url 的图片，解码后交给 OnReceive；地址为空或下载、解码失败时调用 OnError
	 */
	public void getNetImage(String url, final ImgDataListener listener) {
		if (TextUtils.isEmpty(url)) {
			if (listener != null) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.OnError("url is empty");
					}
				});
			}
			return;
		}
		// handler(mainHandler) makes the loader deliver its callbacks on the main thread.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).handler(mainHandler)
				.build();
		// loadImage decodes without a target view; the bitmap is also kept in the memory and disk
		// caches for later requests with the same url.
		imageLoader().loadImage(url, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (listener == null) {
					return;
				}
				if (loadedImage != null) {
					listener.OnReceive(loadedImage);
				} else {
					listener.OnError("decode failed");
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				if (listener != null) {
					listener.OnError(failReason == null ? "load failed"
							: String.valueOf(failReason.getType()));
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				if (listener != null) {
					listener.OnError("cancelled");
				}
			}
		});
	}

	/**
	 * 先显示占位图 defaultResId，再异步加载 url 的图片显示到 imageView（失败或地址为空时保持占位图）。
	 * width、height 大于 0 时按这个大小解码，为 0 时按控件大小。列表复用的控件只显示最后一次请求的图片。
	 */
	public void loadNetImage(ImageView imageView, String url, int defaultResId,
			int width, int height) {
		if (imageView == null) {
			return;
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultResId).showImageForEmptyUri(defaultResId)
				.showImageOnFail(defaultResId).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// Both sizes must be positive; otherwise null lets the loader take the decode size from
		// the view.
		ImageSize size = (width > 0 && height > 0) ? new ImageSize(width, height) : null;
		// Wrapping the view lets the loader tell which request currently belongs to it.
		imageLoader().displayImage(url, new ImageViewAware(imageView), options,
				size, null, null);
	}

	/** ImageLoader 一般已在 AppApplication 里初始化，没有时用默认配置初始化 */
	private ImageLoader imageLoader() {
		ImageLoader loader = ImageLoader.getInstance();
		// Synchronizing on the class keeps two threads from both calling init on the shared
		// loader.
		synchronized (NetComTools.class) {
			if (!loader.isInited()) {
				loader.init(new ImageLoaderConfiguration.Builder(mContext).build());
			}
		}
		return loader;
	}

	private void postError(final JsonDataListener listener, final String msg) {
		if (listener == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.OnError(msg);
			}
		});
	}

	/** 按 UTF-8 解码并去掉开头的 BOM */
	private static String toText(byte[] body) {
		// A null body becomes an empty string, which JSONObject rejects, so it ends up as a parse
		// error.
		if (body == null) {
			return "";
		}
		String text;
		try {
			text = new String(body, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			text = new String(body);
		}
		// A leading byte order mark would make JSONObject fail on the first character.
		if (text.startsWith("\uFEFF")) {
			text = text.substring(1);
		}
		return text.trim();
	}

	/**
	 * 只把地址里不能直接出现的字符（空格、汉字等）按 UTF-8 转成 %XX，已有的 %XX 和 &、= 等保持不变
	 */
	private static String safeUrl(String url) {
		StringBuilder sb = new StringBuilder(url.length());
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// Printable ASCII other than the listed characters passes through, so %, &, = and ?
			// keep their meaning. Space, control characters, DEL and non-ASCII characters are
			// encoded.
			if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) {
				sb.append(c);
				continue;
			}
			int end = i + 1;
			// A surrogate pair is encoded as one character, yielding its four UTF-8 bytes; a lone
			// high surrogate at the end is encoded on its own.
			if (Character.isHighSurrogate(c) && end < url.length()) {
				end++;
			}
			try {
				for (byte b : url.substring(i, end).getBytes("UTF-8")) {
					// Example: a space becomes %20 and é becomes %C3%A9.
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
			} catch (UnsupportedEncodingException e) {
				sb.append(c);
			}
			// Moves i to the last consumed char; the loop's i++ then steps past it.
			i = end - 1;
		}
		return sb.toString();
	}
}
