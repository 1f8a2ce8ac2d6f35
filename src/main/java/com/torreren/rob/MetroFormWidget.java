/*
 * Configuration screen for a home-screen route widget. On creation it calls insertTitle with
 * placeholder values, reads row 1 back as the last saved route, and either disables saving when
 * that row holds only placeholders or offers to pin the route. The widget id comes from the
 * launching intent's extra or, failing that, from the last path segment of its data URI, which
 * marks the run as a reconfiguration and loads the stored title and update frequency through the
 * content resolver. onClick writes the route as a provider row keyed by that id, asks
 * UpdateService1 to refresh it and returns RESULT_OK to the host. An AdMob banner follows the
 * activity's pause, resume and destroy calls.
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

public class MetroFormWidget extends Activity implements View.OnClickListener {
    private Button startApp;
    private Button mSave;
    private Button cerrarButton;
    private TextView resumen;
    
    /**
     * Both adapters are opened and closed inside onCreate: db1 only writes the placeholder row, db
     * only reads row 1 back.
     */
    DBAdapter_Widget db;
    DBAdapter_Widget db1;
    
    private AdView adView;
    
    public static final String TAG = "MetroFormWidget";
   
    String titulo_evento;
    
    //inicializamos para evitar errores
    String origen="--";
    String destino="--";
    String tiempos="--";
    String estaciones="--";
    String ruta="No hay ruta, vuelve a guardar un widget desde los resultados.\n\nThere is no route, try to store a widget again from results window.";
    
    /**
     * Update frequency: loaded from the existing provider row on reconfiguration and saved into
     * the instance-state Bundle, but onClick resets it to 0 before writing the row.
     */
    private int actualizar=0;
    
    /**
     * Stays INVALID_APPWIDGET_ID until found in the intent extra or data URI; setConfigureResult
     * always sends whatever value it holds at call time.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
    /**
     * True only when the id was parsed from the data URI; onClick uses it to choose update over
     * insert.
     */
    private boolean widgetReconfiguration = false;
	
    /**
     * Column order here must match the COL_ indices below, which the reconfiguration query reads
     * by position.
     */
    private static final String[] PROJECTION_APPWIDGETS = new String[] {
        "titulo_evento", "origen",
        "destino", "tiempos",
        "estaciones", "ruta",
        "update_freq"
        };

        // Column indices into array above
        private static final int COL_TITULO = 0;
        private static final int COL_ORIGEN = 1;
        private static final int COL_DESTINO = 2;
        private static final int COL_TIEMPOS = 3;
        private static final int COL_ESTACIONES = 4;
        private static final int COL_RUTA = 5;
        private static final int COL_UPDATE_FREQ = 6;

    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.info);
        
        adView = (AdView)findViewById(R.id.adView);
        // A loaded ad makes the banner visible; a failed load sets it to GONE so it takes no
        // layout space.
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
        
      //Inicializamos la BBDD, poniendo valores genéricos
    	db1 = new DBAdapter_Widget(this);
        db1.open();
        // Inserts placeholder "a" values on every creation; the check below treats origen "a" as
        // meaning no route was stored.
        db1.insertTitle("a","a","a","a","a");
        db1.close();
		
        //set false widget reconfigure value
        widgetReconfiguration = false;
		
        mSave = (Button) findViewById(R.id.boton_crear_widget);
        startApp = (Button) findViewById(R.id.boton_abrir);
        cerrarButton = (Button) findViewById(R.id.boton_chapar);
 
        resumen = (TextView) findViewById(R.id.resumen);
        
        mSave.setOnClickListener(this);
        startApp.setOnClickListener(this);
        cerrarButton.setOnClickListener(this);
	        
		//get database values    	
		db = new DBAdapter_Widget(this);
        db.open();
        
                    
       // Reads the row with id 1 and takes columns 1 to 5 as origin, destination, times, stations
       // and route, relying on getTitle returning the cursor already positioned on that row.
       Cursor c = db.getTitle(1L);
       origen=c.getString(1);
       destino=c.getString(2);
       tiempos=c.getString(3);
       estaciones=c.getString(4);
       ruta=c.getString(5);
       c.close();
       
        db.close();
        
        // Either placeholder means no route: origen "a" from the seeded row, or "--" if the field
        // was never overwritten; for example origen "a" shows resumen_ko and disables the save
        // button.
        if(origen.equals("a") || origen.equals("--")){
       		resumen.setText(getString(R.string.resumen_ko));
        	mSave.setEnabled(false);
        	mSave.setText(getString(R.string.boton_deshabilitado));
		}else{
			
			mSave.setEnabled(true);
			mSave.setText(getString(R.string.info_done));
			resumen.setText(getString(R.string.resumen_ok)+" "+origen+" "+getString(R.string.y)+" "+destino+"?");
				
			// Bind to the Intent that started this activity
			mAppWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					mAppWidgetId);
			// Default to cancelled
			setConfigureResult(RESULT_CANCELED);
			// If an appWidgetId was not provided, check in the Intent
			// that launched this activity.
			if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
				try {
					// A tap on a placed widget arrives here with the widget's provider URI as data
					// (MetroWidget.buildUpdate sets it), so its last path segment is parsed as the
					// id; a missing URI or non-numeric segment throws, is logged, and leaves the
					// id invalid.
					mAppWidgetId = Integer.parseInt(getIntent().getData().getLastPathSegment());
					widgetReconfiguration = true;
					// A reconfiguration reports OK at once, whereas a first-time setup stays
					// CANCELED until the save button is pressed.
					setConfigureResult(RESULT_OK);
				} catch (Exception e) {
					Log.d(TAG, "Imposible obtener la configuración previa del widget");
					// Ignored
				}
			}
			
			// If no appWidgetId was provided anywhere, we have to bail.
			if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
				// This bail-out only runs when a route exists; with no route the screen stays open
				// with saving disabled and the id still invalid.
				finish();
				return;
			}
			
			// If we have a valid mAppWidgetId, check to see if we are being run as a
			// re-configuration instead of a first-time configuration
			if (widgetReconfiguration) {
				final ContentResolver r = getContentResolver();
				Cursor cursor = null;
				try {
					// Reads the existing row so its title and update frequency are known during
					// reconfiguration; the finally block closes the cursor even if reading throws.
					cursor = r.query(getIntent().getData(), PROJECTION_APPWIDGETS,
							null, null, null);

					if (cursor != null && cursor.moveToFirst()) {
						// This is a valid, existing Metro_android widget

						// Get the title and update frequency from the cursor
						titulo_evento = cursor.getString(COL_TITULO);
						actualizar = cursor.getInt(COL_UPDATE_FREQ);
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
			
      }
        
    // Load an ad into the AdMob banner view
        AdRequest adRequest = new AdRequest.Builder().build();
		
        // The ad request is sent on every path that does not finish early.
        adView.loadAd(adRequest);
   
	}
    
    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Save the update frequency to the instance state Bundle
		outState.putInt("update_freq", actualizar);
	}
    
    
 
	/** Called when the user clicks an interactive button */
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.boton_crear_widget:
			
			// The stored title is built from the route, not from titulo_evento: origen "Sol" and
			// destino "Atocha" give "Sol-Atocha".
			actualizar=0;
			titulo_evento="test";
			
			// Получаем ссылки на необходимые ресурсы.
			final ContentValues values = new ContentValues();
			final ContentResolver r = getContentResolver();

			// Заполняем значения для записи в ContentProvider.
			values.put("_id", mAppWidgetId);
			values.put("titulo_evento", origen+"-"+destino);
			values.put("origen", origen);
			values.put("destino", destino);
			values.put("tiempos", tiempos);
			values.put("estaciones", estaciones);
			values.put("ruta", ruta);
			values.put("update_freq", actualizar);
			values.put("lastUpdated", -1);
			values.put("configured", 1);
			
			// First-time setup inserts into the AppWidgets table; reconfiguration updates the row
			// addressed by the launching URI.
			if (!widgetReconfiguration) {
				r.insert(ForecastProvider_MetroLineas.AppWidgets.CONTENT_URI, values);
			} else {
				r.update(getIntent().getData(), values, null, null);
			}
			
			// Выполняем загрузку и обновление данных для организованного нами
			// виджета.
			UpdateService1.requestUpdate(new int[] { mAppWidgetId });
			
			// Пытаемся запустить сервис обновления виджетов.
			if (startService(new Intent(MetroFormWidget.this, UpdateService1.class)) == null) {
				// startService returns null when no matching service is found; this is only
				// logged, and the result below is still RESULT_OK.
				Log.e("MetroFormWidget", "No se pudo iniciar el servicio de ubicación");
			}
			
			// Формируем положительный результат для выполненной работы.
			setConfigureResult(RESULT_OK);
			// setResult must come before finish so the host receives OK together with the widget
			// id.
			finish();
			
			break;
		case R.id.boton_abrir:
			// Opens the main route form and closes this screen without writing a widget row.
			Intent intent = new Intent(this, MetroForm.class);
			 startActivity(intent);
			 finish();
			break;
		case R.id.boton_chapar:
			// Closes with the result onCreate last set: CANCELED for first-time setup (also the
			// activity default when no route exists), OK for reconfiguration.
			finish();
			 break;
		}
	}
    
    
 // Sends the resulting configuration
 	public void setConfigureResult(int value) {

 		// Включаем в результат идентификатор виджета.
 		Intent intent = new Intent().putExtra(
 				AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);

 		// Возвращаем результат.
 		setResult(value, intent);
 	}
    
    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the banner's refreshing, which onPause suspends.
        adView.resume();
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		
		// Null check keeps destroy from failing if onCreate ended before the banner was found.
		if (adView != null) {
		      adView.destroy();
		}
	}
    
    @Override
	public void onPause() {
        // The banner is paused before the activity's own pause handling.
        adView.pause();
        super.onPause();
	}
    
}
