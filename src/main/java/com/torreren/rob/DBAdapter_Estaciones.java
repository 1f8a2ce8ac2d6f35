package com.torreren.rob;

import java.io.File;
import java.io.IOException;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The metro stations database that UpdateTask downloads and copies into the app's database
 * directory as "estaciones". Columns: id, enlace, area, nombre, lon, lat, linea, correspondencia, obras.
 */
public class DBAdapter_Estaciones extends SQLiteOpenHelper {

	static final String COLUMNAS_ESTACIONES = "id INTEGER PRIMARY KEY, enlace TEXT, area TEXT, nombre TEXT,"
			+ " lon REAL, lat REAL, linea TEXT, correspondencia TEXT, obras TEXT";

	private final File fichero;
	private final String tabla;
	private final String columnas;
	protected SQLiteDatabase db;

	DBAdapter_Estaciones(Context context, String nombre, String tabla, String columnas) {
		super(context, nombre, null, 1);
		this.fichero = context.getDatabasePath(nombre);
		this.tabla = tabla;
		this.columnas = columnas;
	}

	public static DBAdapter_Estaciones getDBAdapterInstance(Context context) {
		return new DBAdapter_Estaciones(context.getApplicationContext(), "estaciones", "estaciones", COLUMNAS_ESTACIONES);
	}

	/** Keeps a database that is already there; otherwise creates an empty one, and with it the folder. */
	public void createDataBase() throws IOException {
		if (!fichero.exists()) {
			getReadableDatabase();
			close();
		}
	}

	public void openDataBase() {
		db = SQLiteDatabase.openDatabase(fichero.getPath(), null, SQLiteDatabase.OPEN_READONLY);
	}

	public Cursor getAllTitles() {
		return db.query(tabla, null, null, null, null, null, "id");
	}

	/** All the rows, the database first made (empty) if no update has brought it yet. */
	public Cursor abrirTodas() {
		try {
			createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
		openDataBase();
		return getAllTitles();
	}

	@Override
	public synchronized void close() {
		if (db != null) db.close();
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase d) {
		d.execSQL("CREATE TABLE " + tabla + " (" + columnas + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
	}
}
