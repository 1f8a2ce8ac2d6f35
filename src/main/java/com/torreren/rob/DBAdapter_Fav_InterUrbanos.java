/*
 * Stop favourites stored in table fav_interurbanos and its own file fav_interurbanos.db.
 */
package com.torreren.rob;

import android.content.Context;

/** Favourite interurban bus stops. */
public class DBAdapter_Fav_InterUrbanos extends DBAdapter_Fav_Parada {

	public DBAdapter_Fav_InterUrbanos(Context context) {
		super(context, "fav_interurbanos");
	}
}
