/*
 * Shows a metro route result as a web page built from the stations, route type, date and time
 * passed in the intent extras, and lets the user save that route as a favourite. onCreate reads
 * the extras and builds the query address. It loads that address in the WebView and starts a
 * background thread that parses the same address into the widget table. It then checks the
 * favourites table and disables the favourite button when the route is already stored. The
 * favourite dialog and agregardb_metro read the station names and route type that onCreate fills
 * in.
 */
package com.torreren.rob;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

public class ResultadosWV extends Activity{
	
	WebView map_pic;
	
	private final static int MENU_AYUDA = 1;
	private final static int MENU_ATRAS=2;
	private Button favButton;
	DBAdapter_Fav_Metro db_fav;
	private AdView adView;
	
	String nombre_de_fav = "";
	/**
	 * Station names and route type shared by the favourite dialog, agregardb_metro, fav_existe and
	 * the widget thread. The placeholders hold only until onCreate reads the extras.
	 */
	private String temp_origen = "-";
	private String temp_destino = "-";
	private String temp_tipo_viaje = "-";

	/**
	 * Fixed values passed as the day-type columns of every favourite this screen saves.
	 */
	private long int_tipo_dia_dummy=0;
	private String  temp_tipo_dia_dummy="";
	String la_linea,ok_ctm;
	private String display_tipo_viaje = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resultadoswv);
		map_pic = (WebView) findViewById(R.id.map_pic);
		favButton = (Button) findViewById(R.id.button_metro_fav);
		favButton.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			AlertDialog.Builder builder_alert = new AlertDialog.Builder(ResultadosWV.this);
			final EditText input_alert = new EditText(ResultadosWV.this);
			builder_alert.setView(input_alert);
			input_alert.setTextSize(13);
			input_alert.setHint(getString(R.string.hint_fav));
			// The proposed name is origin and destination joined by a dash, with the cursor placed
			// after it so the user can type on directly.
			String texto_base = temp_origen + " - " + temp_destino;
			input_alert.setText(texto_base);
			input_alert.setSelection(texto_base.length());
			builder_alert.setTitle(getString(R.string.titulo_fav_metro));
			builder_alert.setCancelable(false);
			builder_alert.setIcon(R.drawable.icon);
			
			builder_alert.setMessage(getString(R.string.pregunta_fav)+"\n\n"+
					getString(R.string.pregunta_fav_origen)+" "+temp_origen+"\n"+
					getString(R.string.pregunta_fav_destino)+" "+temp_destino+"\n"+
					getString(R.string.pregunta_fav_tipo_ruta)+" "+display_tipo_viaje+"\n\n"+
					getString(R.string.pregunta_fav_vacio));
		
			// The cancel label sits on the positive button with no listener, so it only dismisses
			// the dialog; the neutral button is the one that saves.
			builder_alert.setPositiveButton(getString(R.string.pregunta_fav_button_cancel),null);
	        builder_alert.setNeutralButton(getString(R.string.pregunta_fav_button_agregar), new DialogInterface.OnClickListener() {	 
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	nombre_de_fav = input_alert.getText().toString().trim();
	            	// A name that is empty after trimming falls back to the same origin -
	            	// destination text.
	            	if(nombre_de_fav.equals(""))
	            		nombre_de_fav=temp_origen+" - "+temp_destino;
	            	agregardb_metro();
	            	
	            	// Disabled after saving so the same route can't be added again from this
	            	// screen.
	            	favButton.setEnabled(false); 
	            }
	        });
	
	         builder_alert.show();
		}
					});
		
		adView = (AdView)this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new AdListener() {
        	@Override
        	public void onAdLoaded() {
        		adView.setVisibility(View.VISIBLE);
        	}
        	
        	@Override
        	public void onAdFailedToLoad(int error) {
        		adView.setVisibility(View.GONE);
        	}
        });
        
		// Expects ORIGEN and DESTINO as Estacion objects, plus TIPO_VIAJE, FECHA_ANO, FECHA_MES,
		// FECHA_DIA, HORA and MINUTOS. All of them are read without checks, so callers must supply
		// every one.
		Bundle bundle = getIntent().getExtras();
        Estacion origen = (Estacion) bundle.get("ORIGEN");
        Estacion destino = (Estacion) bundle.get("DESTINO");
        
        String origen_codigo = origen.getCodigo();
        String  destino_codigo =  destino.getCodigo();
        temp_origen = origen.getNombre();
        temp_destino = destino.getNombre();
     
        WebSettings webSettings = map_pic.getSettings();
        webSettings.setJavaScriptEnabled(true);
    	webSettings.setBuiltInZoomControls(true);
    	webSettings.setPluginState(WebSettings.PluginState.ON);
    	map_pic.setWebViewClient(new myWebClient()); 
    	
   	    String language = Locale.getDefault().toString();
   	    
   	    // Only the exact es_ES locale gives "es"; every other locale asks the service for "en".
   	    if(language.equals("es_ES"))
    	    language = "es";
   	    else
   	    	language = "en";

    	String el_tipo_viaje;
    	// Only "rapida" maps to modoviaje 1. Any other TIPO_VIAJE is treated as fewest transfers
    	// and maps to 2.
    	if(bundle.get("TIPO_VIAJE").equals("rapida"))
    	{
    		temp_tipo_viaje="rapida";
    		el_tipo_viaje="1";
    		display_tipo_viaje = getString(R.string.faster);
    	}
    	else
    	{
    		temp_tipo_viaje="transbordos";
    		el_tipo_viaje="2";
    		display_tipo_viaje = getString(R.string.menos_transbordos);
    	}
    	
    	//https://ctmulti.metromadrid.es/ctmulti/accesytevisor/index.html?tipoorigen=estacion&origen=010&tipodestino=estacion&destino=018&modoviaje=2&fecha=2015-06-30%2013:45&locale=es 
    	
    	String url="https://ctmulti.metromadrid.es/ctmulti/accesytevisor/index.html?tipoorigen=estacion&origen="+origen_codigo+"&tipodestino=estacion&destino="+destino_codigo+"&modoviaje="+el_tipo_viaje+"&fecha="+bundle.get("FECHA_ANO")+"-"+bundle.get("FECHA_MES")+"-"+bundle.get("FECHA_DIA")+"%20"+bundle.get("HORA")+"%3A"+bundle.get("MINUTOS")+"&locale="+language;

    	// The address takes the extras exactly as they are. %20 and %3A are the encoded space and
    	// colon between date and time, so HORA 9 and MINUTOS 5 give %209%3A5, with no zero padding
    	// added here.
    	map_pic.loadUrl(url);
    	// Hands the same address to the widget thread.
    	guardar_ruta_widget(url);
    	
    	
    	adView.loadAd(adRequest);
    	// Runs after the route fields are set, because it compares saved favourites against them.
    	fav_existe();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_AYUDA, 0, R.string.menu_ayuda);
		// Help is in group 0 and back is in group 1.
		menu.add(1, MENU_ATRAS, 0, R.string.volver_metro);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		super.onOptionsItemSelected(item);
		
		switch (item.getItemId()) {
		case MENU_AYUDA:
			AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(this);
			builder.setTitle("Metro+");
			builder.setIcon(R.drawable.icon_mid);
			builder.setMessage(getString(R.string.ayuda_resultados_metro));		
			builder.setCancelable(true).setNegativeButton(R.string.accept_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {dialog.cancel();}});
			builder.show();
			return true;

		case MENU_ATRAS:
			finish();
			return true;
		}
		
		return false;
	}
	 	 

	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
	}
	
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
	
    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
      			// Returning true without loading means links clicked inside the result page are
      			// ignored, and the page stays as it is.
      			return true;
      }
 }
    
    
    	
    	/**
    	 * Opens the favourites table, inserts one row, shows a centered confirmation toast naming
    	 * the favourite, and closes the table. It runs on the UI thread from the dialog button.
    	 */
    	private void agregardb_metro() {
		
		/////*************BASE DE DATOS**************/////
	
		// Metro
		db_fav = new DBAdapter_Fav_Metro(ResultadosWV.this);
		db_fav.open();
		//Anadir
		db_fav.insertTitle(nombre_de_fav, temp_origen, temp_destino, temp_tipo_viaje, temp_tipo_dia_dummy, int_tipo_dia_dummy);
		Toast toast = Toast.makeText(ResultadosWV.this,getString(R.string.toast_fav_ok)+" "+nombre_de_fav+" "+getString(R.string.toast_fav_ok1), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		db_fav.close();
		
		/////*************BASE DE DATOS**************/////
		
	}
	
	/** The metro route widget offers the last route looked up: row 1 of DBAdapter_Widget, read from the route page. */
	private void guardar_ruta_widget(final String url) {
		// Parsing and the database write run on a new thread, off the UI thread. The thread uses
		// the activity as its context and reads temp_origen and temp_destino when it runs.
		new Thread(new Runnable() {
			public void run() {
				Ruta ruta = new ParserHTMLResultados_umts_fix(url, "", null).getRuta();
				// A null total duration is taken as a failed parse, and the widget row is left
				// unchanged.
				if (ruta.getDuracionTotal() == null)
					return;
				String pasos = "";
				// Steps are joined with newlines and no trailing one, so texts "A" and "B" give
				// "A\nB".
				for (Entrada paso : ruta.getEntradasMetro())
					pasos += (pasos.equals("") ? "" : "\n") + paso.getTexto();
				DBAdapter_Widget db = new DBAdapter_Widget(ResultadosWV.this);
				db.open();
				String estaciones = String.valueOf(ruta.getNumeroEstaciones());
				// Updates row 1 in place. When updateTitle reports false, as when the table has no
				// row 1 yet, a new row is inserted instead.
				if (!db.updateTitle(1, temp_origen, temp_destino, ruta.getDuracionTotal().trim(), estaciones, pasos))
					db.insertTitle(temp_origen, temp_destino, ruta.getDuracionTotal().trim(), estaciones, pasos);
				db.close();
			}
		}).start();
	}

	/**
	 * Scans every favourite and disables the button when one matches origin, destination and route
	 * type in columns 2, 3 and 4. Matching is exact string equality.
	 */
	private void fav_existe() {
		//For unchanging of the favorite button
		db_fav = new DBAdapter_Fav_Metro(ResultadosWV.this);
		db_fav.open();
		Cursor cursor = db_fav.getAllTitles();
		if (cursor.moveToFirst()) {
    		do {
    			// Process the data:
    			String favorito_origen = cursor.getString(2);
    			String favorito_destino = cursor.getString(3);
    			String favorito_tipo = cursor.getString(4);
    			
    			// All three must match. The same stations saved with the other route type still
    			// leave the button enabled.
    			if(favorito_origen.equals(temp_origen))
    				if(favorito_destino.equals(temp_destino))
    					if(favorito_tipo.equals(temp_tipo_viaje))
    						{
    							favButton.setEnabled(false);
    							db_fav.close();
    						}
    			
    		} while (cursor.moveToNext());
    	}
		cursor.close();
		db_fav.close();
	}
}
