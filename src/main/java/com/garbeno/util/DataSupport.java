/*
 * Owns one SQLite table through SQLiteOpenHelper: onCreate builds it the first time the database
 * file is created, and each insertNow call appends one row stamped with the current time.
 */
package com.garbeno.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 流量记录表（数据库 traffic.db，表 traffic）：每次记录一个读数、读数类别、名称、状态与记录时间
 */
public class DataSupport extends SQLiteOpenHelper {
	private static final String DB_NAME = "traffic.db";
	private static final int DB_VERSION = 1;
	public static final String TABLE = "traffic";

	public DataSupport(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// time holds milliseconds since 1970, and _id grows with each insert.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, value INTEGER, type TEXT, name TEXT,"
				+ " state TEXT, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 记一条当前时刻的读数
	 *
	 * @param value 读数
	 * @param type  类别，如 rx、tx
	 * @param name  名称
	 * @param state 状态，如 n（正常）、d（关机）
	 */
	public synchronized void insertNow(long value, String type, String name, String state) {
		ContentValues values = new ContentValues();
		values.put("value", value);
		values.put("type", type);
		values.put("name", name);
		values.put("state", state);
		values.put("time", System.currentTimeMillis());
		// getWritableDatabase opens the database and creates it on first use; synchronized lets
		// only one insert through this object run at a time.
		getWritableDatabase().insert(TABLE, null, values);
	}
}
