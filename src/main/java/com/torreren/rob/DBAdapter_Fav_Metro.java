/*
 * Adds metro favourite rows to fav_metro.db; only inserting is defined here, while reading and
 * deleting come from the shared table adapter.
 */
package com.torreren.rob;

import android.content.ContentValues;
import android.content.Context;

/** Metro favourites: name, origin and destination station names, route type ("rapida"/"transbordos"), day type. */
public class DBAdapter_Fav_Metro extends DBAdapter_Tabla {

	public DBAdapter_Fav_Metro(Context context) {
		super(context, "fav_metro", "nombre TEXT, origen TEXT, destino TEXT, tipo_viaje TEXT, tipo_dia TEXT, int_tipo_dia INTEGER");
	}

	/**
	 * The day type is stored twice, as text and as a number; the result is the new _id, or -1 when
	 * the insert fails.
	 */
	public long insertTitle(String nombre, String origen, String destino, String tipo_viaje, String tipo_dia, long int_tipo_dia) {
		ContentValues v = new ContentValues();
		v.put("nombre", nombre);
		v.put("origen", origen);
		v.put("destino", destino);
		v.put("tipo_viaje", tipo_viaje);
		v.put("tipo_dia", tipo_dia);
		v.put("int_tipo_dia", int_tipo_dia);
		return insertar(v);
	}
}
