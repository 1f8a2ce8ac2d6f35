package com.torreren.rob;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.Cursor;

/** The favourite combined routes: name, origin and destination. */
public class DBAdapter_Fav_Total extends DBAdapter_Texto {

	public DBAdapter_Fav_Total(Context context) {
		super(context, "fav_total", "nombre", "origen", "destino");
	}

	/** The favourites' names, in the order they were saved. */
	public List<String> getAllFavs() {
		List<String> favs = new ArrayList<String>();
		open();
		Cursor c = getAllTitles();
		while (c.moveToNext()) favs.add(c.getString(1));
		c.close();
		close();
		return favs;
	}
}
