package com.torreren.rob;

import android.content.Context;

/** The EMT form's last stop spinner position and stop field text (row 1), in a table of its own. */
public class DBAdapter_EMT_Paradas extends DBAdapter_InterUrbanos_Paradas {

	public DBAdapter_EMT_Paradas(Context context) {
		super(context, "emt_paradas");
	}
}
