/*
 * Activity that lets the user type a stop number and open waiting times for it, open the outbound
 * or return timetable PDF for the town and line picked in two linked spinners, open the chosen
 * town's map PDF, and pick or delete saved favourite stops. The two spinner listeners keep
 * posicion_localidad and posicion_linea current, and check_localidades_lineas and the map download
 * turn those two indexes into a document address, so all three index chains must follow the order
 * of the town and line arrays. Both network actions run a reachability check in an AsyncTask and
 * act in onPostExecute on the UI thread, passing the outcome through the ok_emt and ok_ctm flags.
 * The last stop sent for waiting times is kept in a DBAdapter_Urbanos_Paradas row, written by
 * base_datos1 just before the waiting-times screen opens and read back into the field in onCreate.
 */
package com.torreren.rob;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Registers itself as the click listener for all five buttons, so every button press lands in the
 * single onClick below, which switches on the view id.
 */
public class UrbanosForm extends Activity implements OnClickListener {

	/**
	 * Button that starts the waiting-time lookup through the submit_tiempo_espera case of onClick.
	 */
	private Button bTiempos;
	/**
	 * Static, so one value is shared by every instance of the form; holds "ok" or "ko", starts as
	 * "ko", is preset to "ok" in onPreExecute, overwritten by the reachability result in
	 * doInBackground and read in onPostExecute.
	 */
	static String ok_emt="ko";
	/**
	 * Same role as ok_emt for the map download task, but per instance and null until that task
	 * first runs.
	 */
	String ok_ctm;

	private Spinner fav_spinner;

	/**
	 * Stop-history database, opened and closed around each single call rather than held open for
	 * the activity's life.
	 */
	DBAdapter_Urbanos_Paradas db_estacion1;

	/**
	 * Stop text sent to the waiting-times screen as the "parada1" extra; four-character input is
	 * padded to five with a leading zero before sending.
	 */
	String num_parada = "";
	/**
	 * Copy of the typed stop taken before any padding is applied.
	 */
	String fav_num_parada = "";
	/**
	 * Text of the favourites spinner item last selected; this can be the header line at position 0
	 * as well as a saved name, and both the delete guard and the row scans compare against it.
	 */
	String favourite = "";
	/**
	 * Set to "si" once a selected favourite's name matches a database row.
	 */
	String parada_existe = "no";

	/**
	 * Becomes "si" when check_localidades_lineas finds no timetable for the current town and line;
	 * onClick resets it to "no" before each check.
	 */
	String toast_plano = "no";
	/**
	 * Line code placed between the timetable prefix and the H1 or H2 suffix; "---" is the reset
	 * value and is what remains when no branch of check_localidades_lineas matches.
	 */
	String linea_plano = "---";

	private EditText mTiempos;

	/**
	 * Stop text restored into the field at startup from the stop-history database.
	 */
	private String edit_parada_elegida_inicio;

	private com.google.android.gms.ads.AdView adView;

	/**
	 * Zero-based position of the selected town; starts at 0 to match the spinner's first item
	 * before any selection event arrives.
	 */
	int posicion_localidad;
	/**
	 * Zero-based position within the current town's line list; it is meaningful only together with
	 * posicion_localidad.
	 */
	int posicion_linea;

	private Button plano,plano_vuelta;
	private Button descarga;

	private ImageButton delete_fav;
	/**
	 * Favourites database adapter, created anew by each method that uses it.
	 */
	DBAdapter_Fav_Urbanos db;
	
	/**
	 * Column 0 of the favourite row matched by the last selection.
	 */
	long rowid;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.urbanos_form);

		// Keeps the soft keyboard hidden when the form opens, even though the stop field could
		// take focus.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		descarga = (Button) findViewById(R.id.submit_descarga);
		plano = (Button) findViewById(R.id.submit_plano_ida);
		plano_vuelta = (Button) findViewById(R.id.submit_plano_vuelta);

		delete_fav = (ImageButton) findViewById(R.id.delete_fav);

		descarga.setOnClickListener(this);
		plano.setOnClickListener(this);
		plano_vuelta.setOnClickListener(this);
		delete_fav.setOnClickListener(this);

		posicion_localidad = 0;
		posicion_linea = 0;

		mTiempos = (EditText) findViewById(R.id.paradas);

		bTiempos = (Button) findViewById(R.id.submit_tiempo_espera);

		fav_spinner = (Spinner) findViewById(R.id.favs_spinner);

		adView = (com.google.android.gms.ads.AdView) this
				.findViewById(R.id.adView);

		// The ad view is shown only after an ad loads and set to GONE when loading fails, so a
		// failed request takes no layout space.
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				adView.setVisibility(View.GONE);
			}
		});

		// Calls insertTitle with 0 and an empty text, then closes and reopens the database before
		// reading the stored stop back.
		db_estacion1 = new DBAdapter_Urbanos_Paradas(this);
		db_estacion1.open();

		db_estacion1.insertTitle(0, "");
		db_estacion1.close();

		db_estacion1.open();
		// Reads column 2 of the cursor returned for row 1, the same row that base_datos1 updates
		// with the field text, so the field reopens with the stop last sent for waiting times.
		edit_parada_elegida_inicio = db_estacion1.getTitle(1).getString(2);
		db_estacion1.close();

		mTiempos.setText(edit_parada_elegida_inicio);

		// Town list; its positions 0 to 35 are the indexes tested by the town listener,
		// check_localidades_lineas and the map download, so adding or reordering towns means
		// changing all three chains together.
		final ArrayAdapter<CharSequence> ArrayLocalidad = ArrayAdapter
				.createFromResource(this, R.array.urbanos_localidad,
						R.layout.spinner_layout);
		ArrayLocalidad
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner localidades = (Spinner) findViewById(R.id.origin_spinner);
		localidades.setAdapter(ArrayLocalidad);

		// The lines spinner starts with the line array for town position 0, matching the town
		// shown by default; the town listener later swaps in the array for whichever town is
		// chosen.
		final ArrayAdapter<CharSequence> ArrayLinea = ArrayAdapter
				.createFromResource(this, R.array.alcala,
						R.layout.spinner_layout);
		ArrayLinea.setDropDownViewResource(R.layout.list_item_blanco_urb);
		final Spinner las_lineas = (Spinner) findViewById(R.id.lines_spinner);
		las_lineas.setAdapter(ArrayLinea);

		bTiempos.setOnClickListener(this);

		fav_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Keeps the chosen text, header line included, for the delete guard in onClick and
				// the scan in eliminar_fav.
				favourite = parent.getItemAtPosition(position).toString();

				db = new DBAdapter_Fav_Urbanos(
						UrbanosForm.this);
				db.open();

				String parada = "";

				// Scans every favourite row, comparing column 1 (the name) with the selected text;
				// a match supplies the stop from column 2 and the row id from column 0, and when
				// several rows share a name the last one scanned wins.
				Cursor c = db.getAllTitles(); // Hace el Cursor con todos los
												// valores de la BD
				if (c.moveToFirst())
					do {
						if (favourite.equals(c.getString(1)))
						{
							parada_existe = "si";
							parada = c.getString(2);
							rowid = c.getLong(0);
							db.close();							
						}
							
					} while (c.moveToNext());

				c.close();
				db.close();
					
				// An empty result means nothing matched, for example when the header line is
				// picked, and the field keeps what was typed; a favourite holding stop "1234" puts
				// "1234" in the field with the cursor after its fourth character.
				if (!parada.equals("")) {
					mTiempos.setText(parada);
					mTiempos.setSelection(parada.length());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		localidades.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Read back from the spinner itself; the value equals the position argument passed
				// to this callback.
				posicion_localidad = localidades.getSelectedItemPosition();

				ArrayAdapter<CharSequence> ArrayLinea = null;

				// Each branch loads the line array belonging to one town index, so the list shown
				// in the lines spinner always lines up with the line indexes
				// check_localidades_lineas expects for that town.
				if (posicion_localidad == 0) { // Alcala
					ArrayLinea = ArrayAdapter.createFromResource(
							UrbanosForm.this, R.array.alcala,
							R.layout.spinner_layout);
				} else if (posicion_localidad == 1) { // Alcobendas
					ArrayLinea = ArrayAdapter.createFromResource(
							UrbanosForm.this, R.array.alcobendas,
							R.layout.spinner_layout);
				} else if (posicion_localidad == 2) { // Alcorcon
					ArrayLinea = ArrayAdapter.createFromResource(
							UrbanosForm.this, R.array.alcorcon,
							R.layout.spinner_layout);
				} else if (posicion_localidad == 3) { // Algete
					ArrayLinea = ArrayAdapter.createFromResource(
							UrbanosForm.this, R.array.algete,
							R.layout.spinner_layout);
				} else if (posicion_localidad == 4) { // Aranjuez
					ArrayLinea = ArrayAdapter.createFromResource(
							UrbanosForm.this, R.array.aranjuez,
							R.layout.spinner_layout);
				} else if (posicion_localidad == 5) { // Arganda
					ArrayLinea = ArrayAdapter.createFromResource(
							UrbanosForm.this, R.array.arganda,
							R.layout.spinner_layout);
				} else if (posicion_localidad == 6) { // Arroyomolinos
					ArrayLinea = ArrayAdapter.createFromResource(
							UrbanosForm.this, R.array.arroyomolinos,
							R.layout.spinner_layout);
				} else if (posicion_localidad == 7) { // Boadilla
					ArrayLinea = ArrayAdapter.createFromResource(
							UrbanosForm.this, R.array.boadilla,
							R.layout.spinner_layout);
				} else if (posicion_localidad == 8) { // Cercedilla
					ArrayLinea = ArrayAdapter.createFromResource(
							UrbanosForm.this, R.array.cercedilla,
							R.layout.spinner_layout);
				} else if (posicion_localidad == 9) { // Ciempozuelos
					ArrayLinea = ArrayAdapter.createFromResource(
							UrbanosForm.this, R.array.ciempozuelos,
							R.layout.spinner_layout);
				} else if (posicion_localidad == 10) { // Collado Villalba
					ArrayLinea = ArrayAdapter.createFromResource(
							UrbanosForm.this, R.array.colladovillalba,
							R.layout.spinner_layout);
				} else if (posicion_localidad == 11) { // Colmenar Viejo
					ArrayLinea = ArrayAdapter.createFromResource(
							UrbanosForm.this, R.array.colmenar,
							R.layout.spinner_layout);
				} else if (posicion_localidad == 12) { // Coslada
					ArrayLinea = ArrayAdapter.createFromResource(
							UrbanosForm.this, R.array.coslada,
							R.layout.spinner_layout);
				} else if (posicion_localidad == 13) { // Fuenlabrada
					ArrayLinea = ArrayAdapter.createFromResource(
							UrbanosForm.this, R.array.fuenlabrada,
							R.layout.spinner_layout);
				} else if (posicion_localidad == 14) { // Getafe
					ArrayLinea = ArrayAdapter.createFromResource(
							UrbanosForm.this, R.array.getafe,
							R.layout.spinner_layout);
				} else if (posicion_localidad == 15) { // Guadarrama
					ArrayLinea = ArrayAdapter.createFromResource(
							UrbanosForm.this, R.array.guadarrama,
							R.layout.spinner_layout);
				} else if (posicion_localidad == 16) { // Leganes
					ArrayLinea = ArrayAdapter.createFromResource(
							UrbanosForm.this, R.array.leganes,
							R.layout.spinner_layout);
				} else if (posicion_localidad == 17) { // Majadahonda
					ArrayLinea = ArrayAdapter.createFromResource(
							UrbanosForm.this, R.array.majadahonda,
							R.layout.spinner_layout);
				} else if (posicion_localidad == 18) { // Morata
					ArrayLinea = ArrayAdapter.createFromResource(
							UrbanosForm.this, R.array.morata,
							R.layout.spinner_layout);
				} else if (posicion_localidad == 19) { // Mostoles
					ArrayLinea = ArrayAdapter.createFromResource(
							UrbanosForm.this, R.array.mostoles,
							R.layout.spinner_layout);
				} else if (posicion_localidad == 20) { // Navalcarnero
					ArrayLinea = ArrayAdapter.createFromResource(
							UrbanosForm.this, R.array.navalcarnero,
							R.layout.spinner_layout);
				} else if (posicion_localidad == 21) { // Paracuellos
					ArrayLinea = ArrayAdapter.createFromResource(
							UrbanosForm.this, R.array.paracuellos,
							R.layout.spinner_layout);
				} else if (posicion_localidad == 22) { // Parla
					ArrayLinea = ArrayAdapter.createFromResource(
							UrbanosForm.this, R.array.parla,
							R.layout.spinner_layout);
				} else if (posicion_localidad == 23) { // Pedrezuela
					ArrayLinea = ArrayAdapter.createFromResource(
							UrbanosForm.this, R.array.pedrezuela,
							R.layout.spinner_layout);
				} else if (posicion_localidad == 24) { // Pinto
					ArrayLinea = ArrayAdapter.createFromResource(
							UrbanosForm.this, R.array.pinto,
							R.layout.spinner_layout);
				} else if (posicion_localidad == 25) { // Pozuelo
					ArrayLinea = ArrayAdapter.createFromResource(
							UrbanosForm.this, R.array.pozuelo,
							R.layout.spinner_layout);
				} else if (posicion_localidad == 26) { // Rivas
					ArrayLinea = ArrayAdapter.createFromResource(
							UrbanosForm.this, R.array.rivas,
							R.layout.spinner_layout);
				} else if (posicion_localidad == 27) { // Las Rozas
					ArrayLinea = ArrayAdapter.createFromResource(
							UrbanosForm.this, R.array.lasrozas,
							R.layout.spinner_layout);
				} else if (posicion_localidad == 28) { // San Fernando
					ArrayLinea = ArrayAdapter.createFromResource(
							UrbanosForm.this, R.array.sanfernando,
							R.layout.spinner_layout);
				} else if (posicion_localidad == 29) { // El Escorial
					ArrayLinea = ArrayAdapter.createFromResource(
							UrbanosForm.this, R.array.escorial,
							R.layout.spinner_layout);
				} else if (posicion_localidad == 30) { // San Martin de la Vega
					ArrayLinea = ArrayAdapter.createFromResource(
							UrbanosForm.this, R.array.sanmartin,
							R.layout.spinner_layout);
				} else if (posicion_localidad == 31) { // San Sebastian
					ArrayLinea = ArrayAdapter.createFromResource(
							UrbanosForm.this, R.array.reyes,
							R.layout.spinner_layout);
				} else if (posicion_localidad == 32) { // Torrejon
					ArrayLinea = ArrayAdapter.createFromResource(
							UrbanosForm.this, R.array.torrejon,
							R.layout.spinner_layout);
				} else if (posicion_localidad == 33) { // Torrelodones
					ArrayLinea = ArrayAdapter.createFromResource(
							UrbanosForm.this, R.array.torrelodones,
							R.layout.spinner_layout);
				} else if (posicion_localidad == 34) { // Tres cantos
					ArrayLinea = ArrayAdapter.createFromResource(
							UrbanosForm.this, R.array.trescantos,
							R.layout.spinner_layout);
				} else if (posicion_localidad == 35) { // Valdemoro
					ArrayLinea = ArrayAdapter.createFromResource(
							UrbanosForm.this, R.array.valdemoro,
							R.layout.spinner_layout);
				}

				// After any town selection the lines dropdown switches to the platform dropdown
				// item layout instead of the list_item_blanco_urb layout set at startup.
				ArrayLinea
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				// Installing a new adapter puts the lines spinner back at its first item;
				// posicion_linea itself changes only through the lines listener below.
				Spinner las_lineas = (Spinner) findViewById(R.id.lines_spinner);
				las_lineas.setAdapter(ArrayLinea);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		las_lineas.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Stored in a field because onClick and check_localidades_lineas read this value
				// later instead of querying the spinner.
				posicion_linea = las_lineas.getSelectedItemPosition();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		// Fills the favourites spinner once its listener is attached; onResume fills it again each
		// time the form returns to the foreground.
		loadSpinnerData();

		// Para anuncio AdMob
		AdRequest adRequest = new AdRequest.Builder().build();

		// The ad loads asynchronously and the listener attached above decides whether the view is
		// shown.
		adView.loadAd(adRequest);
	}

	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Asks for a 32-bit RGBA window surface once the window exists.
		getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_tiempo_espera:
			num_parada = mTiempos.getText().toString();
			// Text that is empty or shorter than four characters is rejected with a centred toast
			// and no lookup is started.
			if (num_parada.equals("") || mTiempos.length() < 4) {
				Toast toast = Toast.makeText(this,
						getString(R.string.parada_no_valida), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				
				fav_num_parada = num_parada;
				
				// Four characters get a leading zero, so "1234" is sent as "01234"; text of five
				// or more characters is sent unchanged.
				if (mTiempos.length() == 4)
					num_parada = "0" + num_parada;
				
				// The reachability check opens an HTTP connection, which Android forbids on the
				// main thread, so it runs in the task's background step and the screen change
				// happens in onPostExecute.
				new CheckInternetTask_EMT1().execute();
			}
			break;
		case R.id.submit_descarga:
			// The map download follows the same pattern but checks with IsReachable_cmt before
			// opening the map.
			new CheckInternetTask_descarga().execute();
			break;
		case R.id.submit_plano_ida:
			// Both fields are reset before mapping so a result left over from an earlier click
			// cannot carry into this one.
			toast_plano = "no";
			linea_plano = "---";
			check_localidades_lineas();

			if (toast_plano.equals("si")) {
				Toast toast = Toast.makeText(this,
						getString(R.string.sin_plano), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				Intent intent = new Intent(this, UrbanosWV.class);
				intent.putExtra("linea",
						"https://www.crtm.es/datos_lineas/horarios/" + linea_plano + "H1.pdf");
				startActivity(intent);
			}
			break;
		case R.id.submit_plano_vuelta:
			toast_plano = "no";
			linea_plano = "---";
			check_localidades_lineas();

			if (toast_plano.equals("si")) {
				Toast toast = Toast.makeText(this,
						getString(R.string.sin_plano), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				Intent intent = new Intent(this, UrbanosWV.class);
				intent.putExtra("linea",
						"https://www.crtm.es/datos_lineas/horarios/" + linea_plano + "H2.pdf");				
				startActivity(intent);
			}
			break;
		case R.id.delete_fav:
			// If the selected text contains any of these fragments, no dialog appears and a toast
			// asks the user to pick a favourite first.
			if (favourite.contains("favorito(s)")
					|| favourite.contains("favourite(s)")
					|| favourite.contains("No tienes favoritos")
					|| favourite.contains("Fav list is empty")) {

				int duration = Toast.LENGTH_LONG;
				Toast toast2 = Toast.makeText(this,
						getString(R.string.select_fav_first), duration);
				toast2.show();

			} else {
				// Non-cancelable confirmation, so only its buttons dismiss it; the message puts
				// the favourite's name on its own line below the question.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.borrar_fav);
				builder.setIcon(R.drawable.blasa_low);
				builder.setMessage(getString(R.string.borrar_fav_really) + "\n"
						+ favourite);
				builder.setCancelable(false)
						.setNegativeButton(R.string.no,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								})
						.setPositiveButton(R.string.si,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

										// Deletes and then rebuilds the spinner; on a successful
										// delete eliminar_fav has already rebuilt it once, so the
										// list is reloaded twice in that case.
										eliminar_fav();
										loadSpinnerData();
									}
								});

				builder.show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads favourites so entries added or removed while the form was hidden are shown when
		// it returns.
		loadSpinnerData();
		adView.resume();
	}

	@Override
	public void onPause() {
		// The ad is paused before the activity's own pause handling runs.
		adView.pause();

		super.onPause();
	}

	/**
	 * Returns true only when an active network is connected and an HTTP request to the fixed host
	 * answers with one of the listed status codes; the call blocks for up to the 30-second connect
	 * timeout, which is why it is only called from doInBackground.
	 */
	public static boolean IsReachable_cmt(Context context) {
		// First, check we have any sort of connectivity
		final ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null result means there is no default network, and the method then returns false
		// without attempting any connection.
		final NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
		boolean isReachable = false;

		if (netInfo != null && netInfo.isConnected()) {
			// If we have connectivity, try to reach the server
			try {
				URL url = new URL("https://www.crtm.es");
				
				HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
				// "Connection: close" asks the server to end the connection after this single
				// exchange instead of keeping it open.
				urlc.setRequestProperty("User-Agent", "Android Application");
				urlc.setRequestProperty("Connection", "close");
				urlc.setConnectTimeout(30000);
				urlc.connect();

				// Codes 200 through 208, 226 and 501 count as reachable; any other code, such as
				// 404 or 500, leaves the result false.
				if (urlc.getResponseCode() == 200 || urlc.getResponseCode() == 226
							|| urlc.getResponseCode() == 501 || urlc.getResponseCode() == 201 || urlc.getResponseCode() == 202
							|| urlc.getResponseCode() == 203 || urlc.getResponseCode() == 204 || urlc.getResponseCode() == 205
							|| urlc.getResponseCode() == 206 || urlc.getResponseCode() == 207 || urlc.getResponseCode() == 208
							|| urlc.getResponseCode() == 226) {
					isReachable = true;
				}

			} catch (IOException ioException) {
				// Any IOException, including a timeout or an unknown host, ends the check with
				// false.
				return isReachable;

			}
		}
		return isReachable;
	}

	private void check_localidades_lineas() {

		if (posicion_localidad == 0) { // Alcala
			if (posicion_linea == 0)
				linea_plano = "91A005";
			else if (posicion_linea == 1)
				linea_plano = "91B005";
			else if (posicion_linea == 2)
				linea_plano = "92005";
			else if (posicion_linea == 3)
				linea_plano = "93005";
			else if (posicion_linea == 4)
				linea_plano = "95005";
			else if (posicion_linea == 5)
				linea_plano = "96005";
			else if (posicion_linea == 6)
				linea_plano = "97005";
			else if (posicion_linea == 7)
				linea_plano = "98005";
			else if (posicion_linea == 8)
				linea_plano = "99005";
			else if (posicion_linea == 9)
				linea_plano = "910005";
			else if (posicion_linea == 10)
				linea_plano = "911005";
		} else if (posicion_localidad == 1) { // Alcobendas
			if (posicion_linea == 0)
				linea_plano = "91006";
			else if (posicion_linea == 1)
				linea_plano = "92006";
			else if (posicion_linea == 2)
				linea_plano = "93006";
			else if (posicion_linea == 3)
				linea_plano = "94134";
			else if (posicion_linea == 4)
				linea_plano = "95006";
			else if (posicion_linea == 5)
				linea_plano = "96006";
			else if (posicion_linea == 6)
				linea_plano = "97134";
			else if (posicion_linea == 7)
				linea_plano = "99006";
			else if (posicion_linea == 8)
				linea_plano = "910006";
			else if (posicion_linea == 9)
				linea_plano = "911006";
		} else if (posicion_localidad == 2) { // Alcorcon
			if (posicion_linea == 0)
				linea_plano = "91007";
			else if (posicion_linea == 1)
				linea_plano = "92007";
			else if (posicion_linea == 2)
				linea_plano = "93007";
		} else if (posicion_localidad == 3) { // Algete
			// Every line of this town ends in the no-timetable toast, whatever line is selected.
			toast_plano = "si";
		} else if (posicion_localidad == 4) { // Aranjuez
			if (posicion_linea == 0)
				linea_plano = "91013";
			else if (posicion_linea == 1)
				linea_plano = "92013";
			else if (posicion_linea == 2)
				linea_plano = "93013";
			else if (posicion_linea == 3)
				linea_plano = "94013";
		} else if (posicion_localidad == 5) { // Arganda
			if (posicion_linea == 0)
				linea_plano = "91014";
			else if (posicion_linea == 1)
				linea_plano = "92014";
			else if (posicion_linea == 2)
				linea_plano = "94014";
		} else if (posicion_localidad == 6) { // Arroyomolinos
			if (posicion_linea == 0)
				linea_plano = "91015";
		} else if (posicion_localidad == 7) { // Boadilla
			if (posicion_linea == 0)
				linea_plano = "91022";
			else if (posicion_linea == 1)
				linea_plano = "92022";
			else if (posicion_linea == 2)
				linea_plano = "93022";
			else if (posicion_linea == 3)
				linea_plano = "94022";
		} else if (posicion_localidad == 8) { // Cercedilla
			if (posicion_linea == 0)
				linea_plano = "91038";
		} else if (posicion_localidad == 9) { // Ciempozuelos
			if (posicion_linea == 0)
				linea_plano = "91040";
		} else if (posicion_localidad == 10) { // Collado Villalba
			if (posicion_linea == 0)
				linea_plano = "91047";
			else if (posicion_linea == 1)
				linea_plano = "92047";
			else if (posicion_linea == 2)
				linea_plano = "93047";
			else if (posicion_linea == 3)
				linea_plano = "94047";
			else if (posicion_linea == 4)
				linea_plano = "96047";
		} else if (posicion_localidad == 11) { // Colmenar Viejo
			if (posicion_linea == 0)
				linea_plano = "91045";
			else if (posicion_linea == 1)
				linea_plano = "92045";
		} else if (posicion_localidad == 12) { // Coslada
			if (posicion_linea == 0)
				linea_plano = "91130";
			else if (posicion_linea == 1)
				linea_plano = "92049";
		} else if (posicion_localidad == 13) { // Fuenlabrada
			if (posicion_linea == 0)
				linea_plano = "91058";
			else if (posicion_linea == 1)
				linea_plano = "92058";
			else if (posicion_linea == 2)
				linea_plano = "93058";
			else if (posicion_linea == 3)
				linea_plano = "94058";
			else if (posicion_linea == 4)
				linea_plano = "95058";
			else if (posicion_linea == 5)
				linea_plano = "96058";
			else if (posicion_linea == 6)
				linea_plano = "913058";
		} else if (posicion_localidad == 14) { // Getafe
			if (posicion_linea == 0)
				linea_plano = "9PI1065";
			else if (posicion_linea == 1)
				linea_plano = "97065";
			else if (posicion_linea == 2)
				linea_plano = "91065";
			else if (posicion_linea == 3)
				linea_plano = "92065";
			else if (posicion_linea == 4)
				linea_plano = "93065";
			else if (posicion_linea == 5)
				linea_plano = "94065";
			else if (posicion_linea == 6)
				linea_plano = "95065";
			else if (posicion_linea == 7)
				linea_plano = "96065";
		} else if (posicion_localidad == 15) { // Guadarrama
			if (posicion_linea == 0)
				linea_plano = "94068";
		} else if (posicion_localidad == 16) { // Leganes
			if (posicion_linea == 0)
				linea_plano = "91074";
			else if (posicion_linea == 1)
				linea_plano = "93065";
		} else if (posicion_localidad == 17) { // Majadahonda
			if (posicion_linea == 0)
				linea_plano = "91080";
			else if (posicion_linea == 1)
				linea_plano = "92080";
		} else if (posicion_localidad == 18) { // Morata
			if (posicion_linea == 0)
				linea_plano = "91091";
		} else if (posicion_localidad == 19) { // Mostoles
			if (posicion_linea == 0)
				linea_plano = "91092";
			else if (posicion_linea == 1)
				linea_plano = "92092";
			else if (posicion_linea == 2)
				linea_plano = "93092";
			else if (posicion_linea == 3)
				linea_plano = "94092";
			else if (posicion_linea == 4)
				linea_plano = "95092";
			else if (posicion_linea == 5)
				linea_plano = "96092";
		} else if (posicion_localidad == 20) { // Navalcarnero
			if (posicion_linea == 0)
				linea_plano = "91096";
		} else if (posicion_localidad == 21) { // Paracuellos
			// Independent ifs here rather than an else chain; since the line positions exclude
			// each other, at most one assignment runs, just as in the other towns.
			if (posicion_linea == 0)
				linea_plano = "91104";

			if (posicion_linea == 1)
				linea_plano = "91130";

			if (posicion_linea == 2)
				linea_plano = "92104";
		} else if (posicion_localidad == 22) { // Parla
			if (posicion_linea == 0)
				linea_plano = "91106";
			else if (posicion_linea == 1)
				linea_plano = "92106";
			else if (posicion_linea == 2)
				linea_plano = "93106";

		} else if (posicion_localidad == 23) { // Pedrezuela
			if (posicion_linea == 0)
				linea_plano = "91108";
		} else if (posicion_localidad == 24) { // Pinto
			if (posicion_linea == 0)
				linea_plano = "91113";
		} else if (posicion_localidad == 25) { // Pozuelo
			if (posicion_linea == 0)
				linea_plano = "91115";
			else if (posicion_linea == 1)
				linea_plano = "92115";
			else if (posicion_linea == 2)
				linea_plano = "93115";

		} else if (posicion_localidad == 26) { // Rivas
			if (posicion_linea == 0)
				linea_plano = "91123";
		} else if (posicion_localidad == 27) { // Las Rozas
			if (posicion_linea == 0)
				linea_plano = "91127";
			else if (posicion_linea == 1)
				linea_plano = "92127";
		} else if (posicion_localidad == 28) { // San Fernando
			if (posicion_linea == 0)
				linea_plano = "91130";
		} else if (posicion_localidad == 29) { // El Escorial
			if (posicion_linea == 0)
				linea_plano = "91131";
			else if (posicion_linea == 1)
				linea_plano = "92131";
			else if (posicion_linea == 2)
				linea_plano = "93054";
			else if (posicion_linea == 3)
				linea_plano = "94131";
		} else if (posicion_localidad == 30) { // San Martin de la Vega
			if (posicion_linea == 0)
				toast_plano = "si";
			else if (posicion_linea == 1)
				linea_plano = "91132";
		} else if (posicion_localidad == 31) { // San Sebastian
			if (posicion_linea == 0)
				linea_plano = "92006";
			else if (posicion_linea == 1)
				linea_plano = "94134";
			else if (posicion_linea == 2)
				linea_plano = "95006";
			else if (posicion_linea == 3)
				linea_plano = "97134";
			else if (posicion_linea == 4)
				linea_plano = "98134";
			else if (posicion_linea == 5)
				linea_plano = "99006";
		} else if (posicion_localidad == 32) { // Torrejon
			if (posicion_linea == 0)
				linea_plano = "91A148";
			else if (posicion_linea == 1)
				linea_plano = "91B148";
			else if (posicion_linea == 2)
				linea_plano = "92148";
			else if (posicion_linea == 3)
				linea_plano = "93148";
			else if (posicion_linea == 4)
				linea_plano = "94148";
			else if (posicion_linea == 5)
				linea_plano = "95A148";
			else if (posicion_linea == 6)
				linea_plano = "95B148";
			else if (posicion_linea == 7)
				linea_plano = "96148";
		} else if (posicion_localidad == 33) { // Torrelodones
			if (posicion_linea == 0)
				linea_plano = "91152";
			else if (posicion_linea == 1)
				linea_plano = "92152";
			else if (posicion_linea == 2)
				linea_plano = "94152";
			else if (posicion_linea == 3)
				linea_plano = "95152";
		} else if (posicion_localidad == 34) { // Tres cantos
			if (posicion_linea == 0)
				linea_plano = "91903";
			else if (posicion_linea == 1)
				linea_plano = "92903";
			else if (posicion_linea == 2)
				linea_plano = "93903";
			else if (posicion_linea == 3)
				linea_plano = "94903";
			else if (posicion_linea == 4)
				linea_plano = "95903";
		} else if (posicion_localidad == 35) { // Valdemoro
			if (posicion_linea == 0)
				linea_plano = "9SE161";
			else if (posicion_linea == 1)
				linea_plano = "91161";
			else if (posicion_linea == 2)
				linea_plano = "92161";
			else if (posicion_linea == 3)
				linea_plano = "93161";
			else if (posicion_linea == 4)
				linea_plano = "94161";
			else if (posicion_linea == 5)
				linea_plano = "95161";
			else if (posicion_linea == 6)
				linea_plano = "96161";
			else if (posicion_linea == 7)
				linea_plano = "97161";
		}
	}

	/**
	 * Performs the same connectivity test, against the same host and with the same accepted codes,
	 * as IsReachable_cmt; it serves the waiting-time lookup instead of the map download.
	 */
	public static boolean IsReachable_emt(Context context) {
		// First, check we have any sort of connectivity
		final ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
		boolean isReachable = false;

		if (netInfo != null && netInfo.isConnected()) {
			// If we have connectivity, try to reach the server
			try {
				URL url = new URL("https://www.crtm.es");
				
				HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
				urlc.setRequestProperty("User-Agent", "Android Application");
				urlc.setRequestProperty("Connection", "close");
				urlc.setConnectTimeout(30000);
				urlc.connect();

				if (urlc.getResponseCode() == 200 || urlc.getResponseCode() == 226
							|| urlc.getResponseCode() == 501 || urlc.getResponseCode() == 201 || urlc.getResponseCode() == 202
							|| urlc.getResponseCode() == 203 || urlc.getResponseCode() == 204 || urlc.getResponseCode() == 205
							|| urlc.getResponseCode() == 206 || urlc.getResponseCode() == 207 || urlc.getResponseCode() == 208
							|| urlc.getResponseCode() == 226) {
					isReachable = true;
				}

			} catch (IOException ioException) {
				// Any IOException during the connection attempt ends the check with false.
				return isReachable;

			}
		}
		return isReachable;
	}

	/**
	 * Stores the field text as typed, without the zero padding added to num_parada, into row 1
	 * through updateTitle, which is the row onCreate reads back into the field.
	 */
	private void base_datos1() {
		db_estacion1.open();
		db_estacion1.updateTitle(1, 0, mTiempos.getText().toString());
		db_estacion1.close();
	}

	/**
	 * Runs the reachability check before the waiting-times screen opens and carries the outcome to
	 * the UI thread through the static ok_emt field.
	 */
	class CheckInternetTask_EMT1 extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Preset so the flag holds "ok" until the background result replaces it.
			ok_emt = "ok";
		}

		@Override
		protected String doInBackground(String... strings) {

			// Runs on a worker thread; the field written here is read by onPostExecute, which the
			// task runs later on the UI thread.
			if (IsReachable_emt(UrbanosForm.this)) {
				ok_emt = "ok";
			} else {
				ok_emt = "ko";
			}

			// The result travels through ok_emt, so the return value is unused and null.
			return null;
		}

		@Override
		protected void onPostExecute(String output) {

			// On failure only a centred toast appears and no screen is opened.
			if (!ok_emt.equals("ok")) {
				int duration = Toast.LENGTH_LONG;
				Toast toast = Toast.makeText(UrbanosForm.this,
						getString(R.string.nointernet_or_citram), duration);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {

				Intent intent = new Intent()
						.setClass(UrbanosForm.this, TiemposUrbanos.class);

				// The waiting-times screen receives the padded stop as "parada1" and the fixed
				// text "urbanos" as "activity".
				intent.putExtra("parada1", num_parada);
				intent.putExtra("activity", "urbanos");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Saves the field before starting the next screen, so the next onCreate shows this
				// stop.
				base_datos1();
				startActivity(intent); // lanzamos Actividad espera
			}
		}
	}

	/**
	 * Checks reachability before opening the selected town's map PDF; the outcome passes through
	 * the ok_ctm field from the background step to the UI thread.
	 */
	class CheckInternetTask_descarga extends AsyncTask<String, String, String> {
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ok_ctm = "ok";
		}

		@Override
		protected String doInBackground(String... strings) {

			if (IsReachable_cmt(UrbanosForm.this)) {
				ok_ctm = "ok";
			} else {
				ok_ctm = "ko";
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(String output) {
			// On failure only a centred toast appears and no map is opened.
			if (!ok_ctm.equals("ok")) {
				int duration = Toast.LENGTH_LONG;
				Toast toast = Toast.makeText(UrbanosForm.this,
						getString(R.string.nointernet_or_cmt), duration);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {

				String url1 = "";

				// The map depends only on the town position; the selected line plays no part, and
				// url1 stays empty if no branch matches.
				if (posicion_localidad == 0) { // Alcala 0
					url1 = "https://www.crtm.es/media/231695/serie_6_alcaladehenares_plano.pdf";
				} else if (posicion_localidad == 1) { // Alcobendas 1
					url1 = "https://www.crtm.es/media/314839/serie_6_alcobendas_plano.pdf";
				} else if (posicion_localidad == 2) { // Alcorcon 2
					url1 = "https://www.crtm.es/media/239971/serie_6_alcorcon_plano.pdf";
				} else if (posicion_localidad == 3) { // Algete 3
					url1 = "https://www.crtm.es/media/231724/serie_6_algete_plano.pdf";
				} else if (posicion_localidad == 4) { // Aranjuez 4
					url1 = "https://www.crtm.es/media/239972/serie_6_aranjuez_plano.pdf";
				} else if (posicion_localidad == 5) { // Arganda 5
					url1 = "https://www.crtm.es/media/231705/serie_6_arganda_plano.pdf";
				} else if (posicion_localidad == 6) { // Arroyomolinos 6
					url1 = "https://www.crtm.es/media/239123/serie_6_arroyomolinos_plano.pdf";
				} else if (posicion_localidad == 7) { // Boadilla 7
					url1 = "https://www.crtm.es/media/239973/serie_6_boadilladelmonte_plano.pdf";
				} else if (posicion_localidad == 8) { // Cercedilla 8
					url1 = "https://www.crtm.es/media/239975/serie_6_cercedilla_plano.pdf";
				} else if (posicion_localidad == 9) { // Ciempozuelos 9
					url1 = "https://www.crtm.es/media/239124/serie_6_ciempozuelos_plano.pdf";
				} else if (posicion_localidad == 10) { // Collado Villalba 10
					url1 = "https://www.crtm.es/media/313817/serie_6_colladovillalba_plano.pdf";
				} else if (posicion_localidad == 11) { // Colmenar Viejo 11;
					url1 = "https://www.crtm.es/media/239125/serie_6_colmenarviejo_plano.pdf";
				} else if (posicion_localidad == 12) { // Coslada 12
					url1 = "https://www.crtm.es/media/239127/serie_6_coslada_plano.pdf";
				} else if (posicion_localidad == 13) { // Fuenlabrada 13
					url1 = "https://www.crtm.es/media/239128/serie_6_fuenlabrada_plano.pdf";
				} else if (posicion_localidad == 14) { // Getafe 14
					url1 = "https://www.crtm.es/media/239977/serie_6_getafe_plano.pdf";
				} else if (posicion_localidad == 15) { // Guadarrama 15
					url1 = "https://www.crtm.es/media/289516/serie_6_guadarrama_plano.pdf";
				} else if (posicion_localidad == 16) { // Leganes 16
					url1 = "https://www.crtm.es/media/239978/serie_6_leganes_plano.pdf";
				} else if (posicion_localidad == 17) { // Majadahonda 17
					url1 = "https://www.crtm.es/media/239979/serie_6_majadahonda_plano.pdf";
				} else if (posicion_localidad == 18) { // Morata 18
					url1 = "https://www.crtm.es/media/694343/serie_6_morata_de_tajuna_plano.pdf";
				} else if (posicion_localidad == 19) { // Mostoles 19
					url1 = "https://www.crtm.es/media/239981/serie_6_mostoles_plano.pdf";
				} else if (posicion_localidad == 20) { // Navalcarnero 20
					url1 = "https://www.crtm.es/media/239982/serie_6_navalcarnero_plano.pdf";
				} else if (posicion_localidad == 21) { // Paracuellos 21
					url1 = "https://www.crtm.es/media/431740/serie_6_paracuellos_plano.pdf";
				} else if (posicion_localidad == 22) { // Parla 22
					url1 = "https://www.crtm.es/media/239983/serie_6_parla_plano.pdf";
				} else if (posicion_localidad == 23) { // Pedrezuela 23
					url1 = "https://www.crtm.es/media/239985/serie_6_pozuelodealarcon_plano.pdf";
				} else if (posicion_localidad == 24) { // Pinto 24
					url1 = "https://www.crtm.es/media/239134/serie_6_pinto_plano.pdf";
				} else if (posicion_localidad == 25) { // Pozuelo 25
					url1 = "https://www.crtm.es/media/239985/serie_6_pozuelodealarcon_plano.pdf";
				} else if (posicion_localidad == 26) { // Rivas 26
					url1 = "https://www.crtm.es/media/239986/serie_6_rivasvaciamadrid_plano.pdf";
				} else if (posicion_localidad == 27) { // Las Rozas 27
					url1 = "https://www.crtm.es/media/164218/las_rozas_plano.pdf";
				} else if (posicion_localidad == 28) { // San Fernando 28
					url1 = "https://www.crtm.es/media/239135/serie_6_sanfernando_plano.pdf";
				} else if (posicion_localidad == 29) { // El Escorial 29
					url1 = "https://www.crtm.es/media/239136/serie_6_sanlorenzoyescorial_plano.pdf";
				} else if (posicion_localidad == 30) { // San Martin de la Vega 30
					url1 = "https://www.crtm.es/media/239988/serie_6_sanmartindelavega_plano.pdf";
				} else if (posicion_localidad == 31) { // San Sebastian 31
					url1 = "https://www.crtm.es/media/239989/serie_6_sansebastiandelosreyes_plano.pdf";
				} else if (posicion_localidad == 32) { // Torrejon 32
					url1 = "https://www.crtm.es/media/239991/serie_6_torrejondeardoz_plano.pdf";
				} else if (posicion_localidad == 33) { // Torrelodones 33
					url1 = "https://www.crtm.es/media/239990/serie_6_torrelodones_plano.pdf";
				} else if (posicion_localidad == 34) { // Tres cantos 34
					url1 = "https://www.crtm.es/media/239992/serie_6_trescantos_plano.pdf";
				} else if (posicion_localidad == 35) { // Valdemoro 35
					url1 = "https://www.crtm.es/media/239139/serie_6_valdemoro_plano.pdf";
				}

				// A VIEW intent with the map's address leaves the choice of viewing app to the
				// system.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url1));
				startActivity(intent);
			}
		}
	}

	/**
	 * Rebuilds the favourites spinner from getAllFavs with a header line inserted at position 0;
	 * for example, three saved favourites give a header reading adapter_1, " 3 ", adapter_2,
	 * followed by the three names.
	 */
	private void loadSpinnerData() {
		db = new DBAdapter_Fav_Urbanos(
				this);
		List<String> lables = db.getAllFavs();
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_layout_2, lables);

		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// The count is taken before the header is inserted, so it counts only saved favourites; an
		// empty list gets the adapter_vacio header alone.
		if (dataAdapter.isEmpty())
			dataAdapter.insert(getString(R.string.adapter_vacio), 0);
		else {
			int size = dataAdapter.getCount();

			dataAdapter.insert(getString(R.string.adapter_1) + " " + size + " "
					+ getString(R.string.adapter_2), 0);
		}

		// Replacing the adapter also replaces the list the selection listener reads favourite
		// from.
		fav_spinner.setAdapter(dataAdapter);
	}

	/**
	 * Finds the favourite whose name equals the selected text, deletes that row by id and reports
	 * the outcome in a toast shown at the bottom of the screen.
	 */
	private void eliminar_fav() {
		db = new DBAdapter_Fav_Urbanos(UrbanosForm.this);
		db.open();

		// Stays 0 when no row matches, and deleteTitle is still called with that value; its
		// boolean result decides which toast is shown.
		int fila_ref = 0;
		String delete_parada = "";
		Cursor c = db.getAllTitles(); // Hace el Cursor con todos los valores dela
								// BD
		if (c.moveToFirst())
			do {
				// When several rows share the name, the last one scanned supplies the id and stop.
				if (favourite.equals(c.getString(1))) {
					fila_ref = c.getInt(0);
					delete_parada = c.getString(2);
				}
				db.close();
			} while (c.moveToNext());

		c.close();
		db.close();

		// The database is reopened for the delete after the scan has closed it.
		db.open();
		// On success the toast names the favourite and its stop, and the spinner is rebuilt so the
		// deleted entry disappears.
		if (db.deleteTitle(fila_ref)) {

			int duration = Toast.LENGTH_LONG;
			Toast toast = Toast.makeText(UrbanosForm.this,
					 getString(R.string.emt_db_eliminado) + " " + favourite
					+ " (" + getString(R.string.la_parada) + " " +delete_parada + ") " + getString(R.string.emt_db_eliminado1),
					duration);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.show();
			
			db.close();		

			loadSpinnerData();

		} else {
			// On failure a generic not-deleted toast appears and the spinner is left as it was.
			int duration = Toast.LENGTH_LONG;
			Toast toast = Toast.makeText(UrbanosForm.this,
					getString(R.string.emt_db_eliminado2), duration);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.show();
			
			db.close();
		}
	}
	
}
