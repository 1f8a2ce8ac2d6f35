package com.torreren.rob;

import android.content.Context;

/** The line LineMap shows (row 1), which its map tab reads back. Columns: _id, line code, colour. */
public class DBAdapter_Parse extends DBAdapter_Texto {

	public DBAdapter_Parse(Context context) {
		super(context, "parse", "linea", "color");
	}
}
