package com.torreren.rob;

import android.content.Context;

/** The favourite combined routes: name, origin and destination. */
public class DBAdapter_Fav_Total extends DBAdapter_Texto {

	public DBAdapter_Fav_Total(Context context) {
		super(context, "fav_total", "nombre", "origen", "destino");
	}
}
