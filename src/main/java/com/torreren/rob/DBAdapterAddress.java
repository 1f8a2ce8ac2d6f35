package com.torreren.rob;

import android.content.ContentValues;
import android.content.Context;

/**
 * The address row that the map screens share (row 1): the searched or tapped place and the link of
 * the station whose info window was opened. Columns: _id, label, lat, lon, name, link.
 */
public class DBAdapterAddress extends DBAdapter_Tabla {

	public DBAdapterAddress(Context context) {
		super(context, "address", "label TEXT, lat REAL, lon REAL, name TEXT, link TEXT");
	}

	private static ContentValues valores(String label, double lat, double lon, String name, String link) {
		ContentValues v = new ContentValues();
		v.put("label", label);
		v.put("lat", lat);
		v.put("lon", lon);
		v.put("name", name);
		v.put("link", link);
		return v;
	}

	public long insertTitle(String label, double lat, double lon, String name, String link) {
		return insertar(valores(label, lat, lon, name, link));
	}

	public boolean updateTitle(long rowId, String label, double lat, double lon, String name, String link) {
		return actualizar(rowId, valores(label, lat, lon, name, link));
	}
}
