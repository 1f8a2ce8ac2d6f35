/*
 * Lists up to CERCANAS EMT stops nearest the last known position; the stop locations come from
 * EMTFriendLocationLookup and are sorted by distance, and each row shows the stop key with its
 * distance in whole metres.
 */
package com.torreren.rob;

import android.Manifest;
import android.app.ListActivity;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** The CERCANAS EMT stops nearest to the device's last known location, nearest first, with their distance. */
public class EMTProximityDisplayList extends ListActivity {

	static final int CERCANAS = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> filas = new ArrayList<String>();
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		// With the enabled-only flag set this is null when no provider is on; then, as with no
		// permission or no cached fix, a toast shows and the list stays empty.
		String provider = lm.getBestProvider(new Criteria(), true);
		Location yo = null;
		if (provider != null && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			yo = lm.getLastKnownLocation(provider);
		}
		if (yo == null) {
			Toast.makeText(this, getString(R.string.nogps), Toast.LENGTH_LONG).show();
		} else {
			final Location aqui = yo;
			List<Map.Entry<String, Location>> paradas = new ArrayList<Map.Entry<String, Location>>(
					EMTFriendLocationLookup.GetFriendLocations(this).entrySet());
			// Ascending by distance to the device; both distances are recomputed on each compare.
			Collections.sort(paradas, new Comparator<Map.Entry<String, Location>>() {
				public int compare(Map.Entry<String, Location> a, Map.Entry<String, Location> b) {
					return Float.compare(aqui.distanceTo(a.getValue()), aqui.distanceTo(b.getValue()));
				}
			});
			// Math.min keeps subList in range, so with 4 stops all 4 are shown; the int cast
			// truncates, so 123.9 m reads 123.
			for (Map.Entry<String, Location> p : paradas.subList(0, Math.min(CERCANAS, paradas.size()))) {
				filas.add(p.getKey() + getString(R.string.aqui) + " " + (int) aqui.distanceTo(p.getValue()) + " " + getString(R.string.unidad_metro));
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, R.layout.list_item, filas));
	}
}
