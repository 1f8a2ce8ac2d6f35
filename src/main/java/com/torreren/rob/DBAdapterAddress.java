package com.torreren.rob;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The address row that the map screens share (row 1): the searched or tapped place and the link of
 * the station whose info window was opened. Columns: _id, label, lat, lon, name, link.
 */
public class DBAdapterAddress {

	private static final String DATABASE_NAME = "address.db";
	private static final String DATABASE_TABLE = "address";

	private final DatabaseHelper helper;
	private SQLiteDatabase db;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + DATABASE_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " label TEXT, lat REAL, lon REAL, name TEXT, link TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public DBAdapterAddress(Context context) {
		helper = new DatabaseHelper(context);
	}

	public DBAdapterAddress open() {
		db = helper.getWritableDatabase();
		return this;
	}

	public void close() {
		helper.close();
	}

	private static ContentValues valores(String label, double lat, double lon, String name, String link) {
		ContentValues v = new ContentValues();
		v.put("label", label);
		v.put("lat", lat);
		v.put("lon", lon);
		v.put("name", name);
		v.put("link", link);
		return v;
	}

	public long insertTitle(String label, double lat, double lon, String name, String link) {
		return db.insert(DATABASE_TABLE, null, valores(label, lat, lon, name, link));
	}

	public boolean updateTitle(long rowId, String label, double lat, double lon, String name, String link) {
		return db.update(DATABASE_TABLE, valores(label, lat, lon, name, link), "_id = ?",
				new String[] {String.valueOf(rowId)}) > 0;
	}

	/** The row, with the cursor already on it. */
	public Cursor getTitle(long rowId) {
		Cursor c = db.query(DATABASE_TABLE, null, "_id = ?", new String[] {String.valueOf(rowId)}, null, null, null);
		c.moveToFirst();
		return c;
	}
}
