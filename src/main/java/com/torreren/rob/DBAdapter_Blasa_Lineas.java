/*
 * Stores one integer column, the line spinner position, in a table and database file named after
 * the table.
 */
package com.torreren.rob;

import android.content.ContentValues;
import android.content.Context;

/** The interurban form's last line spinner position (row 1). */
public class DBAdapter_Blasa_Lineas extends DBAdapter_Tabla {

	public DBAdapter_Blasa_Lineas(Context context) {
		this(context, "blasa_lineas");
	}

	/**
	 * Lets a subclass reuse the column under its own table name, and so in its own database file.
	 */
	protected DBAdapter_Blasa_Lineas(Context context, String tabla) {
		super(context, tabla, "linea INTEGER");
	}

	private static ContentValues valores(int linea) {
		ContentValues v = new ContentValues();
		v.put("linea", linea);
		return v;
	}

	public long insertTitle(int linea) {
		return insertar(valores(linea));
	}

	public boolean updateTitle(long rowId, int linea) {
		return actualizar(rowId, valores(linea));
	}
}
