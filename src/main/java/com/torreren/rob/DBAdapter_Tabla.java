package com.torreren.rob;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The classic adapter over one table in a database file of its own (by default table name + ".db"): column 0 is
 * _id, column 1 the name a list shows. Subclasses give the other columns and their insertTitle.
 */
public abstract class DBAdapter_Tabla {

	private final DatabaseHelper helper;
	private final String tabla;
	private SQLiteDatabase db;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		private final String crear;

		DatabaseHelper(Context context, String fichero, String tabla, String columnas) {
			super(context, fichero, null, 1);
			crear = "CREATE TABLE " + tabla + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + columnas + ")";
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(crear);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	protected DBAdapter_Tabla(Context context, String tabla, String columnas) {
		this(context, tabla + ".db", tabla, columnas);
	}

	protected DBAdapter_Tabla(Context context, String fichero, String tabla, String columnas) {
		this.tabla = tabla;
		helper = new DatabaseHelper(context, fichero, tabla, columnas);
	}

	public DBAdapter_Tabla open() {
		db = helper.getWritableDatabase();
		return this;
	}

	/** Callers close inside their cursor loops and close again after: a cursor already filled stays readable. */
	public void close() {
		helper.close();
	}

	protected long insertar(ContentValues valores) {
		return db.insert(tabla, null, valores);
	}

	protected boolean actualizar(long rowId, ContentValues valores) {
		return db.update(tabla, valores, "_id = ?", new String[] {String.valueOf(rowId)}) > 0;
	}

	/** The row, with the cursor already on it. */
	public Cursor getTitle(long rowId) {
		Cursor c = db.query(tabla, null, "_id = ?", new String[] {String.valueOf(rowId)}, null, null, null);
		c.moveToFirst();
		return c;
	}

	public Cursor getAllTitles() {
		return db.query(tabla, null, null, null, null, null, "_id");
	}

	public boolean deleteTitle(long rowId) {
		return db.delete(tabla, "_id = ?", new String[] {String.valueOf(rowId)}) > 0;
	}

	/** The names (column 1) in row order; it opens and closes the database itself. */
	public List<String> getAllFavs() {
		List<String> nombres = new ArrayList<String>();
		Cursor c = helper.getReadableDatabase().query(tabla, null, null, null, null, null, "_id");
		while (c.moveToNext())
			nombres.add(c.getString(1));
		c.close();
		helper.close();
		return nombres;
	}
}
