package com.torreren.rob;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A database of one table of text columns after _id, read and written in the classic
 * open/close/insertTitle/getTitle/getAllTitles/updateTitle/deleteTitle way.
 */
public class DBAdapter_Texto {

	private static final String DATABASE_TABLE = "titles";

	private final String[] columnas;
	private final DatabaseHelper helper;
	SQLiteDatabase db;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		private final String[] columnas;

		DatabaseHelper(Context context, String nombre, String[] columnas) {
			super(context, nombre, null, 1);
			this.columnas = columnas;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + DATABASE_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ String.join(" TEXT, ", columnas) + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	protected DBAdapter_Texto(Context context, String nombre, String... columnas) {
		this.columnas = columnas;
		helper = new DatabaseHelper(context, nombre, columnas);
	}

	public DBAdapter_Texto open() {
		db = helper.getWritableDatabase();
		return this;
	}

	public void close() {
		helper.close();
	}

	private ContentValues valores(String[] textos) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < columnas.length; i++) v.put(columnas[i], textos[i]);
		return v;
	}

	public long insertTitle(String... textos) {
		return db.insert(DATABASE_TABLE, null, valores(textos));
	}

	public boolean updateTitle(long rowId, String... textos) {
		return db.update(DATABASE_TABLE, valores(textos), "_id = ?", new String[] {String.valueOf(rowId)}) > 0;
	}

	public boolean deleteTitle(long rowId) {
		return db.delete(DATABASE_TABLE, "_id = ?", new String[] {String.valueOf(rowId)}) > 0;
	}

	/** All rows in insertion order: _id, then the text columns. */
	public Cursor getAllTitles() {
		return db.query(DATABASE_TABLE, null, null, null, null, null, "_id");
	}

	/** The row, with the cursor already on it. */
	public Cursor getTitle(long rowId) {
		Cursor c = db.query(DATABASE_TABLE, null, "_id = ?", new String[] {String.valueOf(rowId)}, null, null, null);
		c.moveToFirst();
		return c;
	}
}
