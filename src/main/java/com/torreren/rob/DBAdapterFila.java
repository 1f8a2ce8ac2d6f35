package com.torreren.rob;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The single-row stores the screens keep their last choice in: one table with _id, read back on row 1. */
abstract class DBAdapterFila {

	private final String table;
	private final SQLiteOpenHelper helper;
	private SQLiteDatabase db;

	DBAdapterFila(Context context, String databaseName, final String table, final String columns) {
		this.table = table;
		helper = new SQLiteOpenHelper(context, databaseName, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + columns + ")");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	long insert(ContentValues values) {
		return db.insert(table, null, values);
	}

	boolean update(long rowId, ContentValues values) {
		return db.update(table, values, "_id = ?", new String[] {String.valueOf(rowId)}) > 0;
	}

	/** The row, with the cursor already on it. */
	public Cursor getTitle(long rowId) {
		Cursor c = db.query(table, null, "_id = ?", new String[] {String.valueOf(rowId)}, null, null, null);
		c.moveToFirst();
		return c;
	}
}
