package com.torreren.rob;

import android.content.Context;

/** The EMT routes (assets/routes.csv): id, route code (the prefix of its shapes), line label, name. */
public class DBAdapter_Routes extends DBAdapter_Asset {

	private DBAdapter_Routes(Context context) {
		super(context, "routes", "routes", "id INTEGER PRIMARY KEY, route_id TEXT, route_short_name TEXT, route_long_name TEXT");
	}

	public static DBAdapter_Routes getDBAdapterInstance(Context context) {
		return new DBAdapter_Routes(context.getApplicationContext());
	}
}
