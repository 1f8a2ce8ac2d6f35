package com.torreren.rob;

import android.content.ContentValues;
import android.content.Context;

/**
 * The last transport card checked (row 1): the prefix spinner position and the 10-digit number.
 * Columns: _id, prefix position, number.
 */
public class DBAdapter_ID_TTP extends DBAdapter_Tabla {

	public DBAdapter_ID_TTP(Context context) {
		super(context, "id_ttp", "codigotres INTEGER, codigodiez TEXT");
	}

	private static ContentValues valores(int codigotres, String codigodiez) {
		ContentValues v = new ContentValues();
		v.put("codigotres", codigotres);
		v.put("codigodiez", codigodiez);
		return v;
	}

	public long insertTitle(int codigotres, String codigodiez) {
		return insertar(valores(codigotres, codigodiez));
	}

	public boolean updateTitle(long rowId, int codigotres, String codigodiez) {
		return actualizar(rowId, valores(codigotres, codigodiez));
	}
}
