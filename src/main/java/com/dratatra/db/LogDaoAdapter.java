/*
 * Keeps text log entries in a local SQLite table and reads them back in id order, a page at a
 * time. save and delete each wrap one statement in a transaction on the helper's shared writable
 * database. list reads through the readable database and returns each row as a map.
 */
package com.dratatra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dratatra.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogDaoAdapter {
	private LogSQLiteOpenHelper logSQLiteOpenHelper;

	public LogDaoAdapter(Context context) {
		super();
		logSQLiteOpenHelper = new LogSQLiteOpenHelper(context);
	}
	
	/** 保存 */
	public void save(String log) {
		// Text that StringUtil.isEmpty judges empty is dropped without touching the database.
		if (!StringUtil.isEmpty(log)) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("log", log);
			logSQLiteOpenHelper.getSQLiteDatabase().beginTransaction();
			try {
				logSQLiteOpenHelper.getSQLiteDatabase().insert(LogSQLiteOpenHelper.TABLE_NAME, null, contentValues);
				logSQLiteOpenHelper.getSQLiteDatabase().setTransactionSuccessful();
			} finally {
				logSQLiteOpenHelper.getSQLiteDatabase().endTransaction();
			}
		}
	}
	
	/** 删除 */
	public void delete(int fromId, int toId) {
		logSQLiteOpenHelper.getSQLiteDatabase().beginTransaction();
		try {
			// Both bounds are inclusive, so fromId 5 and toId 7 remove ids 5, 6 and 7; a fromId
			// above toId removes nothing.
			logSQLiteOpenHelper.getSQLiteDatabase().delete(LogSQLiteOpenHelper.TABLE_NAME, "id>=? AND id<=?", new String[] {fromId + "", toId + ""});
			logSQLiteOpenHelper.getSQLiteDatabase().setTransactionSuccessful();
		} finally {
			logSQLiteOpenHelper.getSQLiteDatabase().endTransaction();
		}
	}
	
	/** 列表 */
	public List<Map<String, String>> list(int offset, int pageSize) {
		SQLiteDatabase db = logSQLiteOpenHelper.getReadableDatabase();
		// SQLite reads limit a,b as offset then count, so offset 20 with pageSize 10 returns the
		// 21st to 30th rows by id.
		Cursor cursor = db.rawQuery("select * from log order by id asc limit ?,?", new String[] {offset + "", pageSize + ""});
		List<Map<String, String>> logs = new ArrayList<Map<String, String>>();
		while (cursor.moveToNext()) {
			Map<String, String> log = new HashMap<String, String>();
			// The id is stored as its decimal string so that every map value is a String.
			log.put("id", cursor.getInt(cursor.getColumnIndex("id")) + "");
			log.put("log", cursor.getString(cursor.getColumnIndex("log")));
			logs.add(log);
		}
		cursor.close();
		return logs;
	}
}
