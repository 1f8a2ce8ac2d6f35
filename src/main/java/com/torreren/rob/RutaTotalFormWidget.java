/*
 * Configuration screen for the route widget. It reads the last saved route from row 1 of
 * DBAdapter_Widget_Total and, if a real route is there, lets the user store it as a widget row
 * through the content provider. The widget id comes from the launch intent's extra. When the form
 * is reopened from the widget, the id instead comes from the last path segment of the intent data,
 * which also makes saving update the existing row instead of inserting a new one. After saving, it
 * queues the id with UpdateService1 and starts that service so the widget redraws at once. An ad
 * banner is shown when it loads and removed when it fails.
 */
package com.torreren.rob;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/*
 * Ruta usando DBAdapter_Widget_Total
 * 
 * */
public class RutaTotalFormWidget extends Activity implements View.OnClickListener {
	public static final String TAG = "RutaTotalFormWidget";

	/**
	 * The order must match the COL_ constants below, since columns are read by index.
	 */
	private static final String[] PROJECTION_APPWIDGETS = {
		"titulo_evento",
		"origen1",
		"destino1",
		"tiempos1",
		"estaciones1",
		"ruta1",
		"update_freq",
	};
	private static final int COL_TITULO = 0;
	private static final int COL_ORIGEN = 1;
	private static final int COL_DESTINO = 2;
	private static final int COL_TIEMPOS = 3;
	private static final int COL_ESTACIONES = 4;
	private static final int COL_RUTA = 5;
	private static final int COL_UPDATE_FREQ = 6;

	/**
	 * "--" marks a value not yet read. onCreate treats an origin of "--" as no stored route.
	 */
	String origen = "--";
	String destino = "--";
	String tiempos = "--";
	String distancia = "--";
	/**
	 * Fallback text, in Spanish and English, that is stored as the route if the database read does
	 * not replace it.
	 */
	String ruta = "No hay ruta, vuelve a guardar un widget desde los resultados.\n\nThere is no route, try to store a widget again " +
			"from results window.";
	String titulo_evento;
	DBAdapter_Widget_Total db;
	DBAdapter_Widget_Total db1;
	/**
	 * Update frequency written to update_freq. It is read back on reconfiguration, saved in
	 * onSaveInstanceState and reset to 0 on save.
	 */
	private int actualizar = 0;
	/**
	 * Starts invalid so that getIntExtra, which falls back to this value, leaves it invalid when
	 * the launch intent carries no id.
	 */
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private boolean widgetReconfiguration = false;
	private Button mSave;
	private Button startApp;
	private Button cerrarButton;
	private TextView resumen;
	
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.info_total);

		// LLamar al anuncio
		// Look up the AdView as a resource and load a request.
		adView = (AdView) this.findViewById(R.id.adView);
		
		 // Set an AdListener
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
				
		db1 = new DBAdapter_Widget_Total(this);
		db1.open();
		// Inserts a row of "a" placeholders before row 1 is read. An origin of "a" is what the
		// check below treats as no stored route.
		db1.insertTitle("a", "a", "a", "a", "a");
		db1.close();
		
		this.widgetReconfiguration = false;
		mSave = (Button) findViewById(R.id.boton_crear_widget);
		startApp = (Button) findViewById(R.id.boton_abrir);
		cerrarButton = (Button) findViewById(R.id.boton_chapar);
		resumen = (TextView) findViewById(R.id.resumen);
		mSave.setOnClickListener(this);
		startApp.setOnClickListener(this);
		cerrarButton.setOnClickListener(this);

		db = new DBAdapter_Widget_Total(this);
		db.open();
		// Columns 1 to 5 are read by position as origin, destination, times, distance and route.
		// Column 0 is not used.
		Cursor c = db.getTitle(1);

		origen = c.getString(1);
		destino = c.getString(2);
		tiempos = c.getString(3);
		distancia = c.getString(4);
		ruta = c.getString(5);
		db.close();

		// Saving is enabled only when a real origin was stored. Otherwise the else branch disables
		// the button and shows the no-route summary.
		if ((!origen.equals("a")) && (!origen.equals("--"))){
			mSave.setEnabled(true);
			mSave.setText(getString(R.string.info_done));
			resumen.setText(getString(R.string.resumen_ok_widget) + " (" + origen + ")  -  (" + destino + ")");
			// Obtener el ID del widget, si lo hubiera, o salir en caso
			// contrario
			this.mAppWidgetId = getIntent()
					.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
							this.mAppWidgetId);
			// The result is preset to canceled, so leaving without saving tells the widget host
			// that configuration did not finish.
			setConfigureResult(Activity.RESULT_CANCELED);
			if (this.mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
				// When opened from the widget itself, the id is the last segment of the data URI;
				// a URI ending in /42 gives 42. If the data is missing or not numeric, the
				// exception is logged and the id stays invalid.
				try {
					this.mAppWidgetId = Integer.parseInt(getIntent().getData()
							.getLastPathSegment());
					this.widgetReconfiguration = true;
					setConfigureResult(Activity.RESULT_OK);
				} catch (Exception e) {
					Log.d(TAG,
							"Imposible obtener la configuración previa del widget");
				}
			}
			// Without a widget id there is nothing to configure, so the screen closes.
			if (this.mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
				finish();
				return;
			}

			// On reconfiguration, the stored title and update frequency are read from the widget's
			// own provider row.
			if (this.widgetReconfiguration) {
				// If we are reconfiguring the widget read the settings and
				// populate the form with it
				ContentResolver cr = getContentResolver();

				Cursor cursor = null;
				try {
					cursor = cr.query(getIntent().getData(),
							PROJECTION_APPWIDGETS, null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						titulo_evento = cursor.getString(COL_TITULO);
						actualizar = cursor.getInt(COL_UPDATE_FREQ);
					}
				} finally {
					if (cursor != null)
						cursor.close();
				}
			}
		} else {
			resumen.setText(getString(R.string.resumen_ko_widget));
			mSave.setEnabled(false);
			mSave.setText(getString(R.string.boton_deshabilitado));
		}
		
		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder()
								.build();		    
		// Start loading the ad in the background.
		adView.loadAd(adRequest);

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("update_freq", actualizar);
	}

	/* Click para guardar el widget */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// The values are keyed by the widget id. The title is origen + "-" + destino, so "A" and
		// "B" give "A-B". The distance goes into estaciones1. lastUpdated -1 and configured 1 are
		// written with the row.
		case R.id.boton_crear_widget:
			actualizar = 0;
			titulo_evento = "test";

			ContentValues values = new ContentValues();
			values.put("_id", mAppWidgetId);
			values.put("titulo_evento", origen + "-"
					+ destino);			
			values.put("origen1", origen);
			Log.i("METRO - WIDGET TOTAL en form", "Origen: " + origen);
			values.put("destino1", destino);
			values.put("tiempos1", tiempos);
			values.put("estaciones1", distancia);
			values.put("ruta1", ruta);
			values.put("update_freq", actualizar);
			values.put("lastUpdated", -1);
			values.put("configured", 1);
			ContentResolver cr = getContentResolver();
			// A new widget gets a fresh row under the provider's widget URI, while reconfiguration
			// updates the row addressed by the intent data.
			if (!widgetReconfiguration) {
				// This widget is totally new, lets add it to our widget
				// database
				cr.insert(ForecastProvider_MetroLineas.AppWidgets.CONTENT_URI, values);
			} else {
				// We are reconfiguring an existing widget
				cr.update(getIntent().getData(), values, null, null);
			}
			
			//Hago el update inmediato
			UpdateService1.requestUpdate(new int[] { mAppWidgetId });
			// The id is queued before the service starts so the service finds it. startService
			// returns null when the service cannot be found, and that case is only logged.
			if (startService(new Intent(this, UpdateService1.class))==null){
				Log.e(TAG, "No se pudo iniciar el servicio de ubicación");				
			}

			// RESULT_OK with the widget id tells the host that configuration succeeded and the
			// widget can stay.
			setConfigureResult(Activity.RESULT_OK);
			finish();

			break;
		// Opens RutaconjuntaForm and closes this form without saving.
		case R.id.boton_abrir:
			Intent nuevoform = new Intent(this, RutaconjuntaForm.class);
			startActivity(nuevoform);
			finish();
			break;
		case R.id.boton_chapar:
			finish();
			break;
		}
	}

	/**
	 * Every result carries the current widget id, as the widget host expects.
	 */
	public void setConfigureResult(int res_code) {
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		setResult(res_code, resultValue);
	}
	@Override
	protected void onResume(){
	  super.onResume();
	  adView.resume();
	}
	@Override
	public void onDestroy() {
	  super.onDestroy();
	  // Destroy the AdView.
	  if (adView != null) {
	    adView.destroy();
	  }
	}
	@Override
	public void onPause() {
		// The ad is paused before the activity's own pause handling.
		adView.pause();
		super.onPause();// ALWAYS CALL SUPER.ONPAUSE
	}
	
}
