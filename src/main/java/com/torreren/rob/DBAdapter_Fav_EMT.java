/*
 * Stop favourites stored in table fav_emt, file fav_emt.db.
 */
package com.torreren.rob;

import android.content.Context;

/** Favourite EMT stops. */
public class DBAdapter_Fav_EMT extends DBAdapter_Fav_Parada {

	public DBAdapter_Fav_EMT(Context context) {
		super(context, "fav_emt");
	}
}
