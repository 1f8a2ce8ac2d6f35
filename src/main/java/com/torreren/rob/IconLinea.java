package com.torreren.rob;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

/** LineMap's schematic tab: the icon of the line in the "key" extra and its stations, with their correspondences. */
public class IconLinea extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.icono_linea);
		String linea = getIntent().getStringExtra("key");

		// The marker icons are named linea1..linea12, r, ml1..ml4.
		String icono = linea.matches("\\d+") ? "linea" + linea : linea.replace(" ", "").toLowerCase();
		((ImageView) findViewById(R.id.icono)).setImageResource(getResources().getIdentifier(icono, "drawable", getPackageName()));

		ArrayList<String> estaciones = new ArrayList<String>();
		DBAdapter_Estaciones db = DBAdapter_Estaciones.getDBAdapterInstance(this);
		Cursor c = db.abrirTodas();
		while (c.moveToNext()) {
			if (linea.equals(c.getString(6))) {
				estaciones.add(c.getString(3) + (c.isNull(7) ? "" : "\n" + getString(R.string.e) + " " + c.getString(7)));
			}
		}
		c.close();
		db.close();
		((ListView) findViewById(R.id.estaciones)).setAdapter(new ArrayAdapter<String>(this, R.layout.list_item, estaciones));
	}
}
