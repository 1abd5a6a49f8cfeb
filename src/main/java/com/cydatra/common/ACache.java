/*
 * Keeps small values on disk under the app cache directory so they survive restarts. get hands out
 * one instance per directory path. The put overloads turn a string, a serializable object or a
 * bitmap into bytes, and write stores those bytes in a file named after the MD5 of the key. The
 * getAs methods read the bytes back through read and decode them the same way they were encoded.
 * write, read, remove and clear all lock on the instance, which is why one instance is shared per
 * path, and a null value given to any put removes the key instead of storing it.
 */
package com.cydatra.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * 轻量级文件缓存：每个缓存名是 getCacheDir() 下的一个目录，每个 key 一个文件（文件名是 key 的 MD5），
 * 应用重启后仍然有效。字符串、可序列化对象、图片各用 put 的一个重载保存，用对应的 getAs.. 读取。
 */
public class ACache {
	private static final String TAG = "ACache";
	/**
	 * Keyed by absolute directory path, so two cache names that resolve to the same directory
	 * share one instance and therefore one lock; every access synchronizes on the map itself.
	 */
	private static final Map<String, ACache> instances = new HashMap<String, ACache>();

	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	/**
	 * 取得名为 cacheName 的缓存（目录 getCacheDir()/cacheName），同一目录共用一个实例
	 */
	public static ACache get(Context ctx, String cacheName) {
		File dir = new File(ctx.getCacheDir(), cacheName);
		synchronized (instances) {
			String path = dir.getAbsolutePath();
			ACache cache = instances.get(path);
			if (cache == null) {
				cache = new ACache(dir);
				instances.put(path, cache);
			}
			return cache;
		}
	}

	// ------------------------------------------------------------ 写入

	public void put(String key, String value) {
		// Storing null is treated as a delete, so getAsString afterwards returns null for this
		// key.
		if (value == null) {
			remove(key);
			return;
		}
		try {
			write(key, value.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "put string: " + e);
		}
	}

	public void put(String key, Serializable value) {
		if (value == null) {
			remove(key);
			return;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// The object stream must be closed, which flushes its buffered block data, before
			// toByteArray is called, otherwise the stored bytes would be incomplete.
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(value);
			oos.close();
		} catch (IOException e) {
			Log.e(TAG, "put object " + key + ": " + e);
			// When serialization fails nothing is written, so any earlier value for the key stays
			// in place.
			return;
		}
		write(key, baos.toByteArray());
	}

	public void put(String key, Bitmap value) {
		if (value == null) {
			remove(key);
			return;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value is ignored and getAsBitmap decodes the same pixels
		// back.
		value.compress(Bitmap.CompressFormat.PNG, 100, baos);
		write(key, baos.toByteArray());
	}

	// ------------------------------------------------------------ 读取

	/** 没有该 key 时返回 null */
	public String getAsString(String key) {
		byte[] data = read(key);
		if (data == null) {
			return null;
		}
		try {
			return new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/** 没有该 key 或内容不是序列化对象时返回 null */
	public Object getAsObject(String key) {
		byte[] data = read(key);
		if (data == null) {
			return null;
		}
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new ByteArrayInputStream(data));
			// Bytes that are not a serialized object, for example a value stored by the string
			// overload, or a class that cannot be loaded, throw here and are reported as null.
			return ois.readObject();
		} catch (Exception e) {
			Log.e(TAG, "getAsObject " + key + ": " + e);
			return null;
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** 没有该 key 或内容不是图片时返回 null */
	public Bitmap getAsBitmap(String key) {
		byte[] data = read(key);
		if (data == null) {
			return null;
		}
		// decodeByteArray returns null when the bytes are not an image, for example a value stored
		// by put(String, String).
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	// ------------------------------------------------------------ 删除

	/** 删除一项，返回是否删掉了 */
	public boolean remove(String key) {
		synchronized (this) {
			// The instance lock keeps a delete from interleaving with a write's rename of the same
			// file.
			return fileOf(key).delete();
		}
	}

	/** 清空这个缓存目录 */
	public void clear() {
		synchronized (this) {
			// listFiles returns null when the directory does not exist yet, which is the case
			// before the first write. Leftover .tmp files are removed along with the entries.
			File[] files = cacheDir.listFiles();
			if (files != null) {
				for (File f : files) {
					f.delete();
				}
			}
		}
	}

	// ------------------------------------------------------------ 文件

	private File fileOf(String key) {
		return new File(cacheDir, md5(key));
	}

	/** 先写临时文件再改名，读的一方看不到写了一半的内容 */
	private void write(String key, byte[] data) {
		synchronized (this) {
			// The directory is created lazily on the first write, so read and clear must cope with
			// it being absent.
			if (!cacheDir.exists() && !cacheDir.mkdirs()) {
				Log.e(TAG, "cannot create " + cacheDir);
				return;
			}
			File target = fileOf(key);
			// The temporary name is derived from the target name, so each key has its own temp
			// file. The lock keeps two writes to the same key from overlapping.
			File tmp = new File(cacheDir, target.getName() + ".tmp");
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(tmp);
				fos.write(data);
				fos.close();
				// Setting fos to null after a successful close keeps the finally block from
				// closing it a second time.
				fos = null;
				// If the first rename fails, the old target is deleted and the rename is tried
				// once more. If that also fails, the temp file is removed and the key ends up with
				// no entry.
				if (!tmp.renameTo(target)) {
					target.delete();
					if (!tmp.renameTo(target)) {
						Log.e(TAG, "cannot write " + target);
						tmp.delete();
					}
				}
			} catch (IOException e) {
				Log.e(TAG, "write " + key + ": " + e);
				tmp.delete();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	private byte[] read(String key) {
		synchronized (this) {
			File file = fileOf(key);
			if (!file.isFile()) {
				return null;
			}
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				// The file length is only a size hint for the buffer; the loop reads until end of
				// stream.
				ByteArrayOutputStream baos = new ByteArrayOutputStream((int) file.length());
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					baos.write(buf, 0, n);
				}
				return baos.toByteArray();
			} catch (IOException e) {
				Log.e(TAG, "read " + key + ": " + e);
				return null;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	/** key 可以是任意文字（如歌名），用它的 MD5 作文件名 */
	private static String md5(String key) {
		// A null key is treated like an empty key, so both address the same file.
		String k = key == null ? "" : key;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(k.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Each of the 16 digest bytes becomes two lowercase hex digits, giving a
				// 32-character file name.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Falls back to the decimal hashCode of the key as the file name.
			return String.valueOf(k.hashCode());
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(k.hashCode());
		}
	}
}
