package com.torreren.rob;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * A read-only database that ships with the app as assets/(table).csv: its first line names the
 * columns after id, each further line is a row, kept in file order. createDataBase builds the
 * database file from it the first time.
 */
public class DBAdapter_Asset extends DBAdapter_Estaciones {

	private final Context context;
	private final String tabla;

	DBAdapter_Asset(Context context, String nombre, String tabla, String columnas) {
		super(context, nombre, tabla, columnas);
		this.context = context;
		this.tabla = tabla;
	}

	@Override
	public void onCreate(SQLiteDatabase d) {
		super.onCreate(d);
		try (BufferedReader r = new BufferedReader(new InputStreamReader(context.getAssets().open(tabla + ".csv"), "UTF-8"))) {
			String[] columnas = r.readLine().split(",");
			String sql = "INSERT INTO " + tabla + " (" + String.join(",", columnas) + ") VALUES (?"
					+ new String(new char[columnas.length - 1]).replace("\0", ",?") + ")";
			for (String l; (l = r.readLine()) != null; ) {
				d.execSQL(sql, l.split(",", -1));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
