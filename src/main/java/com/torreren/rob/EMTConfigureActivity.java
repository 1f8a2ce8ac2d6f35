/*
 * Configures one home-screen transit widget, newly placed or reopened, by collecting a title, a
 * line and a stop. onCreate takes the widget id from the intent extra or else from the data URI's
 * last segment, and in that case reads the stored row back into the form. A spinner of saved
 * favourites can fill the title and stop. Saving runs CheckInternetTask, which tests the
 * connection off the main thread and then inserts or updates the widget row, asks UpdateService1
 * to refresh that id and returns RESULT_OK. The static flag ok carries the outcome from the
 * background step to onPostExecute.
 */
package com.torreren.rob;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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
import java.util.List;

@SuppressLint({ "SdCardPath", "ShowToast" })
public class EMTConfigureActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	public static final String TAG = "EMTConfigureActivity";
	static final int DATE_DIALOG_ID = 0;
	static final int TIME_DIALOG_ID = 1;
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	private  Spinner fav_spinner;
	String favourite = "";
	DBAdapter_Fav_EMT db;
	// Indices into PROJECTION_APPWIDGETS: 0 is titulo_evento, 9 update_freq, 10 linea and 11 stop,
	// so reordering the array means changing these constants.
	private static final int COL_TITULO = 0;
	private static final int COL_UPDATE_FREQ = 9; 
	private static final int COL_LINEA = 10;
	private static final int COL_STOP = 11;
	private static final int COL_TAG = 4;
	private static final String[] PROJECTION_APPWIDGETS = new String[]
			{
			"titulo_evento",
			"fecha",
			"hora",
			"descripcion",
			"tag",
			"monat",
			"jahr",
			"stunde",
			"minute",
			"update_freq",
			"linea",
			"stop"
			};

	private TextView mDateDisplay;
	private Button mPickDate;
	private Button mPickTime;
	private EditText mTitulo_evento;
	private EditText mLinea;
	private EditText mStop;
	private Button mSave;
	private static final int MENU_ITEM_AYUDA =1;
	private TextView mTimeDisplay=null;
	private int tag =0;
	private int monat =0;
	private int jahr =0;
	private int stunde =0;
	private int minute =0;
	private int actualizar =0;
	private String stop="";
	private String linea ="";
	private String fecha ="";
	private String hora ="";
	long rowid;
	// Stays INVALID_APPWIDGET_ID unless the intent supplies an id, in which case onCreate finishes
	// the activity.
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	// Selects update of the row at the intent's data URI instead of inserting a new row when
	// saving.
	private boolean widgetReconfiguration = false;
	// Static, so shared by all instances; ok means the server answered and ko that it did not.
	static String ok = "ko";
	private AdView adView;
	String titulo_evento;	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("update_freq", actualizar);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); 

		setContentView(R.layout.littleconfigure);

		// Keeps the soft keyboard hidden when the form opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		ActionBar ab;
		ab = getActionBar();
		ab.setTitle("Metro+");

		// Look up the AdView as a resource and load a request.
		adView = (AdView) this.findViewById(R.id.adView);

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Handle load failure here.
				adView.setVisibility(View.GONE);
			}
		});

		mSave = (Button) findViewById(R.id.conf_save);
		mSave.setOnClickListener(this);	


		mTitulo_evento = (EditText) findViewById(R.id.conf_titulo_evento);
		mLinea = (EditText) findViewById(R.id.conf_linea);
		mStop = (EditText) findViewById(R.id.conf_stop);
		fav_spinner = (Spinner) findViewById(R.id.favs_spinner);
		fav_spinner.setOnItemSelectedListener(this);
		// Setting the adapter leads to onItemSelected for position 0, the header entry, which that
		// handler recognises and leaves alone.
		loadSpinnerData();

		mAppWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		// The result stays CANCELED until a save succeeds, so leaving early tells the host the
		// widget was not configured.
		setConfigureResult(RESULT_CANCELED);
		widgetReconfiguration = false;


		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			try {
				Uri data = getIntent().getData();
				// A reconfiguration intent has no extra but a data URI ending in the widget id; a
				// missing URI or a non-numeric segment lands in the catch.
				mAppWidgetId = Integer.parseInt(data.getLastPathSegment());
				widgetReconfiguration = true;
				// The widget already exists, so backing out of a reconfiguration still reports
				// success.
				setConfigureResult(RESULT_OK);
			} catch (Exception e) {
				Log.d(TAG, "Imposible obtener la configuración previa del widget");
			}
		}

		// With no id there is nothing to configure, so the activity closes with the canceled
		// result.
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
			return;
		}


		if (widgetReconfiguration) {

			ContentResolver resolver = getContentResolver();
			Cursor cursor = null;
			try {
				// If no row comes back the fields keep their defaults: the title stays null, and
				// the line and stop stay empty.
				cursor = resolver.query(getIntent().getData(), PROJECTION_APPWIDGETS, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					titulo_evento = cursor.getString(COL_TITULO);
					linea = cursor.getString(COL_LINEA);
					stop = cursor.getString(COL_STOP);
					actualizar = cursor.getInt(COL_UPDATE_FREQ);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		mTitulo_evento.setText(titulo_evento);
		mLinea.setText(linea);
		mStop.setText(stop);

		// Load banner ads
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
		
	}


	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.conf_save:
			// Title and stop are required; the line may be blank.
			if (mTitulo_evento.getText().toString().equals("") || mStop.getText().toString().equals("")) {
				Toast myToast = Toast.makeText(EMTConfigureActivity.this, getString(R.string.rellena_los_campos), Toast.LENGTH_LONG);
				myToast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
				myToast.show();
			}else {
				// Each valid click starts a new task, because the network test cannot run on the
				// main thread.
				new CheckInternetTask().execute();
			}

			break;	


		}

	}



	private void updateDisplay() {
		mDateDisplay.setText(new StringBuilder()
		.append(pad(mDay)).append("-")
		.append(pad(mMonth + 1)).append("-")
		.append(mYear).append(" "));
		tag =mDay;
		monat = mMonth + 1;
		jahr = mYear;
	}
	private void updateDisplayTime() {
		mTimeDisplay.setText(new StringBuilder()
		.append(pad(mHour)).append(":")
		.append(pad(mMinute)).append(" "));
		stunde =mHour;
		minute = mMinute;
	}
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	// Replaces any earlier result; the widget id always travels in the result intent.
	public void setConfigureResult(int aResultCode) {
		Intent data = new Intent();
		data.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		setResult(aResultCode, data);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_ITEM_AYUDA, 0, R.string.menu_item_ayuda);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {

		case MENU_ITEM_AYUDA:

			AlertDialog.Builder builderAyuda = new AlertDialog.Builder(this);
			builderAyuda.setTitle(getString(R.string.ayuda_titel_widget_emt));
			builderAyuda.setIcon(R.drawable.emt);
			builderAyuda.setMessage(getString(R.string.crear_widget_emt_ayuda));
			// Not cancelable, so the dialog closes only through its negative button.
			builderAyuda.setCancelable(false)
			.setNegativeButton(getString(R.string.volver), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog helpDialog = builderAyuda.create();
			helpDialog.show();

			return true;

		}

		return false;

	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {

	} 

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	// Fills the spinner with saved favourite titles plus a header at position 0: a fixed text when
	// the list is empty, otherwise a count, e.g. three favourites give adapter_1, 3 and adapter_2
	// joined by spaces above three entries.
	private void loadSpinnerData() {
		// database handler
		db= new DBAdapter_Fav_EMT(this);

		// Spinner Drop down elements
		List<String> lables = db.getAllFavs();

		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter;

		dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_layout_2, lables);

		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	

		if(dataAdapter.isEmpty()){
			dataAdapter.insert(getString(R.string.adapter_vacio), 0); 
		}else{
			// Counted before the header is inserted, so the number covers favourites only.
			int number = dataAdapter.getCount();

			String adapterNumber1 = this.getString(R.string.adapter_1);
			String adapterNumber2 = this.getString(R.string.adapter_2);
			dataAdapter.insert(adapterNumber1 + " " + number + " " + adapterNumber2 , 0); 
		}

		// attaching data adapter to spinner
		fav_spinner.setAdapter(dataAdapter);

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {

		// On selecting a spinner item
		favourite = parent.getItemAtPosition(position).toString();

		db=new DBAdapter_Fav_EMT(this);
		db.open();

		String stop_fav = "";

		// Scans all favourites: column 1 is matched against the selection, column 2 gives the
		// stop, column 0 the row id. With duplicate titles the last match wins, and rowid keeps
		// its old value when nothing matches.
		Cursor c = db.getAllTitles();

		if (c.moveToFirst()) {

			do {

				if (favourite.equals(c.getString(1)))
				{

					stop_fav = c.getString(2);
					rowid = c.getLong(0);
					db.close();

				}

			}while(c.moveToNext());

		}
		c.close();

		db.close();

		// the header entry of the spinner is not a favourite
		if  (!(favourite.contains("favorito(s)") || favourite.contains("favourite(s)") || favourite.equals("No tienes favoritos") || favourite.equals("Fav list is empty"))){

			mTitulo_evento.setText(favourite);
			mTitulo_evento.setSelection(favourite.length());
			mStop.setText(stop_fav);
			mStop.setSelection(stop_fav.length());

		}

	}

	class	CheckInternetTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reset before each run; doInBackground overwrites it with the real outcome.
			ok = "ok";
		}

		@Override
		protected String doInBackground(String... args) {

			if  (IsReachable(EMTConfigureActivity.this)){

				ok = "ok";

			}else {

				ok = "ko";

			}

			return null;
		}


		@Override
		protected void onPostExecute(String result) {

			if (!ok.equals("ok")) {

				Toast myToast = Toast.makeText(EMTConfigureActivity.this, getString(R.string.nointernet), Toast.LENGTH_LONG);
				myToast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
				myToast.show();

			}else{

				actualizar = 	-1;

				titulo_evento = mTitulo_evento.getText().toString();
				// The line is upper-cased and stripped of spaces, so ' c 1 ' becomes 'C1'; a stop
				// of '12 34' becomes '1234'.
				linea = mLinea.getText().toString().toUpperCase().replace(" ", "").trim();
				stop = mStop.getText().toString().replace(" ", "").trim();

				// Try adding to the database
				ContentValues values = new ContentValues();
				// The row's _id is the widget id, tying the stored configuration to one widget;
				// lastUpdated and configured are written as -1 and 1 on every save.
				values.put("_id", mAppWidgetId);
				values.put("titulo_evento", titulo_evento);
				values.put("stop", stop);
				values.put("linea", linea);
				values.put("update_freq", actualizar);
				values.put("lastUpdated", -1);
				values.put("configured",1 );


				ContentResolver resolver = getContentResolver();

				// A new widget is inserted through the provider's content URI; reconfiguration
				// updates the row addressed by the URI that opened the activity.
				if (!widgetReconfiguration) {
					resolver.insert(ForecastProvider_MetroLineas.AppWidgets.CONTENT_URI, values);
				}
				else {
					resolver.update(getIntent().getData(), values, null, null);
				}

				// Queues this widget id for refresh, then starts UpdateService1; a null
				// ComponentName only produces a log line.
				UpdateService1.requestUpdate(new int[] { mAppWidgetId });

				ComponentName cn = startService(new Intent(EMTConfigureActivity.this, UpdateService1.class));
				if (cn == null) {
					Log.e(TAG, "No se pudo iniciar el servicio de ubicación");
				}

				// Setup widget
				setConfigureResult(RESULT_OK);
				finish();	

			}

		}
	}	

	// Returns true only when an active network is connected and the transit site answers HTTP with
	// 200 through 208, 226 or 501; any other code or an IOException gives false.
	public static boolean IsReachable(Context context)
	{
		// First, let's check if we are connected
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMgr.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
		{
			return false;
		}
		// Next, we will check if we can talk to the transit server
		HttpURLConnection urlc = null;
		try
		{
			URL url = new URL("http://www.citram.es");

			urlc = (HttpURLConnection) url.openConnection();
			urlc.setRequestProperty("User-Agent", "Android Application");
			urlc.setRequestProperty("Connection", "close");
			urlc.setConnectTimeout(30000);
			urlc.connect();

			if ((urlc.getResponseCode() ==200) || (urlc.getResponseCode() ==226) || (urlc.getResponseCode() ==501) || (urlc.getResponseCode() ==201) || (urlc.getResponseCode() ==202) || (urlc.getResponseCode() ==203) || (urlc.getResponseCode() ==204) || (urlc.getResponseCode() ==205) || (urlc.getResponseCode() ==206) || (urlc.getResponseCode() ==207) || (urlc.getResponseCode() ==208) || (urlc.getResponseCode() ==226)){
				return (true);
			}else {
				return (false);
			}

		}
		catch (IOException e)
		{
			return false;
		}
		finally
		{
			// Runs on every exit path, including the returns inside try.
			if (urlc != null) urlc.disconnect();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();	
		adView.resume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
	}


	@Override
	public void onPause() {
		adView.pause();
		super.onPause();
	}

}
