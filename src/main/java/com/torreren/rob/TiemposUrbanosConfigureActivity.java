/*
 * Configures a home-screen app widget that shows waiting times for a stop by loading a web page
 * for that stop code into a WebView. onCreate takes the widget id from the intent extra, or else
 * from the last segment of the intent's data URI; the second case counts as a reconfiguration and
 * prefills the stop from the widget's provider row. A lookup first checks reachability on a
 * background task, then loads the page and starts a timer that reloads it every 100 seconds until
 * onPause cancels it. A spinner merges favourite names from two databases, and choosing one copies
 * its stop into the input field. Saving asks for a title, inserts or updates the widget row, asks
 * UpdateService1 to refresh that id, returns RESULT_OK and finishes.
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

public class TiemposUrbanosConfigureActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Dialog id passed to showDialog when there is no connection; onCreateDialog builds the
	 * matching dialog.
	 */
	private static final int NO_CONNECTION_ID = 1;
	private Spinner fav_spinner;
	Button bdelFavorito;
	Button bFavorito;
	private EditText mTitulo_evento;

	private TextView mDateDisplay;
	private TextView mTimeDisplay;
	private Button mPickDate;
	private Button mPickTime;
	private EditText mLinea;
	private EditText mStop;
	private EditText mTiempos;
	private Button bTiempos;
	Button bCerrar;
	private Button mSave;

	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;

	WebView map_pic;

	private AdView adView;

	static final int DATE_DIALOG_ID = 0;
	static final int TIME_DIALOG_ID = 1;

	private int tag = 0;
	private int monat = 0;
	private int jahr = 0;
	private int stunde = 0;
	private int minute = 0;
	private int actualizar = 0;

	private String stop = "";
	private String titulo_evento = "";
	private String linea = "";
	private String fecha = "";
	private String hora = "";
	/**
	 * Stays invalid only if neither the intent extra nor the data URI yields an id, and in that
	 * case onCreate finishes at once.
	 */
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * When true, the id came from the data URI, so saving updates that URI's row instead of
	 * inserting a new one.
	 */
	private boolean widgetReconfiguration = false;
	public static final String TAG = "EMTConfigureActivity";
	String activity_from;
	String linea_bus = "";
	String nombre_parada = "";
	String nombre_favorito = "";
	String onresume;
	String favourite = "";
	String num_parada = "";
	/**
	 * "si" means no reload timer is running; it turns "no" once a ReloadWebView is created and
	 * back to "si" after onPause cancels it, so at most one timer exists at a time.
	 */
	String wv_reload;
	ReloadWebView reload;
	/**
	 * Static flags; ok_emt is written on the background thread in doInBackground and read on the
	 * UI thread in onPostExecute.
	 */
	static String ok = "ko";
	static String ok_emt = "ko";
	DBAdapter_Fav_Urbanos db;
	DBAdapter_Fav_InterUrbanos dbInter;
	long rowid;
	String parada;

	/* Projection para widgets */
	private static final String[] PROJECTION_APPWIDGETS = { "titulo_evento", /*
																			 * 0
																			 */
	"fecha",/* 1 */
	"hora", /* 2 */
	"descripcion",/* 3 */
	"tag",/* 4 */
	"monat", /* 5 */
	"jahr",/* 6 */
	"stunde",/* 7 */
	"minute",/* 8 */
	"update_freq",/* 9 */
	"linea" ,/* 10 */
	"stop", /* 11 */
	};

	/** Columnas de la db de widgets */
	private static final int COL_TITULO = 0;
	/**
	 * Indices into PROJECTION_APPWIDGETS; for example COL_STOP = 11 selects the "stop" column and
	 * COL_UPDATE_FREQ = 9 selects "update_freq".
	 */
	private static final int COL_LINEA = 10;
	private static final int COL_STOP = 11;
	private static final int COL_TAG = 4;
	private static final int COL_UPDATE_FREQ = 9;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.tiempos_urbanos_configure_activity);

		/* Sin teclado virtual al abrir la pantalla */
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		map_pic = (WebView) findViewById(R.id.map_pic);

		adView = (AdView) this.findViewById(R.id.adView);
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

		widgetReconfiguration = false;

		mTiempos = (EditText) findViewById(R.id.paradas);

		bTiempos = (Button) findViewById(R.id.submit_tiempo_espera);

		bCerrar = (Button) findViewById(R.id.tiemposesperaclose);

		fav_spinner = (Spinner) findViewById(R.id.favs_spinner);

		bCerrar.setOnClickListener(this);
		bTiempos.setOnClickListener(this);
		mTiempos.setText("");

		onresume = "si";

		WebSettings set = map_pic.getSettings();
		set.setSupportZoom(true);
		set.setBuiltInZoomControls(true);
		set.setUseWideViewPort(true);
		set.setLoadWithOverviewMode(true);
		set.setJavaScriptEnabled(true);

		map_pic.setWebViewClient(new myWebClient());

		/*
		 * Se obtiene el ID del widget desde el Intent. El ID está en
		 * AppWidgetManager.EXTRA_APPWIDGET_ID. Por defecto el resultado es
		 * RESULT_CANCELED
		 */
		mAppWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		// Reports cancellation until a save succeeds, so leaving a first-time configuration early
		// reports RESULT_CANCELED to the widget host.
		setConfigureResult(Activity.RESULT_CANCELED);

		/* Si no tiene ID se comprueba si se reescribe */
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			try {
				// A null data URI or a non-numeric last segment throws and is caught below,
				// leaving the id invalid; a URI ending in "/7" gives id 7.
				mAppWidgetId = Integer.parseInt(getIntent().getData().getLastPathSegment());
				widgetReconfiguration = true;
				// Reconfiguring an existing widget reports OK up front, so backing out still keeps
				// the widget.
				setConfigureResult(Activity.RESULT_OK);

			} catch (Exception e) {
				Log.d(TAG, "Imposible obtener la configuración previa del widget");
			}
		}

		/* Si no es posible obtener una ID puede salir */
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
			return;
		}

		/* Si reescribe */
		if (widgetReconfiguration) {
			Cursor c = null;
			try {
				ContentResolver cr = getContentResolver();
				// Reads the existing row for this widget; only its first row is used.
				c = cr.query(getIntent().getData(), PROJECTION_APPWIDGETS, null,
						null, null);
				if (c != null && c.moveToFirst()) {
					titulo_evento = (c.getString(COL_TITULO));
					c.getString(COL_LINEA);
					
					stop = (c.getString(COL_STOP));
					// Prefilling the stop lets onResume load that stop's page straight away.
					mTiempos.setText(stop);
					
					actualizar = c.getInt(COL_UPDATE_FREQ);
				}
	
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		// Allows the first lookup or resume to create the reload timer.
		wv_reload = "si";
		
		AdRequest request = new AdRequest.Builder()
		.build();
		adView.loadAd(request);
	} /* Fin onCreate */

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("update_freq", actualizar);
	}

	/**
	 * Handles two buttons: one looks up the typed stop, the other saves the widget.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.submit_tiempo_espera) {
			num_parada = mTiempos.getText().toString();
			// Codes shorter than four characters are rejected; four or more pass.
			if (num_parada.equals("") || mTiempos.length() < 4) {
				Context context = TiemposUrbanosConfigureActivity.this;
				String text = getString(R.string.parada_no_valida);
				int duration = Toast.LENGTH_LONG;
				
				Toast toast = Toast.makeText(context, text, duration);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				
				// A four-character code gets a leading zero, so "1234" becomes "01234"; longer
				// codes pass unchanged.
				if (mTiempos.length() == 4) {
					num_parada = "0" + num_parada;
				}
				
				/* Esconde el teclado virtual */
				try {
					// getCurrentFocus may return null; the exception is swallowed so the lookup
					// still runs.
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
				} catch (Exception e) {
					//No hay que hacer nada
				}

				// The reachability check does network I/O, so it runs off the UI thread and the
				// page loads in onPostExecute.
				new CheckInternetTask_EMT1().execute();
			}
		} else if (id == R.id.tiemposesperaclose) {
			// Uses the same length rule as the lookup; saving then goes through the title dialog
			// in base_datos1.
			if (mTiempos.getText().toString().equals("") || mTiempos.length() < 4) {
				Context context = TiemposUrbanosConfigureActivity.this;
				String text = getString(R.string.parada_no_valida_widget);
				int duration = Toast.LENGTH_LONG;

				Toast toast = Toast.makeText(context, text, duration);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				base_datos1();
			}
		}
	}

	/**
	 * Shows the date as day-month-year with the 0-based month shifted by one, so mDay 5, mMonth 0
	 * displays "05-01-" followed by mYear, and copies the values into tag, monat and jahr.
	 */
	private void updateDisplay() {
		this.mDateDisplay.setText(new StringBuilder()
				// Month is 0 based so add 1
				.append(pad(mDay)).append("-")
				.append(pad(mMonth + 1)).append("-").append(mYear).append(" "));

		tag = mDay;
		monat = mMonth + 1;
		jahr = mYear;
	}

	/**
	 * For example, mHour 9 and mMinute 5 display "09:05 ".
	 */
	private void updateDisplayTime() {
		this.mTimeDisplay.setText(new StringBuilder()
				.append(pad(mHour)).append(":")
				.append(pad(mMinute)).append(" "));

		stunde = mHour;
		minute = mMinute;
	}

	/**
	 * Any value below 10 gets a "0" prefix, so 7 gives "07"; a negative value such as -3 gives
	 * "0-3".
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}


	/**
	 * Establece el valor del resultado del widget.
	 * 
	 * @param resultCode :
	 *            puede ser RESULT_OK o RESULT_CANCELED
	 */
	public void setConfigureResult(int resultCode) {
		// Sends the current mAppWidgetId with the result, so the result is only meaningful once
		// the id has been resolved.
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		setResult(resultCode, resultValue);
	}

	/**
	 * Merges the names from both favourite databases through a HashSet, which drops duplicates and
	 * does not keep their order. It then inserts a header at position 0: a placeholder when the
	 * list is empty, or else a count line. For example, 3 names in one database and 2 in the other
	 * with one in common give 4.
	 */
	private void loadSpinnerData() {
		dbInter = new DBAdapter_Fav_InterUrbanos(this);
		db = new DBAdapter_Fav_Urbanos(this);

		List<String> lables = db.getAllFavs();

		List<String> lables2 = dbInter.getAllFavs();

		Set<String> labelsSet  = new HashSet<String>(lables); 
		labelsSet.addAll(lables2);
		List<String> labels = new ArrayList<String>(labelsSet );
		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_layout_2,labels);
		// Drop down layout style - list view with radio button

		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// The header sits at position 0 and matches no favourite, so the automatic selection of it
		// leaves the stop field unchanged.
		if (dataAdapter.isEmpty())
			dataAdapter.insert(getString(R.string.adapter_vacio), 0);
		else {
			int total = dataAdapter.getCount();
			dataAdapter.insert(getString(R.string.adapter_1) + " " + total
					+ " " + getString(R.string.adapter_2), 0);
		}

		fav_spinner.setAdapter(dataAdapter);
	}

	/**
	 * Returns false without a connected active network; otherwise it opens an HTTP connection to a
	 * fixed host with a 30-second connect timeout. It returns true only for the listed status
	 * codes and false on any other code or IOException, and always disconnects in finally.
	 */
	public static boolean IsReachable(Context cx) {

		ConnectivityManager conMgr = (ConnectivityManager) cx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
		if (netInfo == null || !netInfo.isConnected()) {
			return false;
		}

		HttpURLConnection urlc = null;
		try {
			urlc = (HttpURLConnection) (new URL(
					"http://www.citram.es").openConnection());
			urlc.setRequestProperty("User-Agent", "Android Application");
			urlc.setRequestProperty("Connection", "close");
			urlc.setConnectTimeout(1000 * 30); // 30 segundos
			urlc.connect();
			if ((urlc.getResponseCode() == HttpURLConnection.HTTP_OK)
					|| (urlc.getResponseCode() == 226)
					|| (urlc.getResponseCode() == HttpURLConnection.HTTP_NOT_IMPLEMENTED)
					|| (urlc.getResponseCode() == HttpURLConnection.HTTP_CREATED)
					|| (urlc.getResponseCode() == HttpURLConnection.HTTP_ACCEPTED)
					|| (urlc.getResponseCode() == HttpURLConnection.HTTP_NOT_AUTHORITATIVE)
					|| (urlc.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT)
					|| (urlc.getResponseCode() == HttpURLConnection.HTTP_RESET)
					|| (urlc.getResponseCode() == HttpURLConnection.HTTP_PARTIAL)
					|| (urlc.getResponseCode() == 207)
					|| (urlc.getResponseCode() == 208)) {

				return true;
			} else {

				return false;
			}
		} catch (IOException e) {

			return false;
		} finally {
			if (urlc != null) urlc.disconnect();
		}
	}

	/**
	 * Shows the no-connection dialog when offline. Otherwise, if a stop is typed, it loads that
	 * stop's page, padding a four-character code, and starts the reload timer if none is running.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (!ConnectionManager.hayConexion(this)) {
			showDialog(NO_CONNECTION_ID);
		} else {

			if (!mTiempos.getText().toString().equals("")) {

				String valor = mTiempos.getText().toString();

				if (mTiempos.length() == 4) {
					valor = "0" + mTiempos.getText().toString();
				}

				map_pic.loadUrl("http://www.citram.es/horarios/infoM.aspx?estacion=8_"
						+ valor);

				if (wv_reload.equals("si")) {
					reload = new ReloadWebView(this, 100,
							map_pic);
					wv_reload = "no";
				}
			}

			// The selection listener is attached only while onresume is "si"; once attached it
			// stays in place for the life of the activity.
			if (onresume.equals("si")) {
				fav_spinner
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								// on selecting a spinner item
								onresume = "no";
								// The favourite's name is looked up in the InterUrbanos database,
								// then in the Urbanos database; column 1 holds the name and column
								// 2 the stop.
								favourite = parent.getItemAtPosition(position)
										.toString();

								String parada = "";

								dbInter = new DBAdapter_Fav_InterUrbanos(
										TiemposUrbanosConfigureActivity.this);
								dbInter.open();

								Cursor c = dbInter.getAllTitles();

								if (c.moveToFirst()) {
									do {
										if (favourite.equals(c
												.getString(1))) {
											parada = (c.getString(2));
											dbInter.close();
										}
									} while (c.moveToNext());
								}
								c.close();
								dbInter.close();
								if (!parada.equals("")) {
									mTiempos.setText(parada);
									mTiempos.setSelection(parada.length());

								}

								db = new DBAdapter_Fav_Urbanos(
										TiemposUrbanosConfigureActivity.this);
								db.open();

								Cursor c1 = db.getAllTitles();

								if (c1.moveToFirst()) {
									do {
										if (favourite.equals(c1
												.getString(1))) {
											// Because this database is searched second, a name
											// present in both databases takes its stop from here.
											parada = (c1.getString(2));
											db.close();
										}
									} while (c1.moveToNext());
								}
								c1.close();
								db.close();

								if (!parada.equals("")) {
									mTiempos.setText(parada);
									mTiempos.setSelection(parada.length());

								}
							}

							public void onNothingSelected(AdapterView<?> arg0) {
							}
						});
			}
		}
		// Runs whether or not there is a connection and rebuilds the adapter on every resume,
		// which selects the header at position 0 again.
		loadSpinnerData();
		adView.resume();

	} /* Fin onResume */
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    if (adView != null) {
	        adView.destroy();
	    }
	}

	/**
	 * Cancelling the timer stops reloads while the activity is paused; resetting wv_reload lets
	 * the next resume or lookup create a new timer.
	 */
	@Override
	public void onPause() {
		adView.pause();
		if (reload != null) {
			reload.t.cancel();
			reload = null;
			wv_reload = "si";
		}
		super.onPause();
	}

	/**
	 * Schedules itself on its own Timer in the constructor, with the first run one period after
	 * creation. Each run posts a reload to the UI thread, or cancels this task once the activity
	 * is finishing.
	 */
	protected class ReloadWebView extends TimerTask {
		Activity context;
		WebView wv;
		Timer t;

		public ReloadWebView(Activity context, int secondsBetweenEachRun,
				WebView wv) {
			this.context = context;
			this.wv = wv;
			this.t = new Timer();
			// The product is computed in int, then widened; 100 gives 100000 ms.
			long seconds = secondsBetweenEachRun * 1000;
			t.schedule(this, seconds, seconds);
		}

		public void run() {
			if ((context != null) && (!context.isFinishing())) {
				context.runOnUiThread(new Runnable() {
					public void run() {

						if (mTiempos.getText().toString() == null) {
							finish();
						} else {

							// While offline, it shows the no-connection dialog instead of
							// reloading.
							if (!ConnectionManager
									.hayConexion(TiemposUrbanosConfigureActivity.this)) {
								showDialog(NO_CONNECTION_ID);
							} else {
								wv.reload();
							}
						}
					}
				});
			} else {
				this.cancel();
			}
		}
	}

	/**
	 * Returning true after loadUrl keeps every followed link inside map_pic rather than handing it
	 * to another app.
	 */
	public class myWebClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			view.loadUrl(url); // Que carga la página en el webview
			return true;

		}

	}

	/**
	 * Back first steps through the WebView's history, and only leaves the activity when that
	 * history is empty.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && map_pic.canGoBack()) {
			map_pic.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Saves the widget row the same way as base_datos1 but without a title or stop; doInBackground
	 * does no work, so only onPostExecute matters.
	 */
	class CheckInternetTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			return null;

		}

		@Override
		protected void onPostExecute(String th) {
			actualizar = -1;
			final ContentValues values = new ContentValues();
			values.put("_id", mAppWidgetId);
			values.put("update_freq", actualizar);
			values.put("lastUpdated", -1);
			values.put("configured", 1);
			final ContentResolver cr = getContentResolver();

			// A first-time configuration inserts into the provider's content URI; a
			// reconfiguration updates the row behind the intent's data URI.
			if (!widgetReconfiguration) {
				cr.insert(ForecastProvider_MetroLineas.AppWidgets.CONTENT_URI, values);
			} else {
				cr.update(getIntent().getData(), values, null, null);
			}

			/*
			 * Se envía una petición de actualización con el id y se
			 * intenta iniciar el servicio de ubicación localizado en
			 * UpdateService1
			 */
			UpdateService1.requestUpdate(new int[] { mAppWidgetId });
			// startService returns null when the service cannot be found; that case is only
			// logged, and the activity still reports OK.
			if (startService(new Intent(TiemposUrbanosConfigureActivity.this,
					UpdateService1.class)) == null) {
				Log.e(TAG, "No se pudo iniciar el servicio de ubicación");
			}

			/* Avísame de que has resuelto */
			setConfigureResult(Activity.RESULT_OK);

			finish();
		}

	}

	/**
	 * onPreExecute sets ok_emt to "ok"; the background check overwrites it, and onPostExecute
	 * shows a toast or loads the page.
	 */
	class CheckInternetTask_EMT1 extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ok_emt = "ok";
		}

		@Override
		protected String doInBackground(String... params) {

			if (IsReachable_emt(TiemposUrbanosConfigureActivity.this)) {
				ok_emt = "ok";

			} else {

				ok_emt = "ko";
			}

			return null;

		}

		@Override
		protected void onPostExecute(String th) {

			if (!ok_emt.equals("ok")) {
				Context context = TiemposUrbanosConfigureActivity.this;
				String text = getString(R.string.nointernet_or_citram);
				int duration = Toast.LENGTH_LONG;

				Toast toast = Toast.makeText(context, text, duration);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {

                // num_parada was set, and padded when needed, by onClick before this task started.
                map_pic.loadUrl("http://www.citram.es/horarios/infoM.aspx?estacion=8_"+num_parada);
                
                if (wv_reload.equals("si")) {
					reload = new ReloadWebView(TiemposUrbanosConfigureActivity.this, 100,
							map_pic);
					wv_reload = "no";
				}

			}
		}

	}

	/**
	 * Runs the same network and status-code checks as IsReachable.
	 */
	public static boolean IsReachable_emt(Context cx) {

		ConnectivityManager conMgr = (ConnectivityManager) cx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
		if (netInfo == null || !netInfo.isConnected()) {
			return false;
		}

		HttpURLConnection urlc = null;
		try {
			urlc = (HttpURLConnection) (new URL(
					"http://www.citram.es").openConnection());
			urlc.setRequestProperty("User-Agent", "Android Application");
			urlc.setRequestProperty("Connection", "close");
			urlc.setConnectTimeout(1000 * 30); // 30 segundos
			urlc.connect();
			if ((urlc.getResponseCode() == HttpURLConnection.HTTP_OK)
					|| (urlc.getResponseCode() == 226)
					|| (urlc.getResponseCode() == HttpURLConnection.HTTP_NOT_IMPLEMENTED)
					|| (urlc.getResponseCode() == HttpURLConnection.HTTP_CREATED)
					|| (urlc.getResponseCode() == HttpURLConnection.HTTP_ACCEPTED)
					|| (urlc.getResponseCode() == HttpURLConnection.HTTP_NOT_AUTHORITATIVE)
					|| (urlc.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT)
					|| (urlc.getResponseCode() == HttpURLConnection.HTTP_RESET)
					|| (urlc.getResponseCode() == HttpURLConnection.HTTP_PARTIAL)
					|| (urlc.getResponseCode() == 207)
					|| (urlc.getResponseCode() == 208)) {

				return true;
			} else {

				return false;
			}
		} catch (IOException e) {

			return false;
		} finally {
			if (urlc != null) urlc.disconnect();
		}
	}

	/**
	 * Managed dialog that cannot be cancelled: the negative button finishes the activity, the
	 * positive button opens wireless settings, and unknown ids return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder;
		switch (id) {
		case NO_CONNECTION_ID:

			builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.no_internet_message_tiempos))
					.setTitle(getString(R.string.no_internet_title))
					.setCancelable(false)
					.setNegativeButton(getString(R.string.close_app),

					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Closing dialog box
							finish();

						}
					})

					.setPositiveButton(getString(R.string.enable_network),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();

									Intent i = new Intent(
											Settings.ACTION_WIRELESS_SETTINGS);
									startActivity(i);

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
	 * Builds the save dialog; its input is limited to 20 characters and prefilled with
	 * titulo_evento, which is empty unless a reconfiguration loaded it. The button labelled
	 * cancelar has no listener and only dismisses the dialog.
	 */
	private void base_datos1() {

		AlertDialog.Builder pwDialog = new AlertDialog.Builder(
				TiemposUrbanosConfigureActivity.this);
		final EditText input_alert = new EditText(
				TiemposUrbanosConfigureActivity.this);
		InputFilter filter1 = new InputFilter.LengthFilter(20);
		InputFilter[] filterArray = new InputFilter[] { filter1 };
		pwDialog.setView(input_alert);
		input_alert.setHint(" " + this.getString(R.string.hint_fav_tiempos_urbanos));
		input_alert.setText(titulo_evento);
		input_alert.setFilters(filterArray);
		input_alert.setSelection(titulo_evento.length());
		pwDialog.setTitle(getString(R.string.titulo_tiempos_widget));
		pwDialog.setCancelable(true);
		pwDialog.setIcon(R.drawable.urbanoswidgetnew);
		pwDialog.setMessage(this
				.getString(R.string.anleitung_widget_tiempos_urbanos));
		pwDialog.setPositiveButton(getString(R.string.cancelar), null);

		pwDialog.setNeutralButton(this
				.getString(R.string.grabar_widget_tiempos_urbanos),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						// The title is trimmed, but the stop is stored exactly as typed, without
						// the leading-zero padding the lookup adds, so "1234" is saved as "1234".
						actualizar = -1;
						final ContentValues values = new ContentValues();
						values.put("_id", mAppWidgetId);
						values.put("update_freq", actualizar);
						values.put("titulo_evento", input_alert
								.getText().toString().trim());
						values.put("stop", mTiempos.getText()
								.toString());
						values.put("lastUpdated", -1);
						values.put("configured", 1);
						final ContentResolver cr = getContentResolver();

						// A first-time configuration inserts a row; a reconfiguration updates the
						// row behind the intent's data URI.
						if (!widgetReconfiguration) {
							cr.insert(ForecastProvider_MetroLineas.AppWidgets.CONTENT_URI, values);
						} else {
							cr.update(getIntent().getData(), values, null, null);
						}

						/*
						 * Se envía una petición de actualización con el id y
						 * se intenta iniciar el servicio de ubicación
						 * localizado en UpdateService1
						 */
						UpdateService1.requestUpdate(new int[] { mAppWidgetId });
						// A null return means the service was not started; that is only logged,
						// and the result is still set to OK.
						if (startService(new Intent(
								TiemposUrbanosConfigureActivity.this,
								UpdateService1.class)) == null) {
							Log.e(TAG, "No se pudo iniciar el servicio de ubicación");
						}

						/* Avísame de que has resuelto */
						setConfigureResult(Activity.RESULT_OK);

						String titulo = input_alert.getText().toString().trim();

						finish();

					}
				});

		pwDialog.show();
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {

	}

}
