package com.torreren.rob;

import android.content.ContentValues;
import android.content.Context;

/** Favourite bus stops of one kind: name and stop number (as text, no leading zero). */
public abstract class DBAdapter_Fav_Parada extends DBAdapter_Tabla {

	protected DBAdapter_Fav_Parada(Context context, String tabla) {
		super(context, tabla, "nombre TEXT, parada TEXT");
	}

	public long insertTitle(String nombre, String parada) {
		ContentValues v = new ContentValues();
		v.put("nombre", nombre);
		v.put("parada", parada);
		return insertar(v);
	}
}
