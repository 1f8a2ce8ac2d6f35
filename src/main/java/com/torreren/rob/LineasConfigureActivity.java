/*
 * Configures a home screen widget. It resolves the widget id from the launching intent, either
 * from the id extra or, when reconfiguring, from the last segment of the data URI. On save it
 * checks internet reachability in a background task, then writes the widget's row through a
 * content provider and asks UpdateService_MetroLineas to refresh it. The result returned to the
 * launcher starts as cancelled for a new widget and as OK for a reconfiguration. It becomes OK for
 * a new widget only after a successful save. A banner ad is loaded and follows the activity's
 * pause, resume and destroy callbacks.
 */
package com.torreren.rob;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class LineasConfigureActivity extends Activity implements View.OnClickListener {
	public static final String TAG = "EMTConfigureActivity";
	 static final int TIME_DIALOG_ID = 1;
	 long rowid;
	 
	 String titulo_evento;
	private final static int MENU_ITEM_AYUDA = Menu.FIRST; //1
	 
	private Button mSave;
	
	String favourite = "";
	
	static final int DATE_DIALOG_ID = 0;
	/**
	 * Static, so it is shared by every instance of this class; doInBackground writes it on a
	 * worker thread and onPostExecute reads it afterwards.
	 */
	static String ok = "ko";
	/**
	 * Update frequency. It is read from the provider when reconfiguring, kept in the saved
	 * instance state, and set to -1 when saving.
	 */
	private int actualizar = 0;

	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private boolean widgetReconfiguration = false;
	/**
	 * Index 0 matches the single column listed in PROJECTION_APPWIDGETS.
	 */
	private static final int COL_UPDATE_FREQ = 0;
    private static final String[] PROJECTION_APPWIDGETS = {
    	"update_freq",
    	};
    private AdView adView;
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);  
		setContentView(R.layout.lineaslittleconfigure);
	 
		getActionBar().setTitle("Metro+");	


		adView = (AdView) this.findViewById(R.id.adView);
		// The banner is made visible only after an ad loads and is removed from the layout when
		// loading fails.
		adView.setAdListener(new AdListener() {
		            public void onAdLoaded(){
		                adView.setVisibility(View.VISIBLE);
		            }
		            public void onAdFailedToLoad(int errorCode){
		                adView.setVisibility(View.GONE);
		            }
		        });
		widgetReconfiguration = false;
		
		mSave = (Button)findViewById(R.id.conf_save);
		mSave.setOnClickListener(this);
		
		// Obtener el identificador del widget
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId  = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		 // Resultado por defecto
		setConfigureResult(RESULT_CANCELED);
		 // Si el widget es nuevo no hay Id...
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			// Runs only when no id extra was found. A data URI ending in "/42" gives id 42 and
			// marks the launch as a reconfiguration. A missing URI or a non-numeric last segment
			// throws into the catch and leaves the id invalid.
			try {
			  // Obtener el Id desde la Uri
				mAppWidgetId = Integer.parseInt(getIntent().getData()
						.getLastPathSegment());
				widgetReconfiguration = true;
				// Cambiar resultado por defecto
				setConfigureResult(RESULT_OK);
			}
			catch (Exception ex) {
				Log.d(TAG, "Imposible obtener la configuración previa del widget");
			}
		}
		
		// Finishing here leaves RESULT_CANCELED as the result set above.
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
		      finish();
		      //Si falta el identificador finalizamos...
		      return;
		}
		
		if (widgetReconfiguration) {
		  ContentResolver cr = getContentResolver();
		  Cursor cursor = null;
		  try {
		    // Reads only the first row for the widget's data URI. If the cursor is null or empty,
		    // actualizar stays 0.
		    cursor = cr.query(getIntent().getData(),
		        PROJECTION_APPWIDGETS, null, null, null);
		  if (cursor != null && cursor.moveToFirst()) {
		      actualizar = cursor.getInt(COL_UPDATE_FREQ);
		  }
		  }
		  finally {
		    // The cursor is closed in finally, so it is released even if reading the column
		    // throws.
		    if (cursor != null) {
		    	cursor.close();
		    }
		  }
		}
		AdRequest adRequest = new AdRequest.Builder()
	    .build();
	// Load ads into Banner Ads
		adView.loadAd(adRequest);
	} //fin del onCreate
	
	@Override 
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// Stores the frequency under the same name as the provider column.
		state.putInt("update_freq", actualizar);
		} 
	
	public void onClick(View view) {
		switch (view.getId()) {
		  case R.id.conf_save:
			  // Each tap starts a new task, so repeated taps run several checks at once.
			  new CheckInternetTask().execute();
		   	  break;
		}
	}
   
	/**
	 * The widget id is always attached, because the widget host reads EXTRA_APPWIDGET_ID from the
	 * configuration result.
	 */
	public void setConfigureResult(int result) {
		Intent intent = new Intent();
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
	    setResult(result, intent);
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
			//Dialogo de ayuda sobre el widget
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(this.getString(R.string.ayuda_titel_widget_emt));
			builder.setIcon(R.drawable.emt);
			builder.setMessage(getString(R.string.crear_widget_emt_ayuda));
			builder.setCancelable(false)
			.setNegativeButton(getString(R.string.volver), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			builder.show();
			return true;

		}
		return false;
	}	
	
	/**
	 * Returns true only when there is a connected active network and an HTTP request to a fixed
	 * external address answers with one of the listed status codes. For example, 204 gives true
	 * and 404 gives false. A malformed URL or any I/O error, including a connect timeout after 30
	 * seconds, gives false. It performs network I/O, so it is called only from doInBackground,
	 * never on the main thread.
	 */
	public static boolean IsReachable(Context context){
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMgr.getActiveNetworkInfo(); 
		URL url = null;
		HttpURLConnection urlc = null;
		if (netInfo != null && netInfo.isConnected()) {
			try {
				url = new URL("https://www.elmundo.es");
				urlc = (HttpURLConnection) url.openConnection();
				urlc.setRequestProperty("User-Agent", "Android Application");
				urlc.setRequestProperty("Connection", "close");
					  urlc.setConnectTimeout(30000); //set timeout to 30 seconds
					  urlc.connect();
					  if ((urlc.getResponseCode() == 200) || (urlc.getResponseCode() == 226) || (urlc.getResponseCode() == 501)
						|| (urlc.getResponseCode() == 201) || (urlc.getResponseCode() == 202) || (urlc.getResponseCode() == 203) || (urlc.getResponseCode() == 204)
						|| (urlc.getResponseCode() == 205) || (urlc.getResponseCode() == 206) || (urlc.getResponseCode() == 207) || (urlc.getResponseCode() == 208) || (urlc.getResponseCode() == 226))
							{	
							return true;
							
							}
							else
							{
							return false;
							}
			} catch (MalformedURLException e) {
			return false;
			} catch (IOException e) {
			return false;
			} finally {
				// Runs after the return value has been computed, so every opened connection is
				// released whatever the outcome.
				if (urlc != null) urlc.disconnect();
			}
		}else{
			return false;
		}
	}
	class CheckInternetTask extends AsyncTask<String, String, String> {  
		@Override
		protected void onPreExecute() { 
        super.onPreExecute(); 
        // ok is set before the background check starts; doInBackground then overwrites it with the
        // real result.
        ok = "ok";
        }       
		@Override
		protected String doInBackground(String... args) {
			  // do background work here 
			if (IsReachable(LineasConfigureActivity.this)){
				ok = "ok";
			}else{
				ok = "ko";
			}
		return null;
		} 

		@Override 
		protected void onPostExecute(String result) {
      // do UI work here       
			if (!ok.equals("ok")){	
				Toast toast = Toast.makeText(LineasConfigureActivity.this, LineasConfigureActivity.this.getString(R.string.nointernet), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else{			  
				actualizar = -1;				
				// Solicitar actualización del forecast
				ContentValues values = new ContentValues();
		        // The row is keyed by the widget id; lastUpdated -1 and configured 1 are written
		        // together with the frequency.
		        values.put("_id", mAppWidgetId);
		        values.put("update_freq", actualizar);
		        values.put("lastUpdated", -1);
		        values.put("configured", 1);
		     // Acceder al ContentResolver
		        ContentResolver cr = getContentResolver();
		        //Realizar update o inserción, según proceda
		        if (!widgetReconfiguration) {
		          cr.insert(
		              ForecastProvider_MetroLineas.AppWidgets.CONTENT_URI, values);
		        }
		        else {
		          cr.update(getIntent().getData(), values, null, null);
		        }
		        // Queues this widget id first, so the service started next has the widget to
		        // refresh.
		        UpdateService_MetroLineas.requestUpdate(new int[]{mAppWidgetId});
				//lanzar la actualizacion de widget
			      if (LineasConfigureActivity.this.startService(
			          new Intent(LineasConfigureActivity.this, UpdateService_MetroLineas.class)) == null) {
			          Log.e(TAG, "No se pudo iniciar el servicio de ubicación");
			      }			
				// The OK result is set before finishing, so the launcher keeps the new widget.
				setConfigureResult(RESULT_OK);
				LineasConfigureActivity.this.finish();				
				}	
		      }
	}  //Fin de "CheckInternetTask ()"
	@Override 
	protected void onResume() { 	
		super.onResume(); 
		adView.resume();		
		}
		//fin del onResume
	
	/** Called when leaving the activity */
	@Override
	public void onDestroy() {
		super.onDestroy();
	    if (adView != null) {
	    	adView.destroy();
	    }
	}
	//fin del onDestroy
	 
	/** Called when leaving the activity */
	@Override
	public void onPause() {
		// The ad is paused before the superclass pause runs.
		adView.pause();
		super.onPause();
	}
	
}
