/*
 * Reads the origin, destination, route kind and departure hour and minute from the intent extras,
 * builds a transit directions request for today at that time, and parses it in a background task
 * with the full or the basic parser. When a route comes back, it fills the origin, steps and
 * destination texts, enables the two buttons and writes the route into row 1 of the widget table.
 * The favourite button asks for a name in a dialog and stores it with both addresses. The map
 * button opens ProximityDisplay_Total_sin. The banner shows only once an ad loads, and it follows
 * the activity's resume, pause and destroy.
 */
package com.torreren.rob;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The door-to-door route between two addresses at a time: asks the directions service for a transit
 * route, shows its steps, duration and distance (full or basic), keeps it for the route widget, saves it
 * as a favourite and opens its map.
 */
public class Resultados_total extends Activity implements OnClickListener {

	private AdView adView;
	private TextView texto_origen, texto_ruta, texto_destino, texto_duracion;
	private Button favButton, mapButton;
	/**
	 * origen and destino are used again after the search, for the widget row and the favourite;
	 * tipo picks the parser.
	 */
	private String origen, destino, tipo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resultados_total);

		adView = (AdView) findViewById(R.id.adView);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// A failed load hides the banner so that it takes no space.
				adView.setVisibility(View.GONE);
			}
		});

		texto_origen = (TextView) findViewById(R.id.resultado_origen);
		texto_ruta = (TextView) findViewById(R.id.resultado_ruta);
		texto_destino = (TextView) findViewById(R.id.resultado_destino);
		texto_duracion = (TextView) findViewById(R.id.resultado_duracion);
		favButton = (Button) findViewById(R.id.boton_fav_total);
		mapButton = (Button) findViewById(R.id.boton_mapa_total);
		favButton.setOnClickListener(this);
		mapButton.setOnClickListener(this);
		// Both buttons stay disabled until onPostExecute shows a route, so neither a favourite nor
		// the map can be taken before there is one.
		favButton.setEnabled(false);
		mapButton.setEnabled(false);

		Bundle bundle = getIntent().getExtras();
		origen = bundle.getString("ORIGEN");
		destino = bundle.getString("DESTINO");
		tipo = bundle.getString("RADIOBUTTON");

		Calendar salida = Calendar.getInstance();
		// HORA and MINUTOS arrive as strings, and a non-numeric value throws here. For "8" and
		// "30" the departure is today at 08:30:00 local time. The leftover milliseconds are
		// dropped by the division by 1000 below.
		salida.set(Calendar.HOUR_OF_DAY, Integer.parseInt(bundle.getString("HORA")));
		salida.set(Calendar.MINUTE, Integer.parseInt(bundle.getString("MINUTOS")));
		salida.set(Calendar.SECOND, 0);

		try {
			// Both addresses are URL-encoded as UTF-8, so "Plaza Mayor" is sent as "Plaza+Mayor".
			// The language is the device's language code, such as "es".
			String url = "https://maps.googleapis.com/maps/api/directions/json?origin=" + URLEncoder.encode(origen, "UTF-8")
					+ "&destination=" + URLEncoder.encode(destino, "UTF-8") + "&mode=transit&departure_time="
					+ salida.getTimeInMillis() / 1000 + "&language=" + Locale.getDefault().getLanguage();
			texto_ruta.setText(R.string.buscando_ruta);
			new BuscarRuta().execute(url);
		} catch (UnsupportedEncodingException e) {
			texto_ruta.setText(R.string.sin_ruta);
		}

		adView.loadAd(new AdRequest.Builder().build());
	}

	class BuscarRuta extends AsyncTask<String, Void, Ruta> {
		@Override
		protected Ruta doInBackground(String... url) {
			// Any tipo other than "completa", null included, uses the basic parser.
			if ("completa".equals(tipo))
				return new ParserHTMLResultados_total(url[0], "", Resultados_total.this).getRuta();
			return new ParserHTMLResultados_total_basica(url[0], "", Resultados_total.this).getRuta();
		}

		@Override
		protected void onPostExecute(Ruta ruta) {
			// A null origin or the origin "error" is how the parsers report that there is no
			// route.
			if (ruta.getOrigenTotal() == null || ruta.getOrigenTotal().equals("error")) {
				texto_ruta.setText(R.string.sin_ruta);
				return;
			}
			// The steps are kept in one string so that the screen and the widget row get the same
			// text.
			String pasos = unir(ruta.getEntradasMetro());
			texto_origen.setText(unir(ruta.getEntradasOrigen()));
			texto_ruta.setText(pasos);
			texto_destino.setText(unir(ruta.getEntradasDestino()));
			texto_duracion.setText(getString(R.string.duracion_total) + " " + ruta.getDuracionTotal() + " - "
					+ getString(R.string.distancia_total) + " " + ruta.getDistancia());
			favButton.setEnabled(true);
			mapButton.setEnabled(true);
			guardarWidget(ruta.getDuracionTotal(), ruta.getDistancia(), pasos);
		}
	}

	private static String unir(ArrayList<Entrada> entradas) {
		StringBuilder sb = new StringBuilder();
		// Joins the entry texts with a newline between them and none at the end; an empty list
		// gives "".
		for (Entrada e : entradas) sb.append(sb.length() > 0 ? "\n" : "").append(e.getTexto());
		return sb.toString();
	}

	/** Row 1 of the route widget's database holds the last route. */
	private void guardarWidget(String tiempos, String distancia, String pasos) {
		DBAdapter_Widget_Total db = new DBAdapter_Widget_Total(this);
		db.open();
		// An empty cursor means row 1 does not exist yet, so the route is inserted; otherwise row
		// 1 is overwritten with this route.
		Cursor c = db.getTitle(1);
		if (c.getCount() == 0)
			db.insertTitle(origen, destino, tiempos, distancia, pasos);
		else
			db.updateTitle(1, origen, destino, tiempos, distancia, pasos);
		c.close();
		db.close();
	}

	public void onClick(View v) {
		if (v.getId() == R.id.boton_mapa_total) {
			startActivity(new Intent(this, ProximityDisplay_Total_sin.class));
			return;
		}
		// The name box starts with "origin - destination".
		final EditText nombre = new EditText(this);
		nombre.setText(origen + " - " + destino);
		new AlertDialog.Builder(this).setTitle(R.string.titulo_fav_total).setView(nombre)
				.setNegativeButton(R.string.no, null)
				.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String fav = nombre.getText().toString().trim();
						// A blank name falls back to the same default, so every favourite saved
						// here has a name.
						if (fav.equals(""))
							fav = origen + " - " + destino;
						DBAdapter_Fav_Total db_fav = new DBAdapter_Fav_Total(Resultados_total.this);
						db_fav.open();
						db_fav.insertTitle(fav, origen, destino);
						db_fav.close();
						Toast toast = Toast.makeText(Resultados_total.this, getString(R.string.fav_total_ok) + " " + fav, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						// Disabling the button keeps this screen from saving the same route again.
						favButton.setEnabled(false);
					}
				}).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
	}

	@Override
	public void onPause() {
		// The ad is paused before the activity pauses, and it is destroyed after super.onDestroy.
		adView.pause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		adView.destroy();
	}
}
