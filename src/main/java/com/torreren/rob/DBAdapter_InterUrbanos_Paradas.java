/*
 * Stores an integer and a stop text per row in its own table; the protected constructor lets the
 * urban and EMT subclasses reuse the same columns in separate tables and files.
 */
package com.torreren.rob;

import android.content.ContentValues;
import android.content.Context;

/** The last interurban stop number typed (row 1). Columns: _id, a number (0), the stop. */
public class DBAdapter_InterUrbanos_Paradas extends DBAdapter_Tabla {

	public DBAdapter_InterUrbanos_Paradas(Context context) {
		this(context, "interurbanos_paradas");
	}

	protected DBAdapter_InterUrbanos_Paradas(Context context, String tabla) {
		super(context, tabla, "numero INTEGER, parada TEXT");
	}

	private static ContentValues valores(int numero, String parada) {
		ContentValues v = new ContentValues();
		v.put("numero", numero);
		v.put("parada", parada);
		return v;
	}

	public long insertTitle(int numero, String parada) {
		return insertar(valores(numero, parada));
	}

	/**
	 * True only when a row with that _id was changed.
	 */
	public boolean updateTitle(long rowId, int numero, String parada) {
		return actualizar(rowId, valores(numero, parada));
	}
}
