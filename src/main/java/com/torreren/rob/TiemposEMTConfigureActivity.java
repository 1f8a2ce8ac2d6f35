/*
 * Configuration screen for a home-screen widget that shows waiting times for a bus stop. onCreate
 * resolves the widget id, either from the launch extra or, when reconfiguring, from the last
 * segment of the intent's data URI, and prefills the stop field from the stored row. Submitting a
 * stop runs a background reachability check, loads the stop's timetable page into the WebView and
 * schedules a ReloadWebView timer. Picking a favourite from the spinner fills the stop field.
 * Closing opens a naming dialog that inserts or updates the widget row, queues an update with
 * UpdateService1 and finishes with RESULT_OK. The wv_reload flag, reload and onPause together keep
 * at most one reload timer alive.
 */
package com.torreren.rob;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class TiemposEMTConfigureActivity extends Activity implements 
		View.OnClickListener {

	/**
	 * Log tag for the messages written by this activity.
	 */
	public static final String TAG = "EMTConfigureActivity";
	static String ok = "ko";
	/**
	 * Reachability result shared between the phases of CheckInternetTask_EMT1: "ok" or "ko",
	 * written on the worker thread and read in onPostExecute on the UI thread.
	 */
	static String ok_emt = "ko";
	/**
	 * onresume is "si" until the first spinner selection; wv_reload is "si" while no reload timer
	 * is scheduled.
	 */
	String favourite, onresume, wv_reload;
	/**
	 * Current reload task; onPause cancels its Timer and clears it.
	 */
	ReloadWebView reload;
	String activity_from;
	String parada;
	String linea_bus = "";

	private Spinner fav_spinner;

	/**
	 * Favourites database helper, created again on each spinner load and each selection.
	 */
	DBAdapter_Fav_EMT db;

	static final int DATE_DIALOG_ID = 0;
	static final int TIME_DIALOG_ID = 1;

	// Projection (esto es importante para leer el siguiente cursor)
	private static final String[] PROJECTION_APPWIDGETS = {
			"titulo_evento",
			"fecha",				// 1
			"hora",					// 2
			"descripcion",			// 3
			"tag",					// 4
			"monat",				// 5
			"jahr",					// 6
			"stunde",				// 7
			"minute",				// 8
			"update_freq",			// 9
			"linea",				// 10
			"stop",					// 11
			
	};

	/**
	 * Indexes into PROJECTION_APPWIDGETS and must follow its order; for example, index 11 reads
	 * the "stop" column.
	 */
	private static final int COL_TITULO = 0;
	private static final int COL_TAG = 4;
	private static final int COL_UPDATE_FREQ = 9;
	private static final int COL_LINEA = 10;
	private static final int COL_STOP = 11;
	
	// ------------------------------------------------------------
	long rowid;

	private EditText mTitulo_evento;
	private EditText mLinea;
	private EditText mStop;
	WebView map_pic;
	private TextView mDateDisplay;
	private Button mSave;
	Button bCerrar, bdelFavorito, bFavorito;
	private Button bTiempos;
	private Button mPickDate;
	private TextView mTimeDisplay=null;
	private Button mPickTime;
	private int mYear;
	private int mMonth;
	private int mDay;

	private int mHour;
	private int mMinute;

	/*
	 * Puesto que estas variables deberan utilizarse en distintos metodos las
	 * pongo como globales, por supuesto, se pueden leer como datos de entrada
	 * de una Activity
	 */
	private int tag = 0;
	/**
	 * monat, jahr, stunde and minute are filled by updateDisplay and updateDisplayTime from the
	 * picked date and time.
	 */
	private int monat = 0;
	private int jahr = 0;
	private int stunde = 0;
	private int minute = 0;
	/**
	 * Update frequency read from an existing widget row, saved in instance state and set to -1
	 * when the configuration is saved.
	 */
	private int actualizar = 0;

	/**
	 * Stop number read from the stored widget row during reconfiguration.
	 */
	private String stop = "";
	String nombre_parada = "";
	String nombre_favorito = "";
	/**
	 * Stop number captured when the submit button is pressed; the reachability task's
	 * onPostExecute reads it later to build the page address.
	 */
	String num_parada = "";
	private String titulo_evento = "";
	private String linea = "";
	private String fecha = "";
	private String hora = "";
	/**
	 * Stop-number input; its text decides which page loads, whether onResume reloads, and what is
	 * saved as "stop".
	 */
	private EditText mTiempos;


	private AdView adView;
	
	private static final int NO_CONNECTION_ID = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//quitar barra titulo...
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.tiempos_emt_configure_activity);

		Window window = this.getWindow();
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		map_pic = (WebView) findViewById(R.id.map_pic);
		adView = (AdView)findViewById(R.id.adView);
		
		// Listener para detectar errores de Admob
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Mostrar
				adView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Ocultar
				adView.setVisibility(View.GONE);
			}
		});
		
		// Reset first; it becomes true only when the widget id is recovered from the data URI
		// below.
		widgetReconfiguration = false;
		// initialize UI elements
		mTiempos = (EditText) findViewById(R.id.paradas);
		bTiempos = (Button) findViewById(R.id.submit_tiempo_espera);
		bCerrar = (Button) findViewById(R.id.tiemposesperaclose);

		fav_spinner = (Spinner) findViewById(R.id.favs_spinner);

		
		bCerrar.setOnClickListener(this);
		bTiempos.setOnClickListener(this);

		mTiempos.setText("");
		onresume="si";

		// In order for a web page's javascript to run, the WebView's
		// JavaScript support must be enabled.
		WebSettings webSettings = map_pic.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);

		// myWebClient keeps link navigation inside this WebView.
		map_pic.setWebViewClient(new myWebClient());

		// Falls back to the field's INVALID_APPWIDGET_ID default when the launch intent carries no
		// id extra.
		mAppWidgetId = getIntent().getIntExtra(
				AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);

		// Returning RESULT_CANCELED makes the widget host discard a newly placed widget, so cancel
		// is the default until the user saves.
		setConfigureResult(RESULT_CANCELED);

		// Reconfiguration path: a data URI ending in, say, "/42" yields widget id 42. A missing
		// URI or a non-numeric segment throws, is caught, and leaves the id invalid.
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			try {

				mAppWidgetId = Integer.parseInt(getIntent().getData().getLastPathSegment());
				widgetReconfiguration = true;
				// In reconfiguration the widget already exists, so the result is OK even if the
				// user leaves without saving.
				setConfigureResult(RESULT_OK);
			} 
			catch (Exception e) {
				Log.d(TAG,
						"Imposible obtener la configuración previa del widget");
			}
		}

		// With no usable id there is nothing to configure.
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
			return;
		}

		// Reads the stored row for this widget through the same data URI.
		if (widgetReconfiguration) {
			ContentResolver cr = getContentResolver();
			Cursor cursor = null;
			try {
				cursor = cr.query(getIntent().getData(),
						PROJECTION_APPWIDGETS, null, null, null);

				if ((cursor != null) && (cursor.moveToFirst())) {
					
					titulo_evento = cursor.getString(COL_TITULO);  
					cursor.getString(COL_LINEA);
					stop = cursor.getString(COL_STOP);
					// Prefills the stop so onResume can load its page right away.
					mTiempos.setText(stop);

					actualizar = cursor.getInt(COL_UPDATE_FREQ);
				}

			} finally {
				// Closed in finally so the cursor is released even if a read throws.
				if (cursor != null) {
					cursor.close();
				}
			}
		}


		// Allows the first page load to schedule a reload timer.
		wv_reload="si";
		
		AdRequest adRequest = new AdRequest.Builder()
		.build();
		// Start loading the ad in the background.
		adView.loadAd(adRequest);
	}

	/**
	 * Keeps the update frequency across activity recreation under the same column name used in the
	 * provider.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("update_freq", actualizar);
	}

	 /**
	  * Close button: rejects an empty stop with a centred toast, otherwise opens the save dialog.
	  * Submit button: stores the stop, hides the keyboard and starts the reachability check.
	  */
	 @Override
	 public void onClick(View view) {
         int duration = Toast.LENGTH_LONG;

         switch (view.getId()){
         	case R.id.tiemposesperaclose:
			 	if (mTiempos.getText().toString().equals("")) {
			 		Toast toast = Toast.makeText(this, getString(R.string.parada_no_valida_emt), duration);
	                toast.setGravity(Gravity.CENTER, 0, 0);
	                toast.show();
				} else {
					base_datos1();
				}
			        break;

                case R.id.submit_tiempo_espera:
					num_parada = mTiempos.getText().toString();
					
					if (num_parada.equals("")) {
						 Toast toast = Toast.makeText(this, getString(R.string.parada_no_valida_emt), duration);
                         toast.setGravity(Gravity.CENTER, 0, 0);
                         toast.show();
					}
					else {
						try {
							InputMethodManager imm = (InputMethodManager) getSystemService(
				                   INPUT_METHOD_SERVICE);
				         		// getCurrentFocus can return null, and the resulting exception is
				         		// swallowed so the check still starts.
				         		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
						} catch (Exception e) {}

						// The HTTP probe must run off the main thread, because network calls on
						// the UI thread throw NetworkOnMainThreadException.
						new CheckInternetTask_EMT1().execute();
						}
			    break;
         }
    }
	
	/**
	 * onPreExecute sets ok_emt to "ok", doInBackground overwrites it with the result of
	 * IsReachable_emt, and onPostExecute on the UI thread either shows the no-internet toast or
	 * loads the page.
	 */
	class CheckInternetTask_EMT1 extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ok_emt = "ok";
		}

		@Override
		protected String doInBackground(String... args) {
			if (IsReachable_emt(TiemposEMTConfigureActivity.this))
				ok_emt = "ok";
			else
				ok_emt = "ko";

			return null;
		}

		@Override
		protected void onPostExecute(String xml) {
			if (!ok_emt.equals("ok")) {
				Context context = TiemposEMTConfigureActivity.this;
				Toast toast = Toast.makeText(context, getString(R.string.nointernet_or_citram), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

			else {
				// The page address is a fixed prefix followed by the typed stop number.
				map_pic.loadUrl("http://www.citram.es/horarios/infoM.aspx?estacion=6_" + num_parada);
				// Only the first successful load after onCreate or onPause schedules a timer, so
				// repeated submits do not stack reload tasks.
				if(wv_reload.equals("si")) {
						
					reload = new ReloadWebView(TiemposEMTConfigureActivity.this, 100, map_pic);
					wv_reload="no";						
				}
			}
		}
	}

	/** Cambia el texto de un TextView con el la fecha seleccionada por el usuario */

	private void updateDisplay() {
		// Months are zero-based, hence the +1: day 5 with month index 0 shows as "05-01-" followed
		// by the year.
		mDateDisplay.setText(new StringBuilder().append(pad(mDay)).append("-")
				.append(pad(mMonth + 1)).append("-").append(mYear).append(" "));

		// cada vez que se actualiza la fecha por seleccionada por el usuario se
		// guarda
		// en la variable global
		tag = mDay;
		monat = mMonth + 1;
		jahr = mYear;
	}

	/** Cambia el texto de un TextView con el hora seleccionada por el usuario */
	private void updateDisplayTime() {
		// Hour 9 and minute 5 show as "09:05 ".
		mTimeDisplay.setText(new StringBuilder().append(pad(mHour)).append(":")
				.append(pad(mMinute)).append(" "));

		stunde = mHour;
		minute = mMinute;
	}

	/** Retorna un string con el formato valido de un numero */
	private static String pad(int c) {
		// Adds a leading zero below 10: 7 gives "07", 12 stays "12".
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	// --------------WIDGETS ----------------------//
	protected class ReloadWebView extends TimerTask {

		/**
		 * Checked on every tick so the task stops once the activity is gone.
		 */
		Activity context;
		WebView wv;
		Timer timer;

		/**
		 * Schedules itself at construction with delay and period both delta_secs * 1000 ms; with
		 * 100 the first reload comes after 100000 ms and then every 100000 ms. A TimerTask can be
		 * scheduled only once, so every new timer needs a new instance.
		 */
		public ReloadWebView(Activity context, int delta_secs, WebView wv) {
			this.context = context;
			this.wv = wv;
			this.timer = new Timer();
			this.timer.schedule(this, delta_secs * 1000, delta_secs * 1000);
		}

		@Override
		public void run() {
			// Cancelling the task stops further ticks once the activity is finishing.
			if ((this.context == null) || (this.context.isFinishing())) {
				cancel();
				return;
			}
			// Ejecuta el reload solo si hay conexion disponible
			context.runOnUiThread(new Runnable() {
				public void run() {
				if(mTiempos.getText().toString()==null) {
					finish();	
				}
					else {
				// Without a connection the no-connection dialog is shown instead of reloading.
				if (!ConnectionManager.hayConexion((TiemposEMTConfigureActivity.this))) {
						showDialog(NO_CONNECTION_ID);
					}  else {
						wv.reload();
					}
				}
				}
			});
			}

}

	/**
	 * Fills the favourites spinner on each onResume. Names are de-duplicated, then a header is
	 * inserted at position 0: an empty-list message, or a count message, so 3 favourites give 4
	 * entries with the header first.
	 */
	private void loadSpinnerData() {
		db = new DBAdapter_Fav_EMT(TiemposEMTConfigureActivity.this);

		List<String> labels = db.getAllFavs();
		// The HashSet removes duplicate names but does not keep their order.
		Set<String> uniqueValues = new HashSet<String>(labels);
		labels = new ArrayList<String>(uniqueValues);

		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				TiemposEMTConfigureActivity.this,
				R.layout.spinner_layout_2, labels);

		// Drop down layout style - list view with radio button
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		if (dataAdapter.isEmpty()) {
			dataAdapter.insert(
					getString(R.string.adapter_vacio),
					0);
		} else {
			// Counted before the header is inserted, so the number covers favourites only.
			int numero_paradas = dataAdapter.getCount();
			dataAdapter.insert(
					getString(R.string.adapter_1)
							+ " "
							+ numero_paradas
							+ " "
							+ getString(R.string.adapter_2),
					0);
		}

		// attaching data adapter to spinner
		fav_spinner.setAdapter(dataAdapter);

	}

	/**
	 * Returns true only when an active connected network exists and an HTTP connection to the
	 * timetable site answers with a code in the accepted list. No network or an IOException gives
	 * false.
	 */
	public static boolean IsReachable(Context context) {
		// get a reference to the ConnectivityManager to check state of
		// network connectivity
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// get details on the currently active default data network
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		// if there is a network connection, fetch data
		if (networkInfo != null && networkInfo.isConnected()) {
			HttpURLConnection urlc = null;
			try {
				urlc = (HttpURLConnection) (new URL(
						"http://www.citram.es").openConnection());
				urlc.setRequestProperty("User-Agent", "Android Application");
				// Asks the server not to keep the connection open after this single probe.
				urlc.setRequestProperty("Connection", "close");
				urlc.setConnectTimeout(30000);
				urlc.connect();

				if (urlc.getResponseCode() == 200 || urlc.getResponseCode() == 226
						|| urlc.getResponseCode() == 501
						|| urlc.getResponseCode() == 201   
			            || urlc.getResponseCode() == 202
			            || urlc.getResponseCode() == 203
			            || urlc.getResponseCode() == 204
			            || urlc.getResponseCode() == 205
			            || urlc.getResponseCode() == 206
			            || urlc.getResponseCode() == 207
			            || urlc.getResponseCode() == 208
			            || urlc.getResponseCode() == 226)
				
				
					return true;

				else {
					return false;
				}
			} catch (IOException e) {
			} finally {
				// Runs on every path, including the early returns, so the connection is always
				// released.
				if (urlc != null) urlc.disconnect();
			}
		}

		return false;
	}


	/** llamado cuando se vuelve a la activity */
	@Override
	protected void onResume() {
		// Runs on each return to the screen. Without a connection it shows the dialog; otherwise
		// it reloads the page for a non-empty stop and attaches the spinner listener. The spinner
		// load and ad resume run in both cases.
		super.onResume();
		
		if (!ConnectionManager.hayConexion((TiemposEMTConfigureActivity.this))) {
			showDialog(NO_CONNECTION_ID);
		} else {
		if (!(mTiempos.getText().toString().equals(""))) {
			String num_parada_replace = mTiempos.getText().toString();
			map_pic.loadUrl("http://www.citram.es/horarios/infoM.aspx?estacion=6_"
					+ num_parada_replace);
			// onPause cleared the timer and set wv_reload to "si", so a fresh ReloadWebView is
			// scheduled here.
			if(wv_reload.equals("si")) {
					
				reload = new ReloadWebView(TiemposEMTConfigureActivity.this, 100, map_pic);
				wv_reload="no";						
			}
		}

		// Attached while onresume is "si"; the first selection sets it to "no", so later resumes
		// do not attach it again.
		if (onresume.equals("si")) {
			
			fav_spinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							String stop_fav="";
                            						
							onresume = "no";
							
							favourite = parent.getItemAtPosition(position)
									.toString();
							
							db = new DBAdapter_Fav_EMT(TiemposEMTConfigureActivity.this);
							db.open();
							
							// Scans every favourite row; a row whose column 1 equals the chosen
							// label supplies its column 2 as the stop, and a later match overrides
							// an earlier one.
							Cursor c = db.getAllTitles();
							
							if (c.moveToFirst()) {
								 stop_fav="";
								do {
									if (favourite.equals(c.getString(1))) {
										 stop_fav = c
												.getString(2);
										
										db.close();
									}
								} while (c.moveToNext());
							}
							c.close();
							
							db.close();
							// The spinner's initial selection of the header matches no title, so
							// stop_fav stays empty and the field is left untouched.
							if (!(stop_fav.equals(""))) {
								mTiempos.setText(stop_fav);
								// Puts the cursor after the inserted stop number.
								mTiempos.setSelection(mTiempos.length());
                                 
							}
                            
						}

						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
		}
	}

	// Runs even when there is no connection, so the favourites list is always refreshed.
	loadSpinnerData();
	adView.resume();
	}
	/**
	 * 
	 * Called before the activity is destroyed
	 */
	@Override
	public void onDestroy() {
		// Releases the ad view's resources with the activity.
		super.onDestroy();

		// destroy adview
		if (adView != null) {
		adView.destroy();
		}
		 
	}
	
	@Override
	public void onPause() {
		// Cancelling the timer and resetting wv_reload lets the next resume or submit schedule a
		// fresh task, and stops reloads while the screen is hidden.
		adView.pause();
		if (reload != null) {
			reload.timer.cancel();
			reload = null;
			wv_reload = "si";
		}
		super.onPause();
	}

	// -------------------------------------------------------------//

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView's history and only leaves the activity when there is none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && map_pic.canGoBack()) {
			map_pic.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Same probe as IsReachable; this is the one called by CheckInternetTask_EMT1. It blocks for
	 * up to 30 seconds on connect, so it must run off the UI thread.
	 */
	public static boolean IsReachable_emt(Context context) {
		// get a reference to the ConnectivityManager to check state of
		// network connectivity
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// get details on the currently active default data network
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		// if there is a network connection, fetch data
		if (networkInfo != null && networkInfo.isConnected()) {
			HttpURLConnection urlc = null;
			try {
				urlc = (HttpURLConnection) (new URL(
						"http://www.citram.es").openConnection());
				urlc.setRequestProperty("User-Agent", "Android Application");
				urlc.setRequestProperty("Connection", "close");
				urlc.setConnectTimeout(30000);
				urlc.connect();

				if (urlc.getResponseCode() == 200 || urlc.getResponseCode() == 226
						|| urlc.getResponseCode() == 501
						|| urlc.getResponseCode() == 201   
			            || urlc.getResponseCode() == 202
			            || urlc.getResponseCode() == 203
			            || urlc.getResponseCode() == 204
			            || urlc.getResponseCode() == 205
			            || urlc.getResponseCode() == 206
			            || urlc.getResponseCode() == 207
			            || urlc.getResponseCode() == 208
			            || urlc.getResponseCode() == 226)
				
				
					return true;

				else {
					return false;
				}
			} catch (IOException e) {
			} finally {
				if (urlc != null) urlc.disconnect();
			}
		}
		return false;
	}

	/**
	 * Returning true after loading the URL in the same view keeps tapped links inside the WebView
	 * instead of handing them to a browser.
	 */
	public class myWebClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			super.onPageStarted(view, url, favicon);

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			view.loadUrl(url);
			return true;
		}

	}

	/** Dialogo para guardar la configuracion del widget */
	
	private void base_datos1() {
		// Save dialog: a name field prefilled with the stored title and capped at 20 characters.
		// The positive button, labelled cancel, has no listener and only dismisses; the neutral
		// button saves.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final EditText input_alert = new EditText(this);
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(20);
		builder.setView(input_alert);
		input_alert.setHint(" "+getString(R.string.hint_fav_tiempos_urbanos));
		input_alert.setText(titulo_evento);
		input_alert.setFilters(FilterArray);
		input_alert.setSelection(input_alert.getText().length());
		
		builder.setTitle(getString(R.string.titulo_tiempos_widget));
		builder.setCancelable(true);
		builder.setIcon(R.drawable.emtwidgetnew);
		builder.setMessage(getString(R.string.anleitung_widget_tiempos_urbanos));
		builder.setPositiveButton(
				getString(R.string.cancelar),
				null)
				;

		builder.setNeutralButton(
				getString(R.string.grabar_widget_tiempos_urbanos),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						// Saves update_freq and lastUpdated as -1, configured as 1, the typed name
						// as the title, and the current stop field as the stop, keyed by the
						// widget id.
						actualizar = -1;
	                    ContentValues values = new ContentValues();
						values.put("_id", mAppWidgetId);
						values.put("update_freq", actualizar);
						values.put(
								"titulo_evento",
								 input_alert.getText()
										.toString().trim());
						values.put("stop", mTiempos.getText().toString());
						values.put("lastUpdated", -1);
						values.put("configured",1);
						

					 	ContentResolver cr = getContentResolver();
						

						// A new widget gets a new provider row, while reconfiguration updates the
						// row behind the intent's data URI.
						if (!widgetReconfiguration) {
							cr.insert(ForecastProvider_MetroLineas.AppWidgets.CONTENT_URI, values);
							
						} else {
							cr.update(getIntent().getData(), values, null,
									null);
						}

						 

						// Queues this widget's id with UpdateService1 before starting the service.
						UpdateService1.requestUpdate(new int
						 [] { mAppWidgetId} );

						Intent serviceIntent = new Intent(
								TiemposEMTConfigureActivity.this,
								UpdateService1.class);
						
						// startService returns null when the service cannot be found, which is
						// only logged.
						if (startService(serviceIntent) == null) {
							Log.e(TAG,
									"No se pudo iniciar el servicio de ubicación");
						}

						// RESULT_OK with the widget id tells the host to keep the widget.
						setConfigureResult(RESULT_OK);
						
						String titulo_linea = input_alert.getText().toString().trim();
						
						finish();
					}
				});
		builder.show();
	}

	/**
	 * Stays INVALID_APPWIDGET_ID until onCreate resolves it; every result intent carries it.
	 */
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * Chooses insert or update when the configuration is saved.
	 */
	private boolean widgetReconfiguration = false;

	
	/** WIDGETS */
	public void setConfigureResult(int result) {

		// The widget host expects the widget id in the result intent for both OK and CANCELED.
		Intent resultIntent = new Intent();
		resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);

		setResult(result, resultIntent);
	}

	/**
	 * doInBackground does no work. onPostExecute saves a row with only the id, frequency,
	 * lastUpdated and configured values, then queues the update, starts UpdateService1 and
	 * finishes with RESULT_OK like the save dialog.
	 */
	class CheckInternetTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {

			return null;
		}

		@Override
		protected void onPostExecute(String xml) {

			actualizar = -1;
			ContentValues values = new ContentValues();
			values.put("_id", mAppWidgetId);
			values.put("update_freq", actualizar);				
			values.put("lastUpdated", -1);
			values.put("configured",1);
			ContentResolver cr = getContentResolver();

			if (!widgetReconfiguration) {
				cr.insert(ForecastProvider_MetroLineas.AppWidgets.CONTENT_URI, values);
				
					

			} else {
				cr.update(getIntent().getData(), values, null, null);
			}
			
			
			UpdateService1.requestUpdate(new int
			[] { mAppWidgetId});

			Intent serviceIntent = new Intent(TiemposEMTConfigureActivity.this,
					UpdateService1.class);
			if (startService(serviceIntent) == null) {
				Log.e(TAG, "No se pudo iniciar el servicio de ubicación");
			}

			setConfigureResult(RESULT_OK);
			finish();
		}

	}

	public void onCheckedChanged(RadioGroup arg0, int arg1) {

	}

/**
 * Builds the non-cancelable no-connection dialog for showDialog; any other id returns null. The
 * negative button finishes the activity, and the positive button opens the wireless settings,
 * after which onResume checks the connection again.
 */
@Override
protected Dialog onCreateDialog(int id) {
	switch(id) {
    case NO_CONNECTION_ID:
        AlertDialog.Builder b = new AlertDialog.Builder(TiemposEMTConfigureActivity.this);
        b.setMessage(getString(R.string.no_internet_message_tiempos))
        .setTitle(getString(R.string.no_internet_title))
        .setCancelable(false)
        .setNegativeButton(getString(R.string.close_app), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogo, int id) {
				
				finish();
				}})
		.setPositiveButton(getString(R.string.enable_network), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogo, int id) {
				dialogo.dismiss();
				startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}});
        
        return b.create();
        
    }
	return null;			
}


}
