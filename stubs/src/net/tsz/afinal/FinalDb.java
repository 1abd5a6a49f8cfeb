/*
 * Stand-in for FinalDb of the afinal library (net.tsz.afinal). A small stand-in written from the
 * app's callers: the app only calls FinalDb.create(Context, String) (AppApplication) and never
 * queries through it, so this opens (or makes) the named SQLite database and keeps it open.
 */
package net.tsz.afinal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class FinalDb {

	/** 每个数据库名只打开一次 */
	private static final Map<String, FinalDb> instances = new HashMap<String, FinalDb>();

	private final SQLiteDatabase db;

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * 打开（不存在则新建）context 标准数据库目录下名为 dbName 的 SQLite 数据库，
	 * 即 context.getDatabasePath(dbName)。同一个库名返回同一个对象。
	 */
	public static synchronized FinalDb create(Context context, String dbName) {
		FinalDb finalDb = instances.get(dbName);
		if (finalDb == null || !finalDb.db.isOpen()) {
			// Opens the file directly, with no schema version or upgrade step, whereas afinal's
			// FinalDb opens it through an SQLiteOpenHelper.
			SQLiteDatabase database = context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
			finalDb = new FinalDb(database);
			instances.put(dbName, finalDb);
		}
		return finalDb;
	}
}
