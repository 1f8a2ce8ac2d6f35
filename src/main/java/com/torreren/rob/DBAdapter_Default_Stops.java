package com.torreren.rob;

import android.content.Context;

/** Whether the interurban form has seeded its default favourites (row 1: "n" or "s"). */
public class DBAdapter_Default_Stops extends DBAdapter_Texto {

	public DBAdapter_Default_Stops(Context context) {
		super(context, "default_stops", "estado");
	}
}
