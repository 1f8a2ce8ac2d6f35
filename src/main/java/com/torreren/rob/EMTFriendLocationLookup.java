/*
 * Reads every row of the stops database into a map from a two-line label of stop code and address
 * to a Location holding that row's latitude and longitude; a repeated label overwrites the earlier
 * entry.
 */
package com.torreren.rob;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

public class EMTFriendLocationLookup {

	/**
	 * Static values overwritten for each row, so after a call they hold the last row read.
	 */
	static String codigodb;
	static String nombredb;
	static long ident;
	static float lon_def;
	static float lat_def;

	public static HashMap<String, Location> GetFriendLocations(Context context) {

		HashMap<String, Location> locations = new HashMap<String, Location>();

		final DBAdapter_Paradas db = DBAdapter_Paradas.getDBAdapterInstance(context);
		try {
			// An IOException here is only logged, and the database is opened anyway.
			db.createDataBase();
		} catch (IOException ioe) {
			Log.i("*** select ", ioe.getMessage());
		}

		db.openDataBase();
		Cursor c = db.getAllTitles();

		if (c.moveToFirst()) {

			do {

				ident = c.getLong(0);
				codigodb = c.getString(1);
				lon_def = c.getFloat(4);
				lat_def = c.getFloat(3);
				nombredb = c.getString(2);

				Location sitegeo = new Location("reverseGeocoded");
				sitegeo.setLatitude(lat_def);
				sitegeo.setLongitude(lon_def);

				locations.put(context.getString(R.string.nombre_parada) +" "+ codigodb+ "." + "\n" +context.getString(R.string.direccion_parada) + " " + nombredb + "." + "\n" , sitegeo);

			}while(c.moveToNext());

		}

		c.close();
		db.close();

		return locations;
	}   
}
