package com.torreren.rob;

import android.content.Context;

/** The last combined route (row 1) that the route widget offers: origin, destination, times, distance, route. */
public class DBAdapter_Widget_Total extends DBAdapter_Texto {

	public DBAdapter_Widget_Total(Context context) {
		super(context, "widget_total", "origen", "destino", "tiempos", "distancia", "ruta");
	}
}
