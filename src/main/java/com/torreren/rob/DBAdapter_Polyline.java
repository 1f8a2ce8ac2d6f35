package com.torreren.rob;

import android.content.Context;

/** The encoded polylines of the last combined route's steps, in the "polyline" database. */
public class DBAdapter_Polyline extends DBAdapter_Texto {

	public DBAdapter_Polyline(Context context) {
		super(context, "polyline", "points");
	}
}
