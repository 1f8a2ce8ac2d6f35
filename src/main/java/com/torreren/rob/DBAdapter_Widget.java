package com.torreren.rob;

import android.content.ContentValues;
import android.content.Context;

/** The last metro route (row 1) that the route widget offers: origin, destination, time, stations, route. */
public class DBAdapter_Widget extends DBAdapter_Tabla {

	public DBAdapter_Widget(Context context) {
		super(context, "widget", "origen TEXT, destino TEXT, tiempos TEXT, estaciones TEXT, ruta TEXT");
	}

	private static ContentValues valores(String origen, String destino, String tiempos, String estaciones, String ruta) {
		ContentValues v = new ContentValues();
		v.put("origen", origen);
		v.put("destino", destino);
		v.put("tiempos", tiempos);
		v.put("estaciones", estaciones);
		v.put("ruta", ruta);
		return v;
	}

	public long insertTitle(String origen, String destino, String tiempos, String estaciones, String ruta) {
		return insertar(valores(origen, destino, tiempos, estaciones, ruta));
	}

	public boolean updateTitle(long rowId, String origen, String destino, String tiempos, String estaciones, String ruta) {
		return actualizar(rowId, valores(origen, destino, tiempos, estaciones, ruta));
	}
}
