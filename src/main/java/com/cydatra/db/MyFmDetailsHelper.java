/*
 * Opens the SQLite database named "fm_details" at version 1 and creates one table of the same name
 * on first creation. The table has an autoincrement _id key and text columns for duration,
 * file_url, title, details and createTime.
 */
package com.cydatra.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyFmDetailsHelper extends SQLiteOpenHelper {
	public MyFmDetailsHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public MyFmDetailsHelper(Context context) {
		super(context, "fm_details", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE fm_details(_id INTEGER PRIMARY KEY AUTOINCREMENT,duration TEXT,file_url TEXT,title TEXT,details TEXT,createTime TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
