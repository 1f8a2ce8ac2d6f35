/*
 * Drives a bus screen with three spinners: lines, read in the background from a private data file;
 * stops, read from a stop database; and saved favourites. The typed stop field ties them together.
 * Stop selections, favourite selections and search results write into that field, and the
 * wait-time, proximity and favourite actions read from it. Each action button first starts an
 * AsyncTask that probes a fixed HTTPS host off the main thread, writes an "ok"/"ko" string flag,
 * and checks that flag in onPostExecute before launching another activity. The arrival dialog
 * fetches an XML arrivals document, turns up to six arrivals into text, and can add or delete the
 * stop as a favourite. Line and stop choices are saved to row 1 of two small position tables
 * whenever a screen is launched, and onCreate reads them back to restore the last state.
 */
package com.torreren.rob;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.location.Criteria;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

/**
 * One activity listens for clicks on every action button, and it also acts as the item-selected
 * listener for fav_spinner only. The stop spinner paradasbus gets its own anonymous listener in
 * onCreate.
 */
public class EMTFormNougat extends Activity implements View.OnClickListener,
		Spinner.OnItemSelectedListener {
	/**
	 * Menu item id for the help entry. Menu.FIRST is used so the id lies in the range Android
	 * reserves for app menu items.
	 */
	private static final int AYUDA = Menu.FIRST;
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog. NO_CONNECTION_ID offers
	 * network settings, and NO_DATA_ID offers the preferences screen.
	 */
	private static final int NO_CONNECTION_ID = 1;
	private static final int NO_DATA_ID = 3;
	/**
	 * Request codes that let onActivityResult tell which search activity returned, and so whether
	 * the line spinner or the stop spinner should move.
	 */
	private static final int SEARCH_ORIGIN_REQUEST_CODE = 1;
	private static final int SEARCH_STOPS_REQUEST_CODE = 2;
	private Spinner origen, paradasbus;
	private Spinner fav_spinner;
	private ImageButton search_origin;
	private ImageButton search_destination, search_stops, search_stop;
	private Spinner destination,stop;
	DBAdapter_EMT_Lineas db_estacion;
	DBAdapter_EMT_Paradas db_estacion1;
	/**
	 * Line spinner position saved in row 1 of the line position table. It is read in onCreate and
	 * applied once ParseTask has built the line adapter.
	 */
	private int estacion_elegida_inicio;
	/**
	 * Stop spinner position saved in row 1 of the stop position table. It is applied by
	 * loadSpinnerParadas.
	 */
	private int parada_elegida_inicio;
	/**
	 * Stop field text saved alongside the stop position. ParseTask.onPostExecute puts it back into
	 * mTiempos.
	 */
	private String edit_parada_elegida_inicio;
	private Button submit_button, submit_mapa, submit_incidencias,
			submit_button_1, submit_button_vuelta, submit_button_tarifas, bTiempos, lista_mapa;
	private EditText mTiempos;
	private ImageButton mini_mapa, delete_fav;
	private LocationManager locationManagers;
	String provider;
	private Criteria criteria;
	/**
	 * Static flag shared by CheckInternetTask, CheckInternetTask1 and CheckInternetTask2. Each of
	 * them resets it to "ok" in onPreExecute, and the background probe overwrites it before
	 * onPostExecute reads it.
	 */
	static String ok = "ok";
	/**
	 * Written by the worker thread in CheckInternetTask and read by the runnable posted to the UI
	 * handler. The loop stops once the value reaches 100.
	 */
	private int progressBarStatus = 0;
	/**
	 * Probe result for the tasks whose names end in _EMT, _EMT1 and _EMT2. All of them write this
	 * one static field, so the last probe to finish decides it.
	 */
	static String ok_emt = "ko";
	/**
	 * Probe result shared by the three CTM tasks, which open the fare screen and the two route map
	 * screens.
	 */
	static String ok_ctm = "ko";
	/**
	 * Created while the activity is constructed on the main thread, so anything posted to it from
	 * the progress thread runs on the UI thread.
	 */
	private Handler progressBarHandler = new Handler();
	ProgressDialog dialog;
	/**
	 * Stop codes at the same indexes as the names in las_paradas. The stop spinner listener turns
	 * a position into a code through this list.
	 */
	private List<String> los_codigos = null;
	/**
	 * Stop names shown by paradasbus. The list is also passed whole to the stop search activity.
	 */
	private ArrayList<String> las_paradas = null;
	/**
	 * Holds "si" until paradasbus reports its first selection. That first call comes from the
	 * initial setSelection, so the restored stop text is not overwritten; later selections copy
	 * the chosen code into mTiempos.
	 */
	private String inicio = "si";
	/**
	 * Copied from ok_emt when CheckInternetTask_EMT2 finishes. alertita reads it to decide whether
	 * to fetch arrivals or show a toast.
	 */
	String ok_alertita = "ok";
	/**
	 * Text of the entry currently selected in fav_spinner. This can be the header row that
	 * loadSpinnerData puts at position 0.
	 */
	String favourite = "";
	/**
	 * Becomes "ok" when the typed stop number is found in the stop database. Both branches of
	 * CheckInternetTask2 set it back to "ko".
	 */
	String cogido = "ko";
	/**
	 * Stop details copied from the matching stop row. CheckInternetTask2 sends them as extras key1
	 * to key4.
	 */
	String codigo_parada = "";
	String nombre_de_parada = "";
	String latitud_parada = "";
	String longitud_parada = "";
	/**
	 * nombre_de_la_parada is the stop id that Dialogo queries and puts in its titles.
	 * nombre_parada is the favourite name handed to agregardb_emt, and Dialogo also sets it to the
	 * queried stop id.
	 */
	String nombre_de_la_parada, nombre_parada = "23";
	/**
	 * The first two arrival lines of the last arrival dialog. The add-favourite dialog shows them
	 * again as a preview.
	 */
	String punto1 = "", punto2 = "";
	DBAdapter_Fav_EMT db;
	/**
	 * Row id of the favourite matching the current stop or the selected favourite. The delete
	 * button of the arrival dialog deletes this row.
	 */
	long rowid;
	String fav_nombre = "";
	String value = "";
	/**
	 * Result lists filled by Dialogo.doInBackground and read in its onPostExecute. A null value
	 * marks a failed or missing fetch.
	 */
	Elements destino, linea, distancia;
	String holas;
	/**
	 * Line list built by ParseTask. It stays null until parsing succeeds, and onRestart re-runs
	 * the parse only while it is null.
	 */
	private ArrayList<Estacion> estaciones = null;
	Estacion hola;
	/**
	 * The arrival dialog last shown. It is kept so its buttons can be enabled or disabled after
	 * show, and so onDestroy can dismiss it.
	 */
	AlertDialog dialogito;
	private NumberFormat f = new DecimalFormat("00");
	Elements tiempo;
	/**
	 * parada_existe is "si" when the current stop is already a saved favourite, and it decides
	 * which of the add and delete buttons are enabled. num_parada holds the stop number used for
	 * the favourite lookup. num_parada_panel holds the stop number sent to the wait-times screen.
	 */
	String parada_existe = "no", item_seleccionado = "no", num_parada = "",
			num_parada_panel = "";
	
	TextView mensajito;
	private AdView adView;

	/**
	 * Order matters here. Views and saved positions are loaded first, then the stop spinner, then
	 * favourites, then the background line parse. The stop listener is attached last, so
	 * selections made before that point do not run it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.emt_form_nougat);
		// Keeps the soft keyboard closed on entry even though the screen has an editable stop
		// field.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		adView = (AdView) this.findViewById(R.id.adView);
		// The ad view is shown only after an ad has loaded and is removed from layout when loading
		// fails, so an empty ad area takes no space.
		adView.setAdListener(new AdListener() {
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);

			}

			public void onAdFailedToLoad(int errorCode) {
				adView.setVisibility(View.GONE);
			}
		});
		cogido = "ko";

		mensajito = (TextView) findViewById(R.id.notas);

		origen = (Spinner) findViewById(R.id.origin_spinner);
		paradasbus = (Spinner) findViewById(R.id.spinner_stops);
		fav_spinner = (Spinner) findViewById(R.id.favs_spinner);

		// A default row holding 0 is inserted. Row 1 is then read back, and column 1 gives the
		// line position that base_datos last stored there.
		db_estacion = new DBAdapter_EMT_Lineas(this);
		db_estacion.open();
		db_estacion.insertTitle(0);
		db_estacion.close();
		db_estacion.open();
		// getInt is called on the returned cursor without a move call, so this relies on getTitle
		// handing back a cursor that is already on a row.
		Cursor fila_linea = db_estacion.getTitle(1);
		estacion_elegida_inicio = fila_linea.getInt(1);
		db_estacion.close();

		// Same restore for stops. Column 1 is the stop spinner position, and column 2 is the text
		// that was in the stop field when base_datos1 last ran.
		db_estacion1 = new DBAdapter_EMT_Paradas(this);
		db_estacion1.open();
		db_estacion1.insertTitle(0, "");
		db_estacion1.close();
		db_estacion1.open();
		Cursor fila_parada = db_estacion1.getTitle(1);
		parada_elegida_inicio = fila_parada.getInt(1);
		edit_parada_elegida_inicio = fila_parada.getString(2);
		db_estacion1.close();

		submit_button = (Button) findViewById(R.id.submit_button);
		submit_button_1 = (Button) findViewById(R.id.submit_button_1);
		submit_button_vuelta = (Button) findViewById(R.id.submit_button_vuelta);
		submit_button_tarifas = (Button) findViewById(R.id.submit_button_tarifas);
		submit_incidencias = (Button) findViewById(R.id.incidents_emt);
		submit_mapa = (Button) findViewById(R.id.mapa_emt);
		mini_mapa = (ImageButton) findViewById(R.id.fav_emt);
		lista_mapa = (Button) findViewById(R.id.lista_emt);
		mTiempos = (EditText) findViewById(R.id.paradas);
		bTiempos = (Button) findViewById(R.id.submit_tiempo_espera);
		delete_fav = (ImageButton) findViewById(R.id.delete_fav);

		search_origin = (ImageButton) findViewById(R.id.search_origin);
		search_stops = (ImageButton) findViewById(R.id.search_stops);
		search_destination = (ImageButton) findViewById(R.id.search_destination);

		// Only the two search buttons that have a handler in onClick get this listener.
		search_origin.setOnClickListener(this);
		search_stops.setOnClickListener(this);

		// Favourite selections go to this activity's onItemSelected, which fills the stop field
		// from the saved favourite.
		fav_spinner.setOnItemSelectedListener(this);

		submit_button_1.setOnClickListener(this);
		submit_button_vuelta.setOnClickListener(this);
		submit_button_tarifas.setOnClickListener(this);
		submit_incidencias.setOnClickListener(this);
		submit_mapa.setOnClickListener(this);
		delete_fav.setOnClickListener(this);
		mini_mapa.setOnClickListener(this);
		lista_mapa.setOnClickListener(this);
		bTiempos.setOnClickListener(this);
		submit_button.setOnClickListener(this);

		// Stops are loaded synchronously before the line parse starts. The saved line position is
		// applied later, in ParseTask.onPostExecute.
		loadSpinnerParadas();
		// Builds the favourite spinner. An empty table still gives one entry, a placeholder
		// message.
		loadSpinnerData();

		// Parses the line data file in the background. If the file is missing, the no-data dialog
		// appears.
		new ParseTask().execute();

		AdRequest adRequest = (new AdRequest.Builder()).build();
		adView.loadAd(adRequest);

		// Runs on every stop selection, whether it came from a tap, from the stop search result or
		// from the initial restore.
		paradasbus
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
											   View view,
											   int position,
											   long id) {
						// The position indexes los_codigos, which holds the code for the stop name
						// at that same position in the spinner.
						String codigo = los_codigos.get(position)
								.toString();
						Log.i("METROXX,XXX: ", " " + position);
						// The first callback comes from the restore in loadSpinnerParadas, so it
						// leaves the saved text alone. Every later one writes the chosen code and
						// moves the cursor to its end.
						if (inicio.equals("si")) {
						} else {
							mTiempos.setText(codigo);
							mTiempos.setSelection(codigo.length());
						}
						inicio = "no";
						// Each selection re-probes the server so that ok_alertita is current
						// before an arrival refresh.
						new CheckInternetTask_EMT2().execute();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}

				});
	}

	/**
	 * Asks for a 32-bit RGBA window surface once the window exists.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();

		window.setFormat(PixelFormat.RGBA_8888);
	}

	/**
	 * When the user comes back, the app checks connectivity first. The line parse is repeated only
	 * if it never produced a list, so a list that is already loaded is not parsed again.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		if (!(ConnectionManager.hayConexion(this))) {
			showDialog(NO_CONNECTION_ID);
		} else {
			if (estaciones == null) {
				new ParseTask().execute();
			}
		}
	}

	/**
	 * All buttons registered in onCreate are handled here, switched on the view id.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.delete_fav:
				// A selection containing any of these phrases is treated as the header or
				// placeholder row, not as a saved favourite, so deletion needs a real favourite to
				// be chosen first.
				if (favourite.contains("favorito(s)")
						|| favourite.contains("favourite(s)")
						|| favourite.contains("No tienes favoritos")
						|| favourite.contains("Fav list is empty")) {
					Toast toast = Toast
							.makeText(
									this,
									getString(R.string.select_fav_first),
									Toast.LENGTH_LONG);
					toast.show();
				} else {
					// Asks for confirmation and names the favourite. Only the positive button
					// deletes, and it then rebuilds the favourite spinner so the header count
					// updates.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.borrar_fav);
					builder.setIcon(R.drawable.emt);
					builder.setMessage(getString(R.string.borrar_fav_really)
							+ "\n" + favourite);
					builder.setCancelable(false)
							.setNegativeButton(R.string.no,
									new DialogInterface.OnClickListener() {
										public void onClick(
												final DialogInterface dialog,
												final int id) {
											dialog.cancel();
										}
									})
							.setPositiveButton(R.string.si,
									new DialogInterface.OnClickListener() {
										public void onClick(
												final DialogInterface dialog,
												final int id) {
											eliminar_fav();
											loadSpinnerData();
										}
									});
					builder.show();
				}
				break;
			case R.id.fav_emt:
				// The proximity button needs a stop number in the field. An empty field stops here
				// with a toast.
				num_parada = mTiempos.getText().toString();
				if (num_parada.equals("")) {
					Toast toast = Toast.makeText(this,
							getString(R.string.sin_parada),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					// Opens the shared stop database. A failure in createDataBase is logged and
					// the code still goes on to open it.
					DBAdapter_Paradas db = DBAdapter_Paradas
							.getDBAdapterInstance(this);
					try {
						db.createDataBase();
					} catch (IOException ioe) {
						Log.i("*** select ", ioe.getMessage());
					}
					db.openDataBase();

					Cursor res = db.getAllTitles();
					// Every row's column 1 is compared with the typed number. On a match the
					// stop's name and two coordinates are copied from columns 2 to 4. If several
					// rows matched, the last one's values would be kept.
					if (res.moveToFirst()) {
						do {
							if (num_parada.equals(res.getString(1))) {
								codigo_parada = res.getString(1);
								nombre_de_parada = res.getString(2);
								latitud_parada = res.getString(3);
								longitud_parada = res.getString(4);
								cogido = "ok";
								db.close();
							}

						} while (res.moveToNext());
					}

					db.close();
					// cogido is still "ko" only when no row matched. A match goes on to the probe,
					// which then launches the proximity screen with the copied values.
					if (cogido.equals("ko")) {
						Toast toast = Toast
								.makeText(
										this,
										getString(R.string.no_hay_tal_parada),
										Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						new CheckInternetTask2().execute();
					}
				}

				break;
			case R.id.submit_button:
				num_parada = mTiempos.getText().toString();
				alertita();
				break;
			case R.id.incidents_emt:
				new CheckInternetTask_EMT().execute();

				break;

			case R.id.mapa_emt:
				new CheckInternetTask1().execute();

				break;

			case R.id.lista_emt:
				// The location manager is fetched here because the failure branch of
				// CheckInternetTask reads it to choose its message.
				locationManagers = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				new CheckInternetTask().execute();

				break;

			// The search screen gets the whole line list and the current line position. Its chosen
			// index comes back through onActivityResult under the key ESTACION.
			case R.id.search_origin:
				Intent i = new Intent(this, SearchDialogActivity_emt.class);
				i.putExtra("ESTACIONES", estaciones);
				i.putExtra("POSICION", origen.getSelectedItemPosition());
				startActivityForResult(i, SEARCH_ORIGIN_REQUEST_CODE);
				break;
			case R.id.search_stops:
				// Same for stops. The list goes in as PARADAS, and the current position as
				// POSITION.
				Intent i1 = new Intent(this, SearchDialogActivity_emt_stops.class);
				i1.putExtra("PARADAS", las_paradas);
				i1.putExtra("POSITION", paradasbus.getSelectedItemPosition());
				startActivityForResult(i1, SEARCH_STOPS_REQUEST_CODE);
				break;
			case R.id.submit_button_1:
				new CheckInternetTask_CTM().execute();
				break;
			case R.id.submit_button_vuelta:
				new CheckInternetTask_CTM1().execute();
				break;
			case R.id.submit_button_tarifas:
				new CheckInternetTask_CTM2().execute();
				break;
			// Wait times need a typed stop. The value is kept in num_parada_panel and sent as an
			// extra once the probe succeeds.
			case R.id.submit_tiempo_espera:
				num_parada_panel = mTiempos.getText().toString();
				if (num_parada_panel.equals("")) {
					Toast toast = Toast.makeText(this,
							getString(R.string.sin_parada),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					new CheckInternetTask_EMT1().execute();

				}

				break;

			default:
				break;
		}

	}

	/**
	 * Both extras are read whatever the request was, and Bundle.getInt gives 0 when a key is
	 * absent. The request code decides which spinner moves, and a stop selection then fires the
	 * paradasbus listener, which copies the code into the field.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			Bundle extras = data.getExtras();
			int estacion = extras.getInt("ESTACION");
			int parada = extras.getInt("PARADAS");

			if (requestCode == SEARCH_ORIGIN_REQUEST_CODE) {
				origen.setSelection(estacion);
			}
			if (requestCode == SEARCH_STOPS_REQUEST_CODE) {
				paradasbus.setSelection(parada);
			}
		}
	}

	/**
	 * Builds the managed dialogs for showDialog. Both are non-cancelable, so the user has to pick
	 * one of the two buttons. An unknown id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
			case NO_CONNECTION_ID:
				// With no connection the user can close the screen or open the wireless settings.
				// The settings choice leaves this activity in place, so onRestart checks again on
				// return.
				builder.setMessage(getString(R.string.no_internet_message))
						.setTitle(getString(R.string.no_internet_title))
						.setCancelable(false)
						.setNegativeButton(getString(R.string.close_app),
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										EMTFormNougat.this.finish();
									}
								})
						.setPositiveButton(
								getString(R.string.enable_network),
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										dialog.dismiss();
										startActivity(new Intent(
												Settings.ACTION_WIRELESS_SETTINGS));
									}
								});
				dialog = builder.create();
				break;

			case NO_DATA_ID:
				// With no line data file the user can close the screen or go to the preferences
				// screen.
				builder.setMessage(getString(R.string.no_data_message))
						.setTitle(getString(R.string.no_data_title))
						.setCancelable(false)
						.setNegativeButton(getString(R.string.close_app),
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										EMTFormNougat.this.finish();
									}
								})
						.setPositiveButton(
								getString(R.string.update_db),
								new DialogInterface.OnClickListener() {

									public void onClick(
											final DialogInterface dialog,
											final int id) {
										dialog.dismiss();
										// finish() runs first, so this screen is not left
										// underneath the preferences screen on the back stack.
										EMTFormNougat.this.finish();
										Intent prefsActivity = new Intent(
												getBaseContext(),
												Preferencias.class);
										startActivity(prefsActivity);
									}
								});
				dialog = builder.create();
				break;

			default:
				dialog = null;

		}

		return dialog;
	}

	/**
	 * Adds the single help entry. Returning true makes the menu shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, AYUDA, 0, R.string.menu_ayuda);
		return true;
	}

	/**
	 * Only the help entry is handled, and it opens a non-cancelable dialog that has a single back
	 * button. Any other item returns false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case AYUDA:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.ayuda_title_emt);
				builder.setIcon(R.drawable.emt);
				builder.setMessage(getString(R.string.ayuda_emt));
				builder.setCancelable(false).setNegativeButton(R.string.volver,
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
												final int id) {
								dialog.cancel();
							}
						});
				builder.show();

				return true;
		}
		return false;
	}

	// Clase para procesar el fichero de datos de líneas
	private class ParseTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Returns 0 only when the data file is absent, which leads to the no-data dialog. In every
		 * other case it returns 1. A FileNotFoundException is printed and 1 is still returned,
		 * leaving estaciones unchanged.
		 */
		@Override
		protected Integer doInBackground(Void... arg0) {
			int filePresent = 1;
			try {
				if (!existe("datos_emt.dat")) {
					return 0;
				} else {

					String nombreFichero = "datos_emt.dat";
					Context context = EMTFormNougat.this;
					FileInputStream fis = context.openFileInput(nombreFichero);

					ParserLineasEMT parser = new ParserLineasEMT();
					// The parser reads the whole stream and keeps the lines it built, which are
					// then taken with getListaEstaciones. Writing the field here in the background
					// is fine because only onPostExecute reads it next.
					parser.parseEstaciones(fis, context);
					estaciones = parser.getListaEstaciones();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			return filePresent;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// 0 means there is no data file. Any other value means the list is ready to bind on
			// the UI thread.
			if (result == 0) {
				showDialog(NO_DATA_ID);
			} else {

				ArrayAdapter<Estacion> adapter = new ArrayAdapter<Estacion>(
						EMTFormNougat.this, R.layout.spinner_layout,
						estaciones);
				adapter.setDropDownViewResource(R.layout.spinner_layout_2);
				origen.setAdapter(adapter);
				// The saved line position is applied only now, because the line spinner has no
				// adapter until parsing ends.
				origen.setSelection(estacion_elegida_inicio);
				// The saved stop text is put back here, after the stop spinner's first selection
				// has already happened.
				mTiempos.setText(edit_parada_elegida_inicio);
			}
		}

		/**
		 * Linear scan of this app's private file names for an exact, case-sensitive match.
		 */
		private boolean existe(String nombre) {
			boolean existe = false;
			String[] ficheros = fileList();

			for (int i = 0; i < ficheros.length; i++) {
				String fichero = ficheros[i];
				if (fichero.equals(nombre)) {
					existe = true;
					break;
				}
			}
			return existe;
		}
	}

	/**
	 * Saves the pair of nombre_parada (the label) and num_parada (the stop number) as a favourite.
	 * It confirms with a toast, clears parada_existe and rebuilds the favourite spinner so the new
	 * entry appears.
	 */
	private void agregardb_emt() {

		db = new DBAdapter_Fav_EMT(this);
		db.open();
		db.insertTitle(nombre_parada, num_parada);
		Toast toast = Toast.makeText(this,
				getString(R.string.emt_db_agregado1) + " "
						+ nombre_parada + " "
						+ getString(R.string.emt_db_agregado),
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
		db.close();

		parada_existe = "no";
		loadSpinnerData();
	}

	/**
	 * Rebuilds the favourite spinner from the table's names. Position 0 always holds a synthetic
	 * row: a placeholder when there are no favourites, otherwise a header with the count. For
	 * example, three favourites give four entries, "adapter_1 3 adapter_2" followed by the three
	 * names.
	 */
	private void loadSpinnerData() {
		db = new DBAdapter_Fav_EMT(this);

		List<String> labels = db.getAllFavs();
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_layout_2, labels);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		if (dataAdapter.isEmpty()) {
			dataAdapter.insert(getString(R.string.adapter_vacio), 0);
		} else {
			// The count is taken before the header is inserted, so it counts only real favourites.
			int cantidad = dataAdapter.getCount();
			dataAdapter.insert(getString(R.string.adapter_1) + " "
					+ cantidad + " " + getString(R.string.adapter_2), 0);
		}

		fav_spinner.setAdapter(dataAdapter);

	}

	/**
	 * Finds the favourite whose name equals the chosen label and puts its stop number into the
	 * stop field. It also records the row id for later deletion.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position,
							   long id) {
		favourite = parent.getItemAtPosition(position).toString();
		db = new DBAdapter_Fav_EMT(this);
		db.open();
		String parada_tiempos = "";
		Cursor c = db.getAllTitles();
		// Column 1 is the favourite name and column 2 is the stop number. The header row matches
		// no name, so it leaves the field alone.
		if (c.moveToFirst()) {
			do {

				if (favourite.equals(c.getString(1))) {
					parada_existe = "si";
					parada_tiempos = c.getString(2);
					rowid = c.getLong(0);
					db.close();
				}

			} while (c.moveToNext());
		}
		db.close();

		// The field changes only when a favourite matched, so picking the header keeps whatever
		// was typed.
		if (parada_tiempos.equals("")) {
		} else {
			mTiempos.setText(parada_tiempos);
			mTiempos.setSelection(parada_tiempos.length());

		}
	}

	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * Looks up the id and stop number of the favourite whose name equals the selected label, then
	 * deletes that id. If nothing matches, id 0 goes to deleteTitle, and its boolean result
	 * chooses the toast.
	 */
	private void eliminar_fav() {
		db = new DBAdapter_Fav_EMT(this);
		db.open();

		int viejito_id = 0;
		String parada = "";
		Cursor c = db.getAllTitles();
		if (c.moveToFirst()) {
			do {
				if (favourite.equals(c.getString(1))) {
					viejito_id = c.getInt(0);
					parada = c.getString(2);
				}
				db.close();
			} while (c.moveToNext());
		}
		db.close();
		db.open();
		// The favourite table is opened again before deleting, because the scan above closed it.
		if (db.deleteTitle(viejito_id)) {
			// *** tell the user that deletion was successful
			Toast toast = Toast.makeText(this,
					getString(R.string.emt_db_eliminado) + " "
							+ favourite + " ("
							+ getString(R.string.la_parada) + " "
							+ parada + ") "
							+ getString(R.string.emt_db_eliminado1),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.show();
			db.close();
			loadSpinnerData();

		} else {
			// *** tell the user that the deletion failed
			Toast toast = Toast.makeText(this,
					getString(R.string.emt_db_eliminado2),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.show();
			db.close();

		}

	}

	/**
	 * Opens the proximity list screen and returns 100. The progress loop in CheckInternetTask
	 * compares against that value, so it runs exactly once.
	 */
	public int doSomeTasks() {

		Intent proximity = new Intent(this, EMTProximityDisplayList.class);

		startActivity(proximity);

		return 100;

	}

	/**
	 * On every return to the screen, favourites are reloaded, since they may have changed
	 * elsewhere, and the probe behind ok_alertita runs again. The ad is resumed to match the pause
	 * in onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
		loadSpinnerData();
		new CheckInternetTask_EMT2().execute();

	}

	/**
	 * Probes the server and then opens the single-stop proximity screen with the stop found in
	 * onClick. onPreExecute runs on the UI thread and picks the best enabled location provider for
	 * fine accuracy, low power and no altitude or bearing.
	 */
	class CheckInternetTask2 extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ok = "ok";
			locationManagers = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			provider = locationManagers.getBestProvider(criteria, true);

		}

		@Override
		protected String doInBackground(String... urls) {

			if (!IsReachable(EMTFormNougat.this)) {
				ok = "ko";
			} else {
				ok = "ok";
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			// On success the stop position and field text are saved through base_datos1 before the
			// screen starts, so the next onCreate restores them.
			if (ok.equals("ok")) {
				cogido = "ko";
				Intent myIntent = new Intent().setClass(EMTFormNougat.this,
						EMT2ProximityDisplay.class);

				myIntent.putExtra("key1", codigo_parada);
				myIntent.putExtra("key2", nombre_de_parada);
				myIntent.putExtra("key3", latitud_parada);
				myIntent.putExtra("key4", longitud_parada);

				// FLAG_ACTIVITY_NEW_TASK starts the target as if from outside an activity; the
				// launch still works from here.
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				base_datos1();
				startActivity(myIntent);
			} else {

				Toast toast = Toast.makeText(EMTFormNougat.this,
						getString(R.string.nointernet), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				cogido = "ko";
			}
		}
	}

	/**
	 * Probes the server and opens the proximity map screen. Failure shows the toast for no
	 * connection.
	 */
	class CheckInternetTask1 extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ok = "ok";
		}

		@Override
		protected String doInBackground(String... urls) {

			if (!IsReachableWelbits(EMTFormNougat.this)) {
				ok = "ko";
			} else {
				ok = "ok";
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			if (ok.equals("ok")) {
				Intent i = new Intent(EMTFormNougat.this, EMTProximityDisplay.class);
				startActivity(i);
			} else {
				Toast toast = Toast.makeText(EMTFormNougat.this,
						getString(R.string.nointernet1), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	/**
	 * When the probe succeeds, a spinner-style progress dialog is shown and a worker thread opens
	 * the proximity list through doSomeTasks. The first call returns 100, so the thread sleeps
	 * 1200 ms, posts progress 100, waits another 2000 ms and dismisses the dialog, about 3.2 s in
	 * total.
	 */
	class CheckInternetTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ok = "ok";

		}

		@Override
		protected String doInBackground(String... urls) {

			if (!IsReachable(EMTFormNougat.this)) {
				ok = "ko";
			} else {
				ok = "ok";
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			if (ok.equals("ok")) {

				dialog = new ProgressDialog(EMTFormNougat.this);

				dialog.setCancelable(true);
				dialog.setMessage(getString(R.string.procesando));
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setProgress(0);
				dialog.setMax(100);
				dialog.show();
				progressBarStatus = 0;
				new Thread(new Runnable() {
					public void run() {
						// The loop condition is evaluated on the worker thread, while the posted
						// runnable only copies the value into the dialog on the UI thread.
						while (progressBarStatus < 100) {
							progressBarStatus = doSomeTasks();
							try {
								Thread.sleep(1200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							progressBarHandler.post(new Runnable() {
								public void run() {
									dialog.setProgress(progressBarStatus);
								}
							});
						}
						if (progressBarStatus >= 100) {
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							dialog.dismiss();
						}
					}
				}).start();

			} else {
                // The failure message depends on whether the GPS provider is enabled. This uses
                // the location manager fetched in onClick before the task started.
                String message = (locationManagers
                        .isProviderEnabled(LocationManager.GPS_PROVIDER)) ? getString(R.string.nogpsorinternet)
                        : getString(R.string.nogpsorinternet_main);
				Toast toast = Toast.makeText(EMTFormNougat.this, message,
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

			}

		}

	}

	/**
	 * Only refreshes ok_alertita. It opens nothing, so it can run quietly on resume and on every
	 * stop selection.
	 */
	class CheckInternetTask_EMT2 extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ok_emt = "ok";
			ok_alertita = "ok";
		}

		@Override
		protected String doInBackground(String... urls) {

			if (!IsReachable_emt(EMTFormNougat.this)) {
				ok_emt = "ko";
			} else {
				ok_emt = "ok";
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			if (ok_emt.equals("ok")) {
				ok_alertita = "ok";
			} else {
				ok_alertita = "ko";
			}
		}
	}
	
	/**
	 * Refreshes the arrival dialog for the stop in num_parada. If the last quiet probe failed it
	 * shows a toast. Otherwise it checks whether that stop is already a favourite, recording the
	 * favourite's name and row id, and then runs Dialogo.
	 */
	private void alertita() {
		String adapter_llamada;
		parada_existe = "no";
		adapter_llamada = num_parada;

		// Dialogo's URL and dialog title both read this field, so it has to be set before the task
		// runs.
		nombre_de_la_parada = adapter_llamada;

		// ok_alertita reflects the most recent CheckInternetTask_EMT2 run. It starts as "ok", so a
		// refresh before any probe has finished is allowed.
		if (ok_alertita.equals("ko")) {
			Toast toast = Toast.makeText(this,
					getString(R.string.nointernet_or_emt1),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			db = new DBAdapter_Fav_EMT(this);
			db.open();
			Cursor c = db.getAllTitles();
			if (c.moveToFirst()) {
				do {

					// Column 2 holds the stop number. A match sets parada_existe to "si", which
					// later enables delete and disables add in the dialog.
					if (adapter_llamada.equals(c.getString(2))) {
						parada_existe = "si";
						fav_nombre = c.getString(1);
						rowid = c.getLong(0);
						db.close();
					}

				} while (c.moveToNext());
			}
			db.close();
			new Dialogo().execute();
		}
	}

	/**
	 * Fills the stop spinner from the shared stop database. Names and codes come from two separate
	 * queries that are used side by side by index.
	 */
	private void loadSpinnerParadas() {
		// database handler
		DBAdapter_Paradas db = DBAdapter_Paradas.getDBAdapterInstance(this);
		try {
			db.createDataBase();
		} catch (IOException ioe) {
			Log.i("*** select ", ioe.getMessage());
		}
		db.openDataBase();
		// Spinner Drop down elements
		las_paradas = db.getAllStops();
		los_codigos = db.getAllCodes();
		db.close();
		// Creating adapter for spinner

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_layout, las_paradas);

		dataAdapter.setDropDownViewResource(R.layout.spinner_layout_2);

		// attaching data adapter to spinner
		paradasbus.setAdapter(dataAdapter);

		// Setting the restored position fires the paradasbus listener once it has been attached.
		// Because inicio is still "si", that first call leaves the stop field as it is.
		paradasbus.setSelection(parada_elegida_inicio);
	}

	/**
	 * Probes the server and opens the wait-times screen for the stop number kept in
	 * num_parada_panel. The extra "activity" tells that screen which screen called it.
	 */
	class CheckInternetTask_EMT1 extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ok_emt = "ok";
		}

		@Override
		protected String doInBackground(String... urls) {

			if (!IsReachable_citram(EMTFormNougat.this)) {
				ok_emt = "ko";
			} else {
				ok_emt = "ok";
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			if (ok_emt.equals("ok")) {
				Intent myIntent = new Intent().setClass(EMTFormNougat.this,
						TiemposUrbanos.class);
				myIntent.putExtra("parada1", num_parada_panel);
				myIntent.putExtra("activity", "emt");
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				base_datos1();
				startActivity(myIntent);
			} else {
				Toast toast = Toast.makeText(EMTFormNougat.this,
						getString(R.string.nointernet_or_emt1),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	/**
	 * Probes the server and opens the fare screen for the selected line, passing its name and
	 * code. The line position is saved first through base_datos.
	 */
	class CheckInternetTask_CTM2 extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ok_ctm = "ok";
		}

		@Override
		protected String doInBackground(String... urls) {

			if (!IsReachable_ctm(EMTFormNougat.this)) {
				ok_ctm = "ko";
			} else {
				ok_ctm = "ok";
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			if (ok_ctm.equals("ok")) {

				String linea = ((Estacion) origen.getSelectedItem())
						.getNombre();
				String codigo = ((Estacion) origen.getSelectedItem())
						.getCodigo();
				Intent myIntent2 = new Intent().setClass(EMTFormNougat.this,
						EMT_tarifas_info.class);

				myIntent2.putExtra("key1", linea);
				myIntent2.putExtra("key2", codigo);

				myIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				base_datos();
				startActivity(myIntent2);
			} else {
				Toast toast1 = Toast.makeText(EMTFormNougat.this,
						getString(R.string.nointernet_or_emt),
						Toast.LENGTH_LONG);
				toast1.setGravity(Gravity.CENTER, 0, 0);
				toast1.show();
			}
		}
	}

	/**
	 * Probes the server and opens the return-direction route screen. It passes the raw line code,
	 * a shortened code for the map, the line name and the direction "vuelta".
	 */
	class CheckInternetTask_CTM1 extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ok_ctm = "ok";
		}

		@Override
		protected String doInBackground(String... urls) {

			if (!IsReachable_ctm(EMTFormNougat.this)) {
				ok_ctm = "ko";
			} else {
				ok_ctm = "ok";
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			if (ok_ctm.equals("ok")) {
				Estacion est = (Estacion) origen.getSelectedItem();
				String linea = est.getCodigo();
				String linea_mapa = est.getNombre();
				Intent intent3;
				String codigo_linea;
				if ((linea != null) && (linea.length() != 0)) {
					codigo_linea = est.getCodigo();
					// Everything from the first hyphen onward is dropped, and then so are the
					// first two characters. For example, "AB123-X" becomes "AB123" and then "123".
					// A null or empty code sends "----" instead.
					codigo_linea = codigo_linea.replaceAll("\\-.*", "")
							.substring(2);
				} else {
					codigo_linea = "----";
				}
				intent3 = new Intent(EMTFormNougat.this,
						EMT_PlanoyMapa_Vuelta.class);
				intent3.putExtra("linea", linea);
				intent3.putExtra("plano", codigo_linea);
				intent3.putExtra("linea_mapa", linea_mapa);
				intent3.putExtra("ida_vuelta", "vuelta");
				base_datos();
				startActivity(intent3);
			} else {
				Toast toast1 = Toast.makeText(EMTFormNougat.this,
						getString(R.string.nointernet_or_emt),
						Toast.LENGTH_LONG);
				toast1.setGravity(Gravity.CENTER, 0, 0);
				toast1.show();
			}
		}
	}

	/**
	 * Same as CheckInternetTask_CTM1 except that it opens the outward-direction screen and sends
	 * "ida".
	 */
	class CheckInternetTask_CTM extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ok_ctm = "ok";
		}

		@Override
		protected String doInBackground(String... urls) {

			if (!IsReachable_ctm(EMTFormNougat.this)) {
				ok_ctm = "ko";
			} else {
				ok_ctm = "ok";
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			if (ok_ctm.equals("ok")) {
				Estacion esta = (Estacion) origen.getSelectedItem();
				String linea = esta.getCodigo();
				String linea_mapa = esta.getNombre();
				String codigo_linea;
				if ((linea != null) && (linea.length() != 0)) {
					codigo_linea = esta.getCodigo();
					// Same derivation as the return screen: cut at the first hyphen, then drop two
					// leading characters.
					codigo_linea = codigo_linea.replaceAll("\\-.*", "")
							.substring(2);
				} else {
					codigo_linea = "----";
				}
				Intent intent2 = new Intent(EMTFormNougat.this,
						EMT_PlanoyMapa_Ida.class);
				intent2.putExtra("linea", linea);
				intent2.putExtra("linea_mapa", linea_mapa);
				intent2.putExtra("plano", codigo_linea);
				intent2.putExtra("ida_vuelta", "ida");
				base_datos();
				startActivity(intent2);
			} else {
				Toast toast = Toast.makeText(EMTFormNougat.this,
						getString(R.string.nointernet_or_emt),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	/**
	 * Probes the server and opens the incidents screen. When the default locale is not exactly
	 * es_ES, a toast is shown first, and the screen opens anyway.
	 */
	class CheckInternetTask_EMT extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ok_emt = "ok";
		}

		@Override
		protected String doInBackground(String... urls) {

			if (!IsReachable_emt(EMTFormNougat.this)) {
				ok_emt = "ko";
			} else {
				ok_emt = "ok";
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			if (ok_emt.equals("ok")) {
				if (Locale.getDefault().toString().equals("es_ES")) {
					Intent incidencias = new Intent(EMTFormNougat.this,
							EMT_Incidencias.class);
					startActivity(incidencias);
				} else {
					Toast toast = Toast.makeText(EMTFormNougat.this,
							getString(R.string.spanish_version),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
					Intent incidencias = new Intent(EMTFormNougat.this,
							EMT_Incidencias.class);
					startActivity(incidencias);
				}
			} else {
				Toast toast = Toast.makeText(EMTFormNougat.this,
						getString(R.string.nointernet_or_emt),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	/**
	 * Saves the line spinner position into row 1, which onCreate reads on the next start. The
	 * table is opened and closed around the single update.
	 */
	private void base_datos() {
		db_estacion.open();
		db_estacion.updateTitle(1, origen.getSelectedItemPosition());
		db_estacion.close();
	}

	/**
	 * Saves the stop spinner position and the current stop field text into row 1 of the stop
	 * table, for onCreate to restore.
	 */
	private void base_datos1() {
		db_estacion1.open();
		db_estacion1.updateTitle(1, paradasbus.getSelectedItemPosition(),
				mTiempos.getText().toString());
		db_estacion1.close();
	}

	/**
	 * Returns true only when there is an active connected network and an HTTPS request to the
	 * fixed host answers with one of the listed statuses. Because it does network I/O it has to
	 * run off the main thread, as every caller here does from doInBackground. The connect timeout
	 * is 30 s, and any IOException gives false.
	 */
	public static boolean IsReachable(Context context) {

		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {
			try {
				HttpURLConnection urlc = (HttpURLConnection) (new URL(
						"https://www.crtm.es").openConnection());
				urlc.setRequestProperty("User-Agent", "Android Application");
				urlc.setRequestProperty("Connection", "close");
				urlc.setConnectTimeout(1000 * 30);
				urlc.connect();

				// Accepted statuses are 200 to 208, 226 and 501; anything else, redirects
				// included, counts as unreachable. After the response has been read, repeated
				// getResponseCode calls return the same cached status.
				if (urlc.getResponseCode() == 501
						|| urlc.getResponseCode() == 200
						|| urlc.getResponseCode() == 201
						|| urlc.getResponseCode() == 202
						|| urlc.getResponseCode() == 203
						|| urlc.getResponseCode() == 204
						|| urlc.getResponseCode() == 205
						|| urlc.getResponseCode() == 206
						|| urlc.getResponseCode() == 207
						|| urlc.getResponseCode() == 208
						|| urlc.getResponseCode() == 226)
					return (true);
				else
					return (false);
			} catch (IOException e)
			{
				return (false);
			}
		} else
			return (false);
	}

	/**
	 * Same probe, with the same host and timeout, used before opening the proximity map. The
	 * accepted statuses are the same set, only listed in a different order.
	 */
	public static boolean IsReachableWelbits(Context context) {

		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {
			try {
				HttpURLConnection urlc = (HttpURLConnection) (new URL(
						"https://www.crtm.es").openConnection());
				urlc.setRequestProperty("User-Agent", "Android Application");
				urlc.setRequestProperty("Connection", "close");
				urlc.setConnectTimeout(1000 * 30);
				urlc.connect();

				if (urlc.getResponseCode() == 200
						|| urlc.getResponseCode() == 201
						|| urlc.getResponseCode() == 202
						|| urlc.getResponseCode() == 203
						|| urlc.getResponseCode() == 204
						|| urlc.getResponseCode() == 205
						|| urlc.getResponseCode() == 206
						|| urlc.getResponseCode() == 207
						|| urlc.getResponseCode() == 208
						|| urlc.getResponseCode() == 226
						|| urlc.getResponseCode() == 501)
					return (true);
				else
					return (false);
			} catch (IOException e)
			{
				return (false);
			}
		} else
			return (false);
	}

	/**
	 * Same probe, used by the three line tasks before the fare and route screens.
	 */
	public static boolean IsReachable_ctm(Context context) {

		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {
			try {
				HttpURLConnection urlc = (HttpURLConnection) (new URL(
						"https://www.crtm.es").openConnection());
				urlc.setRequestProperty("User-Agent", "Android Application");
				urlc.setRequestProperty("Connection", "close");
				urlc.setConnectTimeout(1000 * 30);
				urlc.connect();

				if (urlc.getResponseCode() == 501
						|| urlc.getResponseCode() == 200
						|| urlc.getResponseCode() == 201
						|| urlc.getResponseCode() == 202
						|| urlc.getResponseCode() == 203
						|| urlc.getResponseCode() == 204
						|| urlc.getResponseCode() == 205
						|| urlc.getResponseCode() == 206
						|| urlc.getResponseCode() == 207
						|| urlc.getResponseCode() == 208
						|| urlc.getResponseCode() == 226)
					return (true);
				else
					return (false);
			} catch (IOException e)
			{
				return (false);
			}
		} else
			return (false);
	}

	/**
	 * Same probe, used for incidents and for the quiet ok_alertita refresh.
	 */
	public static boolean IsReachable_emt(Context context) {

		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {
			try {
				HttpURLConnection urlc = (HttpURLConnection) (new URL(
						"https://www.crtm.es").openConnection());
				urlc.setRequestProperty("User-Agent", "Android Application");
				urlc.setRequestProperty("Connection", "close");
				urlc.setConnectTimeout(1000 * 30);
				urlc.connect();

				if (urlc.getResponseCode() == 501
						|| urlc.getResponseCode() == 200
						|| urlc.getResponseCode() == 201
						|| urlc.getResponseCode() == 202
						|| urlc.getResponseCode() == 203
						|| urlc.getResponseCode() == 204
						|| urlc.getResponseCode() == 205
						|| urlc.getResponseCode() == 206
						|| urlc.getResponseCode() == 207
						|| urlc.getResponseCode() == 208
						|| urlc.getResponseCode() == 226)
					return (true);
				else
					return (false);
			} catch (IOException e)
			{
				return (false);
			}
		} else
			return (false);
	}
	/**
	 * Same probe, used before the wait-times screen.
	 */
	public static boolean IsReachable_citram(Context context) {

		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {
			try {
				HttpURLConnection urlc = (HttpURLConnection) (new URL(
						"https://www.crtm.es").openConnection());
				urlc.setRequestProperty("User-Agent", "Android Application");
				urlc.setRequestProperty("Connection", "close");
				urlc.setConnectTimeout(1000 * 30);
				urlc.connect();

				if (urlc.getResponseCode() == 501
						|| urlc.getResponseCode() == 200
						|| urlc.getResponseCode() == 201
						|| urlc.getResponseCode() == 202
						|| urlc.getResponseCode() == 203
						|| urlc.getResponseCode() == 204
						|| urlc.getResponseCode() == 205
						|| urlc.getResponseCode() == 206
						|| urlc.getResponseCode() == 207
						|| urlc.getResponseCode() == 208
						|| urlc.getResponseCode() == 226)
					return (true);
				else
					return (false);
			} catch (IOException e)
			{
				return (false);
			}
		} else
			return (false);
	}
	
	/**
	 * Releases the ad view and dismisses any arrival dialog that is still open, so its window does
	 * not outlive the activity.
	 */
	public void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
		
		if (dialogito != null) {
			dialogito.dismiss();
		}

		
	}

	@Override
	public void onPause() {
		// The ad is paused before the superclass call, which mirrors the resume in onResume.
		adView.pause();
		super.onPause();
	}

	/**
	 * Fetches arrivals for nombre_de_la_parada as XML and shows them in a dialog with refresh,
	 * delete-favourite and add-favourite buttons.
	 */
	class Dialogo extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The results are cleared before every fetch, so stale lists from an earlier stop can
			// never be shown if this fetch fails.
			destino = null;
			linea = null;
			distancia = null;
			holas = "";
			tiempo = null;
		}

		@Override
		protected String doInBackground(String... urls) {
			try {
				// Uses Jsoup with an XML parser and a 60 s timeout. Any exception, whether I/O,
				// null or other, sets destino to null, and onPostExecute then shows the
				// invalid-stop toast.
				Document doc = Jsoup
						.connect(
								"https://servicios.emtmadrid.es:8443/geo/servicegeo.asmx/getArriveStop?idClient=YOUR_CLIENT_ID&passKey=YOUR_PASS_KEY&idStop="
										+ nombre_de_la_parada
										+ "&statistics="+ "medaigual" + "&cultureInfo="+ "medaigual" + "?")
						.userAgent(
								"Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/28.0.1468.0 Safari/537.36")
						.timeout(60000).parser(Parser.xmlParser()).get();
				// Each select returns every element with that tag name in document order. Entry i
				// of the four lists is treated as describing the same arriving bus.
				destino = doc.select("Destination");
				// Setting the default favourite label to the queried stop id here means an add
				// made after this fetch saves the stop under its own number unless the user types
				// a name.
				nombre_parada = nombre_de_la_parada;
				linea = doc.select("idLine");
				distancia = doc.select("DistanceBus");
				tiempo = doc.select("TimeLeftBus");
			} catch (IOException e) {
				destino = null;
				e.printStackTrace();
			} catch (NullPointerException e11) {
				destino = null;
				Log.e("Metro", "prob: ", e11);
			} catch (Exception e1) {
				destino = null;
				Log.e("Metro", "prob ", e1);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			String resulta = "";
			String resulta1 = "";
			String resulta2 = "";
			String resulta3 = "";
			String linea1 = "";
			String linea2 = "";
			String to4 = "";
			String linea4 = "";
			String linea5 = "";
			String linea6 = "";
			String tiempo1 = "";
			String tiempo2 = "";
			String tiempo3 = "";
			String tiempo4 = "";
			String tiempo5 = "";
			String distancia1 = "";
			String distancia2 = "";
			String distancia3 = "";
			String distancia4 = "";
			String distancia5 = "";

			String to1 = "";
			String to2 = "";
			String to5 = "";
			String to6 = "";

			// Each slot flag becomes "ok" only when all four values at that index were read. The
			// fourth slot's flag is linea4es, and its destination is held in to4.
			String linea1es = "ko";

			String linea2jahr = "ko";
			String linea3es = "ko";
			String linea4es = "ko";
			String linea5es = "ko";
			String linea6es = "ko";
			// "ko" when the bus has just left the stop (negative distance)
			String distancia1es = "ok", distancia2es = "ok", distancia3es = "ok";
			String distancia4es = "ok", distancia5es = "ok", distancia6es = "ok";
			String distancia_parada_th = "", tiempo_parada_th = "";
			String distancia_parada_th1 = "", tiempo_parada_th1 = "";
			String distancia_parada_th2 = "", tiempo_parada_th2 = "";
			String distancia_parada_th3 = "", tiempo_parada_th3 = "";
			String distancia_parada_th4 = "", tiempo_parada_th4 = "";
			String distancia_parada_th5 = "", tiempo_parada_th5 = "";

			// Any missing list means the fetch failed, and a toast reports the stop as invalid.
			if ((destino == null) || (linea == null) || (distancia == null)
					|| (tiempo == null)) {

				Toast toast = Toast.makeText(EMTFormNougat.this,
						getString(R.string.parada_valida), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				// Each slot is read in its own try block. An index past the end of a list leaves
				// that slot's flag "ko" and keeps any values read before the exception.
				try {
					to1 = destino.get(0).text();
					linea1 = linea.get(0).text();
					distancia1 = distancia.get(0).text();
					tiempo1 = tiempo.get(0).text();
					linea1es = "ok";
				} catch (IndexOutOfBoundsException e) {
				}
				try {

					to2 = destino.get(1).text();
					linea2 = linea.get(1).text();
					distancia2 = distancia.get(1).text();
					tiempo2 = tiempo.get(1).text();
					linea2jahr = "ok";
				} catch (IndexOutOfBoundsException e) {
				}
				try {

					resulta = destino.get(2).text();
					resulta1 = linea.get(2).text();
					resulta2 = distancia.get(2).text();
					resulta3 = tiempo.get(2).text();
					linea3es = "ok";
				} catch (IndexOutOfBoundsException e) {
				}
				try {

					to4 = destino.get(3).text();
					linea4 = linea.get(3).text();

					distancia3 = distancia.get(3).text();
					tiempo3 = tiempo.get(3).text();
					linea4es = "ok";
				} catch (IndexOutOfBoundsException e) {
				}

				try {

					to5 = destino.get(4).text();
					linea5 = linea.get(4).text();

					distancia4 = distancia.get(4).text();
					tiempo4 = tiempo.get(4).text();
					linea5es = "ok";
				} catch (IndexOutOfBoundsException e) {
				}

				try {

					to6 = destino.get(5).text();
					linea6 = linea.get(5).text();

					distancia5 = distancia.get(5).text();
					tiempo5 = tiempo.get(5).text();
					linea6es = "ok";
				} catch (IndexOutOfBoundsException e) {
				}
				// Distance is in metres. 0 gives no text. Any negative value means the bus has
				// just left, because integer division gives 0 or less, which is below 1. For 1 to
				// 999 m the metres are shown, for example "(350 m.)". From 1000 up it is shown as
				// kilometres with one decimal, for example 1500 gives "1.5" or "1,5" depending on
				// the locale.
				int aqui = 0;
				try {
					aqui = Integer.parseInt(distancia1);

					if (aqui == 0) {
						distancia_parada_th = "";
					} else {
						float hmet = ((float) aqui / 1000);
						int hmet1 = aqui / 1000;

						if (hmet1 < 1) {
							if (aqui < 0) {
								distancia_parada_th = getString(R.string.acaba_de_salir);
								distancia1es = "ko";
							} else {
								distancia_parada_th = getString(R.string.emt_menos_un_km)
										+ " (" + aqui + " m.)";
							}
						} else {
							// The decimal separator follows the default locale. The "1,0" check
							// can only match where the separator is a comma, and it shortens the
							// value to "1".
							String he = String.format("%.1f", hmet);
							if (he.equals("1,0")) {
								he = "1";
								distancia_parada_th = getString(R.string.emt_esta_a)
										+ " " + he + " "
										+ getString(R.string.emt_esta_a1);
							} else {
								distancia_parada_th = getString(R.string.emt_esta_a)
										+ " " + he + " "
										+ getString(R.string.emt_esta_a1);
							}
						}
					}

				} catch (NumberFormatException nfe) {
					System.out.println("Could not parse " + nfe);
				}
				// Same distance formatting for the second slot. A negative value sets
				// distancia2es.
				int aqui1 = 0;
				try {
					aqui1 = Integer.parseInt(distancia2);

					if (aqui1 == 0) {
						distancia_parada_th1 = "";
					} else {
						float hmet1 = ((float) aqui1 / 1000);
						int hmet2 = aqui1 / 1000;

						if (hmet2 < 1) {
							if (aqui1 < 0) {
								distancia_parada_th1 = getString(R.string.acaba_de_salir);
								distancia2es = "ko";
							} else {
								distancia_parada_th1 = getString(R.string.emt_menos_un_km)
										+ " (" + aqui1 + " m.)";
							}

						} else {
							String he1 = String.format("%.1f", hmet1);
							if (he1.equals("1,0")) {
								he1 = "1";
								distancia_parada_th1 = getString(R.string.emt_esta_a)
										+ " " + he1 + " "
										+ getString(R.string.emt_esta_a1);
							} else {
								distancia_parada_th1 = getString(R.string.emt_esta_a)
										+ " " + he1 + " "
										+ getString(R.string.emt_esta_a1);
							}
						}
					}

				} catch (NumberFormatException nfe) {
					System.out.println("Could not parse " + nfe);
				}

				// Same distance formatting for the third slot, whose values are held in the
				// resulta fields.
				int aqui2 = 0;
				try {
					aqui2 = Integer.parseInt(resulta2);

					if (aqui2 == 0) {
						distancia_parada_th2 = "";
					} else {
						float hmet2 = ((float) aqui2 / 1000);
						int hmet3 = aqui2 / 1000;

						if (hmet3 < 1) {
							if (aqui2 < 0) {
								distancia_parada_th2 = getString(R.string.acaba_de_salir);
								distancia3es = "ko";
							} else {
								distancia_parada_th2 = getString(R.string.emt_menos_un_km)
										+ " (" + aqui2 + " m.)";
							}

						} else {
							String he2 = String.format("%.1f", hmet2);
							if (he2.equals("1,0")) {
								he2 = "1";
								distancia_parada_th2 = getString(R.string.emt_esta_a)
										+ " " + he2 + " "
										+ getString(R.string.emt_esta_a1);
							} else {
								distancia_parada_th2 = getString(R.string.emt_esta_a)
										+ " " + he2 + " "
										+ getString(R.string.emt_esta_a1);
							}
						}
					}

				} catch (NumberFormatException nfe) {
					System.out.println("Could not parse " + nfe);
				}

				// Same formatting for the fourth slot.
				int aqui3 = 0;
				try {
					aqui3 = Integer.parseInt(distancia3);

					if (aqui3 == 0) {
						distancia_parada_th3 = "";
					} else {
						float hmet3 = ((float) aqui3 / 1000);
						int hmet4 = aqui3 / 1000;

						if (hmet4 < 1) {
							if (aqui3 < 0) {
								distancia_parada_th3 = getString(R.string.acaba_de_salir);
								distancia4es = "ko";
							} else {
								distancia_parada_th3 = getString(R.string.emt_menos_un_km)
										+ " (" + aqui3 + " m.)";
							}

						} else {
							String he3 = String.format("%.1f", hmet3);
							if (he3.equals("1,0")) {
								he3 = "1";
								distancia_parada_th3 = getString(R.string.emt_esta_a)
										+ " " + he3 + " "
										+ getString(R.string.emt_esta_a1);
							} else {
								distancia_parada_th3 = getString(R.string.emt_esta_a)
										+ " " + he3 + " "
										+ getString(R.string.emt_esta_a1);
							}
						}
					}

				} catch (NumberFormatException nfe) {
					System.out.println("Could not parse " + nfe);
				}

				// Same formatting for the fifth slot.
				int aqui8 = 0;
				try {
					aqui8 = Integer.parseInt(distancia4);

					if (aqui8 == 0) {
						distancia_parada_th4 = "";
					} else {
						float hmet4 = ((float) aqui8 / 1000);
						int hmet5 = aqui8 / 1000;

						if (hmet5 < 1) {
							if (aqui8 < 0) {
								distancia_parada_th4 = getString(R.string.acaba_de_salir);
								distancia5es = "ko";
							} else {
								distancia_parada_th4 = getString(R.string.emt_menos_un_km)
										+ " (" + aqui8 + " m.)";
							}

						} else {
							String he4 = String.format("%.1f", hmet4);
							if (he4.equals("1,0")) {
								he4 = "1";
								distancia_parada_th4 = getString(R.string.emt_esta_a)
										+ " " + he4 + " "
										+ getString(R.string.emt_esta_a1);
							} else {
								distancia_parada_th4 = getString(R.string.emt_esta_a)
										+ " " + he4 + " "
										+ getString(R.string.emt_esta_a1);
							}
						}
					}

				} catch (NumberFormatException nfe) {
					System.out.println("Could not parse " + nfe);
				}

				// Same formatting for the sixth slot.
				int aqui9 = 0;
				try {
					aqui9 = Integer.parseInt(distancia5);

					if (aqui9 == 0) {
						distancia_parada_th5 = "";
					} else {
						float hmet5 = ((float) aqui9 / 1000);
						int hmet6 = aqui9 / 1000;

						if (hmet6 < 1) {
							if (aqui9 < 0) {
								distancia_parada_th5 = getString(R.string.acaba_de_salir);
								distancia6es = "ko";
							} else {
								distancia_parada_th5 = getString(R.string.emt_menos_un_km)
										+ " (" + aqui9 + " m.)";
							}

						} else {
							String he5 = String.format("%.1f", hmet5);
							if (he5.equals("1,0")) {
								he5 = "1";
								distancia_parada_th5 = getString(R.string.emt_esta_a)
										+ " " + he5 + " "
										+ getString(R.string.emt_esta_a1);
							} else {
								distancia_parada_th5 = getString(R.string.emt_esta_a)
										+ " " + he5 + " "
										+ getString(R.string.emt_esta_a1);
							}
						}
					}

				} catch (NumberFormatException nfe) {
					System.out.println("Could not parse " + nfe);
				}

				// Time is in seconds. A value above 100000 is shown as unknown. 0 means arriving
				// now, except when the bus has just left, which shows nothing. 1 to 59 gives the
				// seconds message. Anything else is whole minutes by integer division, for example
				// 150 gives "2 min.".
				int aqui4 = 0;
				try {
					aqui4 = Integer.parseInt(tiempo1);

					if (aqui4 > 100000) {
						tiempo_parada_th = getString(R.string.emt_se_desconoce_tiempo);
					} else {
						int hmet3 = aqui4 / 60;
						if (aqui4 == 0) {
							if (distancia1es.equals("ko")) {
								tiempo_parada_th = "";
							} else {
								tiempo_parada_th = getString(R.string.emt_llega_ya);
							}
						} else {
							if (hmet3 < 1) {
								tiempo_parada_th = getString(R.string.emt_llega_secs);
							} else {
								tiempo_parada_th = getString(R.string.emt_llega_en)
										+ " " + hmet3 + " min.";
							}
						}
					}

				} catch (NumberFormatException nfe) {
					System.out.println("Could not parse " + nfe);
				}

				// Same time formatting for the second slot, which uses distancia2es for the
				// just-left check.
				int aqui5 = 0;
				try {
					aqui5 = Integer.parseInt(tiempo2);

					if (aqui5 > 100000) {
						tiempo_parada_th1 = getString(R.string.emt_se_desconoce_tiempo);
					} else {
						int hmet4 = aqui5 / 60;
						if (aqui5 == 0) {

							if (distancia2es.equals("ko")) {
								tiempo_parada_th1 = "";
							} else {
								tiempo_parada_th1 = getString(R.string.emt_llega_ya);
							}

						} else {
							if (hmet4 < 1) {
								tiempo_parada_th1 = getString(R.string.emt_llega_secs);
							} else {
								tiempo_parada_th1 = getString(R.string.emt_llega_en)
										+ " " + hmet4 + " min.";
							}
						}
					}

				} catch (NumberFormatException nfe) {
					System.out.println("Could not parse " + nfe);
				}

				// Same time formatting for the third slot.
				int aqui6 = 0;
				try {
					aqui6 = Integer.parseInt(resulta3);

					if (aqui6 > 100000) {
						tiempo_parada_th2 = getString(R.string.emt_se_desconoce_tiempo);
					} else {
						int hmet5 = aqui6 / 60;
						if (aqui6 == 0) {
							if (distancia3es.equals("ko")) {
								tiempo_parada_th2 = "";
							} else {
								tiempo_parada_th2 = getString(R.string.emt_llega_ya);
							}
						} else {
							if (hmet5 < 1) {
								tiempo_parada_th2 = getString(R.string.emt_llega_secs);
							} else {
								tiempo_parada_th2 = getString(R.string.emt_llega_en)
										+ " " + hmet5 + " min.";
							}
						}
					}

				} catch (NumberFormatException nfe) {
					System.out.println("Could not parse " + nfe);
				}

				// Same time formatting for the fourth slot.
				int aqui7 = 0;
				try {
					aqui7 = Integer.parseInt(tiempo3);

					if (aqui7 > 100000) {
						tiempo_parada_th3 = getString(R.string.emt_se_desconoce_tiempo);
					} else {
						int hmet6 = aqui7 / 60;
						if (aqui7 == 0) {

							if (distancia4es.equals("ko")) {
								tiempo_parada_th3 = "";
							} else {
								tiempo_parada_th3 = getString(R.string.emt_llega_ya);
							}

						} else {
							if (hmet6 < 1) {
								tiempo_parada_th3 = getString(R.string.emt_llega_secs);
							} else {
								tiempo_parada_th3 = getString(R.string.emt_llega_en)
										+ " " + hmet6 + " min.";
							}
						}
					}

				} catch (NumberFormatException nfe) {
					System.out.println("Could not parse " + nfe);
				}

				// Same time formatting for the fifth slot.
				int aqui10 = 0;
				try {
					aqui10 = Integer.parseInt(tiempo4);

					if (aqui10 > 100000) {
						tiempo_parada_th4 = getString(R.string.emt_se_desconoce_tiempo);
					} else {
						int hmet7 = aqui10 / 60;
						if (aqui10 == 0) {

							if (distancia5es.equals("ko")) {
								tiempo_parada_th4 = "";
							} else {
								tiempo_parada_th4 = getString(R.string.emt_llega_ya);
							}

						} else {
							if (hmet7 < 1) {
								tiempo_parada_th4 = getString(R.string.emt_llega_secs);
							} else {
								tiempo_parada_th4 = getString(R.string.emt_llega_en)
										+ " " + hmet7 + " min.";
							}
						}
					}

				} catch (NumberFormatException nfe) {
					System.out.println("Could not parse " + nfe);
				}

				// Same time formatting for the sixth slot.
				int aqui11 = 0;
				try {
					aqui11 = Integer.parseInt(tiempo5);

					if (aqui11 > 100000) {
						tiempo_parada_th5 = getString(R.string.emt_se_desconoce_tiempo);
					} else {
						int hmet8 = aqui11 / 60;
						if (aqui11 == 0) {

							if (distancia6es.equals("ko")) {
								tiempo_parada_th5 = "";
							} else {
								tiempo_parada_th5 = getString(R.string.emt_llega_ya);
							}

						} else {
							if (hmet8 < 1) {
								tiempo_parada_th5 = getString(R.string.emt_llega_secs);
							} else {
								tiempo_parada_th5 = getString(R.string.emt_llega_en)
										+ " " + hmet8 + " min.";
							}
						}
					}

				} catch (NumberFormatException nfe) {
					System.out.println("Could not parse " + nfe);
				}

				// The dialog saying there are no arrivals appears only when slots 1, 3, 5 and 6
				// are all empty. Otherwise the arrival dialog is built.
				if (((linea1es.equals("ko")) && (linea3es.equals("ko"))
						&& (linea5es.equals("ko")) && (linea6es.equals("ko")))) {

					AlertDialog.Builder builder1 = new AlertDialog.Builder(
							EMTFormNougat.this);

					builder1.setTitle(getString(R.string.sin_tiempo_de_espera_emt));

					builder1.setCancelable(true);

					builder1.setIcon(R.drawable.emt);

					builder1.setMessage(getString(R.string.sin_datos_emt));

					builder1.setPositiveButton(getString(R.string.close_app1),
							null);

					builder1.show();
				} else {
					String uno1 = "";
					String dos2 = "";
					String tres3 = "";
					String tes3 = "";
					String cua4 = "";
					String cua4_3 = "";
					// Each filled slot adds one paragraph: line, destination, distance text and
					// time text. From the second slot on, a blank line comes first.
					if (linea1es.equals("ok")) {
						uno1 = getString(R.string.descrip_emt1) + " " + linea1
								+ " " + getString(R.string.descrip_emt2) + " "
								+ to1 + " " + distancia_parada_th + " "
								+ tiempo_parada_th;
					}
					if (linea2jahr.equals("ok")) {
						dos2 = "\n\n" + getString(R.string.descrip_emt1) + " "
								+ linea2 + " "
								+ getString(R.string.descrip_emt2) + " "
								+ to2 + " " + distancia_parada_th1 + " "
								+ tiempo_parada_th1;
					}
					if (linea3es.equals("ok")) {
						tres3 = "\n\n" + getString(R.string.descrip_emt1) + " "
								+ resulta1 + " "
								+ getString(R.string.descrip_emt2) + " "
								+ resulta + " " + distancia_parada_th2 + " "
								+ tiempo_parada_th2;
					}

					if (linea4es.equals("ok")) {
						tes3 = "\n\n" + getString(R.string.descrip_emt1) + " "
								+ linea4 + " "
								+ getString(R.string.descrip_emt2) + " "
								+ to4 + " " + distancia_parada_th3 + " "
								+ tiempo_parada_th3;
					}

					if (linea5es.equals("ok")) {
						cua4 = "\n\n" + getString(R.string.descrip_emt1) + " "
								+ linea5 + " "
								+ getString(R.string.descrip_emt2) + " "
								+ to5 + " " + distancia_parada_th4 + " "
								+ tiempo_parada_th4;
					}

					if (linea6es.equals("ok")) {
						cua4_3 = "\n\n" + getString(R.string.descrip_emt1) + " "
								+ linea6 + " "
								+ getString(R.string.descrip_emt2) + " "
								+ to6 + " " + distancia_parada_th5 + " "
								+ tiempo_parada_th5;
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(
							EMTFormNougat.this);
					builder.setTitle(getString(R.string.titulo_alert1) + " "
							+ nombre_de_la_parada);
					builder.setCancelable(true);
					builder.setIcon(R.drawable.emt);
					builder.setMessage(uno1 + dos2 + tres3 + tes3 + cua4 + cua4_3);

					// The first two paragraphs are kept so the add-favourite dialog can show them
					// as a preview of the stop.
					punto1 = uno1;
					punto2 = dos2;
					// Refresh re-runs alertita, which checks ok_alertita and the favourite table
					// again and starts a new fetch that will open a new dialog.
					builder.setPositiveButton(
							getString(R.string.refresh),
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int id) {
									alertita();
									parada_existe = "no";
								}
							});
					// Deletes the favourite row whose id was last recorded in rowid, then rebuilds
					// the favourite spinner if the delete succeeded.
					builder.setNegativeButton(
							getString(R.string.eliminar_fav),
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int id) {
									DBAdapter_Fav_EMT db = new DBAdapter_Fav_EMT(EMTFormNougat.this);
									db.open();
									if (db.deleteTitle(rowid)) {
										// *** tell the user that deletion was
										// successful
										Toast toast = Toast
												.makeText(
														EMTFormNougat.this,
														getString(R.string.emt_db_eliminado)
																+ " "
																+ fav_nombre
																+ " ("
																+ getString(R.string.la_parada)
																+ " "
																+ nombre_de_la_parada
																+ ") "
																+ getString(R.string.emt_db_eliminado1),
														Toast.LENGTH_LONG);
										toast.setGravity(Gravity.BOTTOM, 0, 0);
										toast.show();
										db.close();
										loadSpinnerData();

									} else {
										// *** tell the user that the deletion
										// failed
										Toast toast = Toast
												.makeText(
														EMTFormNougat.this,
														getString(R.string.emt_db_eliminado2),
														Toast.LENGTH_LONG);
										toast.setGravity(Gravity.BOTTOM, 0, 0);
										toast.show();
										db.close();

									}

								}
							});

					// Add-favourite opens a second dialog whose text box is limited to 22
					// characters and is prefilled with the stop id, with the cursor placed at the
					// end.
					builder.setNeutralButton(
							getString(R.string.agregar_favs_emt),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									AlertDialog.Builder builder1 = new AlertDialog.Builder(
											EMTFormNougat.this);
									final EditText input_alert = new EditText(
											EMTFormNougat.this);
									InputFilter[] filterArray = new InputFilter[1];
									filterArray[0] = new InputFilter.LengthFilter(
											22);

									builder1.setView(input_alert);
									input_alert
											.setHint(getString(R.string.hint_fav));
									input_alert.setText(nombre_de_la_parada);
									input_alert.setFilters(filterArray);
									input_alert
											.setSelection(nombre_de_la_parada
													.length());
									builder1.setTitle(getString(R.string.titulo_alert2));
									builder1.setCancelable(false);
									builder1.setIcon(R.drawable.emt);
									builder1.setMessage(punto1
											+ punto2
											+ "\n...\n"
											+ getString(R.string.anleitung)
											+ " "
											+ nombre_de_la_parada
											+ ". "
											+ getString(R.string.anleitung1));
									builder1.setPositiveButton(
											getString(R.string.cancelar), null);
									builder1.setNeutralButton(
											getString(R.string.grabar_emt),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// The typed name is trimmed. A blank name falls back
													// to the stop id, and both cases then save through
													// agregardb_emt using num_parada as the stop number.
													nombre_parada = input_alert
															.getText()
															.toString().trim();
													if (nombre_parada
															.equals("")) {
														nombre_parada = nombre_de_la_parada;
														agregardb_emt();
													} else {
														agregardb_emt();
													}

												}
											});

									builder1.show();
								}
							});

					// The dialog is shown before its buttons are touched, because AlertDialog
					// creates its buttons only on show.
					dialogito = builder.create();
					dialogito.show();

					// The neutral button adds and the negative button deletes. A stop that is
					// already a favourite can only be deleted, and any other stop can only be
					// added.
					if (parada_existe.equals("si")) {
						dialogito.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(false);
						dialogito.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
					} else {
						dialogito.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(true);
						dialogito.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
					}

				}
			}

		}
	}

}
