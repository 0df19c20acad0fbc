/*
 * Keeps the local log in an SQLite database with one table, each row a LogItem with its time
 * stored as epoch milliseconds. Rows are added one at a time, read back all at once in insertion
 * order, and removed by id or by age.
 */
package com.norradex.karcli.cliente.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Log local: un registro por linea en la tabla "log", con la fecha en milisegundos.
 */
public class LogDbHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "log.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "log";

	public LogDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// With AUTOINCREMENT, ids of deleted rows are never reused, so ordering by id keeps
		// insertion order even after deletes.
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, datetime INTEGER,"
				+ " type TEXT, source TEXT, function TEXT, message TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, so existing log rows are discarded instead of
		// migrated.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	public void addItem(LogItem item) {
		ContentValues values = new ContentValues();
		// Storing milliseconds lets deleteOld compare against a single numeric bound.
		values.put("datetime", item.getDatetime().getTime());
		values.put("type", item.getType());
		values.put("source", item.getSource());
		values.put("function", item.getFunction());
		values.put("message", item.getMessage());
		getWritableDatabase().insert(TABLE, null, values);
	}

	public List<LogItem> getAll() {
		List<LogItem> list = new ArrayList<>();
		// Ordered by id, the list comes back oldest insert first; an empty table gives an empty
		// list.
		Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "id");
		while (cursor.moveToNext()) {
			LogItem item = new LogItem();
			item.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
			item.setDatetime(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("datetime"))));
			item.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
			item.setSource(cursor.getString(cursor.getColumnIndexOrThrow("source")));
			item.setFunction(cursor.getString(cursor.getColumnIndexOrThrow("function")));
			item.setMessage(cursor.getString(cursor.getColumnIndexOrThrow("message")));
			list.add(item);
		}
		cursor.close();
		return list;
	}

	public void delete(long id) {
		getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
	}

	/**
	 * Borra los registros con mas de days dias de antiguedad.
	 */
	public void deleteOld(int days) {
		// For days = 7 the limit is now minus 604,800,000 ms, and rows strictly older than that
		// are removed; days = 0 removes everything stamped before this moment.
		long limit = new Date().getTime() - TimeUnit.DAYS.toMillis(days);
		getWritableDatabase().delete(TABLE, "datetime < ?", new String[]{String.valueOf(limit)});
	}
}
