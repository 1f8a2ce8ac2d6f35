package com.torreren.rob;

import android.content.Context;

/** The EMT form's last line spinner position (row 1), in a table of its own. */
public class DBAdapter_EMT_Lineas extends DBAdapter_Blasa_Lineas {

	public DBAdapter_EMT_Lineas(Context context) {
		super(context, "emt_lineas");
	}
}
