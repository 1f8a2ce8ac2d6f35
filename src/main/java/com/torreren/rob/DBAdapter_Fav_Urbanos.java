/*
 * Stop favourites stored in table fav_urbanos and its own file fav_urbanos.db.
 */
package com.torreren.rob;

import android.content.Context;

/** Favourite urban bus stops. */
public class DBAdapter_Fav_Urbanos extends DBAdapter_Fav_Parada {

	public DBAdapter_Fav_Urbanos(Context context) {
		super(context, "fav_urbanos");
	}
}
