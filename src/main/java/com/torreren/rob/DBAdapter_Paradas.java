package com.torreren.rob;

import java.util.ArrayList;

import android.content.Context;
import android.database.Cursor;

/** The EMT stops database ("paradas"). Columns: id, code, name, lat, lon, lineas. */
public class DBAdapter_Paradas extends DBAdapter_Estaciones {

	private DBAdapter_Paradas(Context context) {
		super(context, "paradas", "paradas", "id INTEGER PRIMARY KEY, code TEXT, name TEXT, lat REAL, lon REAL, lineas TEXT");
	}

	public static DBAdapter_Paradas getDBAdapterInstance(Context context) {
		return new DBAdapter_Paradas(context.getApplicationContext());
	}

	/** The stop names, in id order. */
	public ArrayList<String> getAllStops() {
		return columna("name");
	}

	/** The stop codes, in the order of getAllStops. */
	public ArrayList<String> getAllCodes() {
		return columna("code");
	}

	/** The stops as the stop search lists them, in the order of getAllStops. */
	public ArrayList<String> getAllBusStops() {
		return getAllStops();
	}

	private ArrayList<String> columna(String nombre) {
		ArrayList<String> valores = new ArrayList<String>();
		Cursor c = db.query("paradas", new String[] {nombre}, null, null, null, null, "id");
		while (c.moveToNext()) valores.add(c.getString(0));
		c.close();
		return valores;
	}
}
