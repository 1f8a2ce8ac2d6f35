/*
 * Keeps typed names in a single-table SQLite database. openDB must run before insertCountry or
 * getAllCountries, since both use the database it opens, and closeDB closes it again. Subclasses
 * pass their own file name to the protected constructor to get a separate history with the same
 * table.
 */
package com.torreren.rob;

import java.util.ArrayList;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The history of typed addresses (and card numbers) that the text boxes suggest, in usingsqlite.db. */
public class SQLiteCountryAssistant extends SQLiteOpenHelper {

	private static final String TABLE = "countries";

	private SQLiteDatabase db;

	public SQLiteCountryAssistant(Context context) {
		this(context, "usingsqlite.db");
	}

	protected SQLiteCountryAssistant(Context context, String databaseName) {
		super(context, databaseName, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id autoincrements, so ordering by it gives insertion order; the same name can be stored
		// more than once.
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void openDB() {
		db = getWritableDatabase();
	}

	public void closeDB() {
		close();
	}

	public long insertCountry(String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		// Returns the new row's id, or -1 when SQLite rejects the insert.
		return db.insert(TABLE, null, values);
	}

	/** The names in the order they were typed. */
	public String[] getAllCountries() {
		ArrayList<String> names = new ArrayList<String>();
		Cursor c = db.query(TABLE, new String[] {"name"}, null, null, null, null, "_id");
		while (c.moveToNext()) names.add(c.getString(0));
		c.close();
		// An empty table gives an empty array, never null.
		return names.toArray(new String[0]);
	}
}
