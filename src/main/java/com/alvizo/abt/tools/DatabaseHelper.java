/*
 * Opens the named SQLite file at schema version 1 and, when it is first created, seeds the user
 * table.
 */
package com.alvizo.abt.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库，表 user(id, phone) 保存上次登录的手机号（第 1 行）。
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final int VERSION = 1;

	public DatabaseHelper(Context context, String name) {
		super(context, name, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table user(id integer primary key, phone varchar(20))");
		// Seeds row 1 with an empty phone, so callers can update that row instead of inserting
		// one.
		db.execSQL("insert into user(id, phone) values(?, ?)", new Object[] { 1, "" });
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
