package com.torreren.rob;

import android.content.Context;

/** The last metro route (row 1) that the route widget offers: origin, destination, time, stations, route. */
public class DBAdapter_Widget extends DBAdapter_Texto {

	public DBAdapter_Widget(Context context) {
		super(context, "widget", "origen", "destino", "tiempos", "estaciones", "ruta");
	}
}
