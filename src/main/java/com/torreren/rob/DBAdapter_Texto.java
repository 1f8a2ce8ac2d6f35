package com.torreren.rob;

import android.content.ContentValues;
import android.content.Context;

/**
 * A DBAdapter_Tabla whose columns after _id are all text, written in the order they are named, in a
 * database file named as its table (RutaconjuntaForm deletes the "polyline" one by that name).
 */
public class DBAdapter_Texto extends DBAdapter_Tabla {

	private final String[] columnas;

	protected DBAdapter_Texto(Context context, String tabla, String... columnas) {
		super(context, tabla, tabla, String.join(" TEXT, ", columnas) + " TEXT");
		this.columnas = columnas;
	}

	private ContentValues valores(String[] textos) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < columnas.length; i++) v.put(columnas[i], textos[i]);
		return v;
	}

	public long insertTitle(String... textos) {
		return insertar(valores(textos));
	}

	public boolean updateTitle(long rowId, String... textos) {
		return actualizar(rowId, valores(textos));
	}
}
