package com.torreren.rob;

import android.content.Context;
import android.database.Cursor;

/**
 * The EMT route shapes (assets/shapes_table.csv): id, shape id ("(route)_A" outbound, "_B" return),
 * lat, lon, the point's order and the metres travelled from the first point, one row per point in order.
 */
public class DBAdapter_Shapes extends DBAdapter_Asset {

	private DBAdapter_Shapes(Context context) {
		super(context, "shapes", "shapes_table", "id INTEGER PRIMARY KEY, shape_id TEXT, shape_pt_lat REAL,"
				+ " shape_pt_lon REAL, shape_pt_sequence INTEGER, shape_dist_traveled INTEGER");
	}

	public static DBAdapter_Shapes getDBAdapterInstance(Context context) {
		return new DBAdapter_Shapes(context.getApplicationContext());
	}

	/** Runs a query of the caller's on the open database. */
	public Cursor selectRecordsFromDB(String sql, String[] args) {
		return db.rawQuery(sql, args);
	}
}
