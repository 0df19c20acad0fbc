/*
 * Persists a queue of pending posts in SQLite, each row a target URL and its data as text. Callers
 * add items and read the whole queue ordered by id, which keeps insertion order. Each item is
 * deleted by id once handled, and a schema version change drops the queue.
 */
package com.norradex.karcli.cliente.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Cola de posts pendientes, en el orden en que se agregaron.
 */
public class PostDbHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "post.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "post";

	public PostDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT keeps ids rising even after deletes, so the id ordering in getAll stays
		// first in, first out.
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, data TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	public void addItem(PostItem item) {
		ContentValues values = new ContentValues();
		values.put("url", item.getUrl());
		values.put("data", item.getDataString());
		getWritableDatabase().insert(TABLE, null, values);
	}

	public List<PostItem> getAll() {
		List<PostItem> list = new ArrayList<>();
		// Reading does not remove rows: an item stays until delete is called with its id, so a
		// caller that stops midway sees the rest again on the next read.
		Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "id");
		while (cursor.moveToNext()) {
			PostItem item = new PostItem();
			item.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
			item.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
			item.setDataString(cursor.getString(cursor.getColumnIndexOrThrow("data")));
			list.add(item);
		}
		cursor.close();
		return list;
	}

	public void delete(long id) {
		getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
	}
}
