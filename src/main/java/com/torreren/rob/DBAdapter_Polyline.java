package com.torreren.rob;

import android.content.ContentValues;
import android.content.Context;

/** The encoded polylines of the route being shown, one per leg: column 1 is the encoded points. */
public class DBAdapter_Polyline extends DBAdapter_Tabla {

	public DBAdapter_Polyline(Context context) {
		super(context, "polyline", "puntos TEXT");
	}

	public long insertTitle(String puntos) {
		ContentValues v = new ContentValues();
		v.put("puntos", puntos);
		return insertar(v);
	}
}
