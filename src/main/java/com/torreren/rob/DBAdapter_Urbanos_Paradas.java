package com.torreren.rob;

import android.content.Context;

/** The last urban stop number typed (row 1), in a table of its own. */
public class DBAdapter_Urbanos_Paradas extends DBAdapter_InterUrbanos_Paradas {

	public DBAdapter_Urbanos_Paradas(Context context) {
		super(context, "urbanos_paradas");
	}
}
