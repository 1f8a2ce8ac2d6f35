/*
 * Lists up to ten stations nearest the device. onCreate takes the newest last-known fix among the
 * enabled providers; if there is none, it subscribes to every enabled provider and lists on the
 * first update, which also removes the listener. listar reads every station row, keeps one
 * distance per station name and joins its lines, then sorts the names by distance and formats the
 * rows. Without fine location permission it only shows a toast, and the list stays empty.
 */
package com.torreren.rob;

import android.Manifest;
import android.app.ListActivity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stations nearest the device's location, each with its lines and its distance. MainMetro starts it from a
 * worker thread: it asks nothing of its caller, takes the last known fix and, if there is none, waits on the main
 * looper for the first one.
 */
public class ProximityDisplayList extends ListActivity implements LocationListener {

	/**
	 * The most rows shown; there are fewer when the database has fewer distinct station names.
	 */
	private static final int CERCANAS = 10;

	private LocationManager lm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(this, getString(R.string.permisos_gps), Toast.LENGTH_LONG).show();
			// lm stays null on this path, so onDestroy skips removeUpdates.
			return;
		}
		lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		Location ultima = null;
		for (String p : lm.getProviders(true)) {
			Location l = lm.getLastKnownLocation(p);
			// The fix with the newest timestamp wins across providers, whatever its accuracy.
			if (l != null && (ultima == null || l.getTime() > ultima.getTime())) ultima = l;
		}
		if (ultima != null) {
			listar(ultima);
		} else {
			Toast.makeText(this, getString(R.string.loading_map), Toast.LENGTH_LONG).show();
			// Each update comes at most every 1000 ms and with no minimum distance, delivered on
			// the main looper so that listar sets the adapter on the UI thread.
			for (String p : lm.getProviders(true)) lm.requestLocationUpdates(p, 1000, 0, this, Looper.getMainLooper());
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Removes the listener from all providers at once, so no further fixes are requested after
		// this one.
		lm.removeUpdates(this);
		listar(location);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (lm != null) lm.removeUpdates(this);
	}

	/** One row per station (the database has one per station and line), nearest first. */
	private void listar(Location yo) {
		Map<String, String> lineas = new LinkedHashMap<String, String>();
		Map<String, Float> distancias = new LinkedHashMap<String, Float>();
		DBAdapter_Estaciones1 db = DBAdapter_Estaciones1.getDBAdapterInstance(this);
		Cursor c = db.abrirTodas();
		float[] d = new float[1];
		while (c.moveToNext()) {
			String nombre = c.getString(3);
			// distanceBetween takes latitude first, so column 5 is read as latitude and column 4
			// as longitude; the metres land in d[0].
			Location.distanceBetween(yo.getLatitude(), yo.getLongitude(), c.getDouble(5), c.getDouble(4), d);
			// A name seen again overwrites its distance with the later row's. LinkedHashMap keeps
			// first-seen order, and the stable sort keeps that order for equal distances.
			distancias.put(nombre, d[0]);
			// Lines join in row order, e.g. "1" then "2" gives "1, 2".
			lineas.put(nombre, lineas.containsKey(nombre) ? lineas.get(nombre) + ", " + c.getString(6) : c.getString(6));
		}
		c.close();
		db.close();

		ArrayList<Map.Entry<String, Float>> orden = new ArrayList<Map.Entry<String, Float>>(distancias.entrySet());
		Collections.sort(orden, (a, b) -> Float.compare(a.getValue(), b.getValue()));
		ArrayList<String> filas = new ArrayList<String>();
		for (Map.Entry<String, Float> e : orden.subList(0, Math.min(CERCANAS, orden.size()))) {
			float m = e.getValue();
			// 1534 m gives "1.5" with the kilometre unit, in the default locale's decimal format;
			// 999.7 m gives "999" with the metre unit, because the int cast truncates.
			String distancia = m >= 1000 ? new DecimalFormat("0.0").format(m / 1000) + " " + getString(R.string.unidad_kilometro)
					: (int) m + " " + getString(R.string.unidad_metro);
			filas.add(e.getKey() + "\n" + distancia + " (" + lineas.get(e.getKey()) + ")");
		}
		setListAdapter(new ArrayAdapter<String>(this, R.layout.list_item, filas));
	}
}
