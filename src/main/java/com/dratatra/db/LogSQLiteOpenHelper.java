/*
 * Creates one log table with an autoincrement id and a text column. It hands out a single writable
 * database, which is opened when the helper is built and reopened if it has been closed.
 */
package com.dratatra.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dratatra.common.Constants;

public class LogSQLiteOpenHelper extends SQLiteOpenHelper {
	public static final String TABLE_NAME = "log";
	private SQLiteDatabase sqLiteDatabase;

	public LogSQLiteOpenHelper(Context context) {
		super(context, Constants.DATABASE_NAME, null, Constants.DATABASE_VERSION);
		sqLiteDatabase = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(
			"create table "+TABLE_NAME+" ("
				+"id integer primary key autoincrement,"
				+"log text"
			+");"
		);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, so stored logs are discarded rather than migrated.
		db.execSQL("drop table if exists "+TABLE_NAME);
		onCreate(db);
	}

	public SQLiteDatabase getSQLiteDatabase() {
		if (!sqLiteDatabase.isOpen()) {
			sqLiteDatabase = getWritableDatabase();
		}
		return sqLiteDatabase;
	}

}
