/*
 * Stores two positions per row, origin and destination, each written as a long into an INTEGER
 * column; updateTitle rewrites both values of a row at once.
 */
package com.torreren.rob;

import android.content.ContentValues;
import android.content.Context;

/** The metro form's last origin and destination spinner positions (row 1). */
public class DBAdapter_Estacion_Elegida extends DBAdapter_Tabla {

	public DBAdapter_Estacion_Elegida(Context context) {
		super(context, "estacion_elegida", "inicio INTEGER, fin INTEGER");
	}

	private static ContentValues valores(long inicio, long fin) {
		ContentValues v = new ContentValues();
		v.put("inicio", inicio);
		v.put("fin", fin);
		return v;
	}

	public long insertTitle(long inicio, long fin) {
		return insertar(valores(inicio, fin));
	}

	/**
	 * False when no row has that _id, since nothing is updated.
	 */
	public boolean updateTitle(long rowId, long inicio, long fin) {
		return actualizar(rowId, valores(inicio, fin));
	}
}
