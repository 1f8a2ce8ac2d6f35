package com.torreren.rob;

import android.content.ContentValues;
import android.content.Context;

/** Whether the interurban form has seeded its default favourites (row 1: "n" or "s"). */
public class DBAdapter_Default_Stops extends DBAdapter_Tabla {

	public DBAdapter_Default_Stops(Context context) {
		super(context, "default_stops", "estado TEXT");
	}

	private static ContentValues valores(String estado) {
		ContentValues v = new ContentValues();
		v.put("estado", estado);
		return v;
	}

	public long insertTitle(String estado) {
		return insertar(valores(estado));
	}

	public boolean updateTitle(long rowId, String estado) {
		return actualizar(rowId, valores(estado));
	}
}
