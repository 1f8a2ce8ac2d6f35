package com.torreren.rob;

import android.content.ContentValues;
import android.content.Context;

/** The line LineMap shows (row 1), which its map tab reads back. Columns: _id, line code, colour. */
public class DBAdapter_Parse extends DBAdapterFila {

	public DBAdapter_Parse(Context context) {
		super(context, "parse.db", "parse", "linea TEXT, color TEXT");
	}

	private static ContentValues valores(String linea, String color) {
		ContentValues v = new ContentValues();
		v.put("linea", linea);
		v.put("color", color);
		return v;
	}

	public long insertTitle(String linea, String color) {
		return insert(valores(linea, color));
	}

	public boolean updateTitle(long rowId, String linea, String color) {
		return update(rowId, valores(linea, color));
	}
}
