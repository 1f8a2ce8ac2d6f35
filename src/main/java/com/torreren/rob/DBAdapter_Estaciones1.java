package com.torreren.rob;

import android.content.Context;

/** The second copy of the stations database ("estaciones1"), read by the nearby and alert maps. */
public class DBAdapter_Estaciones1 extends DBAdapter_Estaciones {

	private DBAdapter_Estaciones1(Context context) {
		super(context, "estaciones1", "estaciones", COLUMNAS_ESTACIONES);
	}

	public static DBAdapter_Estaciones1 getDBAdapterInstance(Context context) {
		return new DBAdapter_Estaciones1(context.getApplicationContext());
	}
}
