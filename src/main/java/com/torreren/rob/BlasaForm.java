/*
 * Runs a screen that lets the user pick a line from a spinner filled from a local data file, open
 * map, fare and stop pages for it, look up waiting times for a typed stop number, and keep a list
 * of favourite stops. onCreate seeds the favourites table on first run, restores the last chosen
 * line and typed stop from single-row tables, and starts ParseTask, which fills the line spinner
 * once parsing ends. Each network button starts a new AsyncTask. It probes a host on a background
 * thread, writes the result into a static ok_* flag, then in onPostExecute on the UI thread either
 * shows a toast or saves the current choice and launches the next Activity. The favourites spinner
 * listener records the chosen label in favourite, which the delete button reads later.
 */
package com.torreren.rob;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.provider.Settings;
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

/**
 * A single onClick handles every button by switching on the view id. Each button press creates a
 * new task object, because an AsyncTask instance can be executed only once.
 */
public class BlasaForm  extends Activity implements View.OnClickListener 
{	
	private ImageButton search_origin;

	private Button submit_button;
	private Button submit_button_vuelta;
	private Button submit_button_tarifas;
	private Button submit_incidencias;	
	
	private Button submit_button_1;
	private Button submit_paradas_departure;
	/**
	 * Status flags that a probe task sets in doInBackground and reads back in onPostExecute:
	 * ok_arriva for CheckInternetTask_Blasa, ok_ctm for tasks CTM1 to CTM5, ok_emt for
	 * CheckInternetTask_EMT1. Because they are static, every task in the same group shares one
	 * flag.
	 */
	static String ok_arriva = "ko";
	static String ok_emt = "ko";
	static String ok_ctm = "ko";
	
	private Spinner origen;
	/**
	 * Request code for SearchDialogActivity_emt, matched in onActivityResult. It shares the value
	 * 1 with NO_CONNECTION_ID, but request codes and dialog ids are separate spaces, so the two do
	 * not collide.
	 */
	private static final int SEARCH_ORIGIN_REQUEST_CODE = 1;
	private static final int NO_CONNECTION_ID = 1;
	private static final int NO_DATA_ID = 3;
	/**
	 * Item id for the help entry added in onCreateOptionsMenu and matched in
	 * onOptionsItemSelected.
	 */
	private static final int AYUDA = Menu.FIRST;
	/**
	 * Stays null until ParseTask has parsed the data file. onRestart checks for null to decide
	 * whether to parse again, and the search button sends this list as an extra.
	 */
	private ArrayList<Estacion> estaciones = null;
	private NumberFormat formato = new DecimalFormat("00");
	/**
	 * Names the controls and the database adapters. The 1.0 value of item_seleccionado is not read
	 * in the code shown.
	 */
	String item_seleccionado = "no";
	
	DBAdapter_InterUrbanos_Paradas db_estacion1;
	DBAdapter_Blasa_Lineas db_estacion;
	DBAdapter_Default_Stops db_default;
	DBAdapter_Fav_InterUrbanos db;
	
	private EditText mTiempos;
	private Button	bTiempos;
	
	/**
	 * Stop number sent to the waiting-time screen. A 4-digit entry gets a leading zero here, while
	 * fav_num_parada keeps the digits as typed.
	 */
	String num_parada = "";
	String fav_num_parada = "";
	/**
	 * Text of the item selected in the favourites spinner. It can be the header line that
	 * loadSpinnerData puts at position 0, and the delete button checks for that case.
	 */
	String favourite = "";
	/**
	 * Set to "si" by the favourites listener when the selected label matches a stored row. It is
	 * never set back to "no".
	 */
	String parada_existe = "no";
	
	String nombre_parada = "23";
	String punto1 = "";
	String punto2 = "";
	String value = "";
	
	private Spinner fav_spinner;
	private ImageButton delete_fav;
	/**
	 * Row id of the favourite that the selection listener last matched.
	 */
	long rowid;
	
	private AdView adView; 	
	    
	TextView mensajito;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
                
        setContentView(com.torreren.rob.R.layout.blasa_form);
		
		// Keeps the soft keyboard closed when the screen opens, even though the stop-number field
		// can take focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);		
				
		mTiempos = (EditText) findViewById(R.id.paradas);		
		
		bTiempos = (Button)findViewById(R.id.submit_tiempo_espera);		
		
		fav_spinner = (Spinner) findViewById(R.id.favs_spinner);
        
        delete_fav = (ImageButton)findViewById(R.id.delete_fav);
        delete_fav.setOnClickListener(this);
        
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
        
        
        mensajito = (TextView)findViewById(R.id.notas);
        
        // Inserts a row holding "n" and then reads column 1 of row 1. If the table was empty, row
        // 1 is that "n" and the favourites are seeded. Once the block below has set row 1 to "s",
        // later launches skip the seeding. The read assumes row 1 exists.
        db_default = new DBAdapter_Default_Stops(this);
		db_default.open();
		db_default.insertTitle("n");
		Cursor c = db_default.getTitle(1);
		String estado = c.getString(1);
		db_default.close();
        
		// The seeded entries store a label such as "8380 - Aluche" in one column and the bare stop
		// number "8380" in the next. The spinner shows the label, and the selection listener
		// copies the number into the stop field.
		if (!estado.equals("s")) // Solo la primera vez hace esto
		{
	        db = new DBAdapter_Fav_InterUrbanos(this);
			db.open();
			db.insertTitle("8380 - Aluche","8380");
			db.insertTitle("12477 - "+getString(R.string.avdaamerica),"12477");
			db.insertTitle("17041 - "+ getString(R.string.eliptica),"17041");
			db.insertTitle("17042 - "+ getString(R.string.eliptica),"17042");
			db.insertTitle("7622 - "+ getString(R.string.eliptica),"7622");
			db.insertTitle("17051 - "+ getString(R.string.pio),"17051");
			db.insertTitle("17052 - "+ getString(R.string.pio),"17052");
			db.insertTitle("17470 - Plaza Castilla","17470");
			db.insertTitle("17472 - Plaza Castilla","17472");
			db.insertTitle("18074 - Plaza Castilla","18074");
			db.insertTitle("6002 - Moncloa","6002");
			db.insertTitle("17480 - Moncloa","17480");
			db.close();
			db_default.open();
			// Marking row 1 with "s" only after all inserts means the seeding runs again on the
			// next launch if it fails partway.
			db_default.updateTitle(1, "s");
			db_default.close();
		}
        
        
        // Cargo la parada elegida en último lugar en la BBDD
		origen=(Spinner) findViewById(R.id.origin_spinner);
		
		// Uses the same insert-then-read-row-1 pattern. Row 1 holds the line-spinner position
		// saved by base_datos, with 0 as the starting value. The adapter is closed and reopened
		// before the read.
		db_estacion = new DBAdapter_Blasa_Lineas(this);
		db_estacion.open();   
		db_estacion.insertTitle(0);		
		db_estacion.close();
		db_estacion.open();
		
		// Only stored here. The spinner has no adapter yet, so ParseTask.onPostExecute applies
		// this position once the list exists.
		estacion_elegida_inicio = db_estacion.getTitle(1).getInt(1);
		db_estacion.close();		

	    submit_button = (Button)findViewById(com.torreren.rob.R.id.submit_button);
	    submit_button_1 = (Button)findViewById(com.torreren.rob.R.id.submit_button_1);
	    submit_button_vuelta = (Button)findViewById(com.torreren.rob.R.id.submit_button_vuelta);
	    
	    submit_paradas_departure = (Button)findViewById(com.torreren.rob.R.id.departure);
	    submit_button_tarifas = (Button)findViewById(com.torreren.rob.R.id.submit_button_tarifas);

	    search_origin = (ImageButton)findViewById(com.torreren.rob.R.id.search_origin);
	    submit_incidencias = (Button)findViewById(com.torreren.rob.R.id.incidencias);
	    
		search_origin.setOnClickListener(this);
		submit_incidencias.setOnClickListener(this);

		
		submit_button.setOnClickListener(this);
		submit_button_1.setOnClickListener(this);		
		submit_button_vuelta.setOnClickListener(this);		
		submit_button_tarifas.setOnClickListener(this);
		submit_paradas_departure.setOnClickListener(this);

		// Parsing runs off the UI thread, so origen stays empty until onPostExecute sets its
		// adapter. Pressing a line button before that finishes would find no selected item.
		new ParseTask().execute();
		
		bTiempos.setOnClickListener(this);
		
		// Fires when loadSpinnerData sets a new adapter, which selects position 0, and on each
		// user choice. It scans all favourites for a row whose column 1 equals the chosen text. On
		// a match it copies column 2 into the stop field and keeps the row id. For example,
		// choosing "8380 - Aluche" puts "8380" in the field and moves the cursor to position 4.
		// The header item matches no row, so the local value stays "" and the field is left
		// unchanged.
		fav_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() // Lo usaré para cargar solo una parada
        {
			public void onItemSelected(AdapterView<?> parent, View view, int posicion, long id) 
            {
				// Sacamos del spinner el item seleccionado
				favourite = parent.getItemAtPosition(posicion).toString();
				
				db = new DBAdapter_Fav_InterUrbanos(BlasaForm.this);
		        db.open();     
		        Cursor c = db.getAllTitles();
		        String value = "";
		        
		        if (c.moveToFirst())
		        {
		        	do {
		        		if (favourite.equals(c.getString(1)))
		        		{
		        			parada_existe = "si";
		        			value = c.getString(2);
		        			rowid = c.getLong(0);
		        			db.close();
		        		}
		            } while (c.moveToNext());	        
		        }		        
		        db.close();
		        if (!value.equals(""))
				{					
					mTiempos.setText(value);
					mTiempos.setSelection(value.length());
				}
            }

            public void onNothingSelected(AdapterView<?> parent) 
            {
            }
        });
		
		// Restores the last stop number typed. base_datos1 stores it in column 2 of row 1, and the
		// insert of (0, "") only creates that row when the table is empty.
		db_estacion1 = new DBAdapter_InterUrbanos_Paradas(this);
		db_estacion1.open();   
		db_estacion1.insertTitle(0,"");		
		db_estacion1.close();
		db_estacion1.open();
		
		edit_parada_elegida_inicio = db_estacion1.getTitle(1).getString(2);
		db_estacion1.close();
		
		// Set before onResume runs loadSpinnerData. Because the header item selected there matches
		// no favourite, the restored text survives.
		mTiempos.setText(edit_parada_elegida_inicio);		
		
		// Solicitar anuncio; se rellena en un hilo independiente.
	    AdRequest adRequest = new AdRequest.Builder()					
	            .build();

	    // Comezar a cargar el anuncio en segundo plano.
	    adView.loadAd(adRequest);	            
	    
    }
	
	@Override
	public void onAttachedToWindow() 
	{
	    super.onAttachedToWindow();
	    Window window = getWindow();
	    // Requests a 32-bit RGBA surface for the window once it is attached.
	    window.setFormat(PixelFormat.RGBA_8888);
	        
	 }
	
	
	@Override
	public void onRestart()
	{
		super.onRestart();

        // When the user comes back to this screen, a missing connection opens the dialog that
        // offers network settings. Otherwise the data file is parsed again only if the earlier
        // parse never filled estaciones.
        if(!ConnectionManager.hayConexion(BlasaForm.this))
        {
            showDialog(NO_CONNECTION_ID);
        }
        else
        {
        	if(estaciones == null)
        	{
        		new ParseTask().execute();
        	}
        }
	}

	public void onClick(View v)
	{
		switch(v.getId())
	    {
	    case com.torreren.rob.R.id.search_origin:
	    	Intent intent1 = new Intent(this, SearchDialogActivity_emt.class);
	    	// Sends the parsed list and the current position. The search Activity returns the
	    	// chosen index in the "ESTACION" extra, and onActivityResult applies it to origen.
	    	intent1.putExtra("ESTACIONES", estaciones);
	    	intent1.putExtra("POSICION", origen.getSelectedItemPosition());
	    	Log.i("METRO", ""+origen.getSelectedItemPosition());
	    	startActivityForResult(intent1, SEARCH_ORIGIN_REQUEST_CODE);
	    	break;
	    // Each button is paired with a task. submit_button opens stops (CTM5), submit_button_1 the
	    // outbound map (CTM1), submit_button_vuelta the return map (CTM2), tarifas the fares
	    // (CTM3), departure a PDF plan (CTM4) and incidencias the incidents screen.
	    case com.torreren.rob.R.id.submit_button:
	    		new CheckInternetTask_CTM5().execute();
	      break;
	    case com.torreren.rob.R.id.submit_button_1:	    		
	    		new CheckInternetTask_CTM1().execute();	    		
	      break;
	    case com.torreren.rob.R.id.submit_button_vuelta:
    		new CheckInternetTask_CTM2().execute();
	      break;
	    case com.torreren.rob.R.id.submit_button_tarifas:	
    		new CheckInternetTask_CTM3().execute();
	      break;
	    case com.torreren.rob.R.id.departure:
	    	new CheckInternetTask_CTM4().execute();	    	
	      break;
	    case com.torreren.rob.R.id.incidencias:
    		new CheckInternetTask_Blasa().execute();
	      break;
	    case com.torreren.rob.R.id.delete_fav:
	    	// Treats the header or empty-list item as "nothing selected" by matching fragments of
	    	// its Spanish and English text. If the adapter_1, adapter_2 or adapter_vacio strings
	    	// change, these fragments must change with them.
	    	if(favourite.contains("favorito(s)") || favourite.contains("favourite(s)") || favourite.contains("No tienes favoritos") || favourite.contains("Fav list is empty"))
        	{
        		CharSequence text = getString(R.string.select_fav_first);
        		int duration = Toast.LENGTH_LONG;

        		Toast toast = Toast.makeText(this, text, duration);
        		toast.show();
        	}
        	else
        	{
        		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        		builder.setTitle(R.string.borrar_fav);
            	builder.setIcon(R.drawable.blasa_low);	    	
            	builder.setMessage(getString(R.string.borrar_fav_really)+"\n"+favourite).setCancelable(false)        	       
            	       .setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
            	       {            	            	    	   
            	    	   public void onClick(DialogInterface dialog, int id) 
            	           {
            	                dialog.cancel();
            	           }
            	       })
            	    .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() 
            	    {
            	           public void onClick(DialogInterface dialog, int id)
            	           {            	        	   
            	        	   // eliminar_fav already reloads the spinner after a successful
            	        	   // delete. The reload here runs in both the success and failure
            	        	   // cases.
            	        	   eliminar_fav();
            	        	   loadSpinnerData();
            	           }
            	    });
            	builder.show();
        	}
	    	break;
	    case com.torreren.rob.R.id.submit_tiempo_espera:
	    	
	    	num_parada = mTiempos.getText().toString();
	    	// Needs at least 3 characters. For example, "12" is rejected with a toast, "8380"
	    	// becomes "08380" while fav_num_parada keeps "8380", and "12477" is sent unchanged.
	    	// The field's own text length is used for both checks.
	    	if(!num_parada.equals("") && mTiempos.length()>=3)
	    	{
	    		fav_num_parada = num_parada;
				// Las paradas de 4 cifras se completan con un cero a la izquierda
				if (mTiempos.length()==4)
				{
					num_parada = "0"+num_parada;
				}
				new CheckInternetTask_EMT1().execute();
	    	}
	    	else 
	    	{
		    	CharSequence text3 = getString(R.string.parada_no_valida_interurbanos);
				int duration3 = Toast.LENGTH_LONG;
	
				Toast toast3 = Toast.makeText(this, text3, duration3);
				toast3.setGravity(Gravity.CENTER, 0, 0);
				toast3.show();
	    	}
	    	break;
	    }		
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    // data is null when the search screen closes without setting a result. getInt returns 0 if
	    // "ESTACION" is missing, which would select the first line.
	    if(data != null)
	    {
	    	Bundle extras = data.getExtras();
	    	int posicion = extras.getInt("ESTACION");	    	
	    	switch(requestCode)
		    {
		    case SEARCH_ORIGIN_REQUEST_CODE:
		    	origen.setSelection(posicion);
		    	break;
		    }    	
	    }
	}
    
   
    @Override
	protected Dialog onCreateDialog(int id) 
	{
		// Legacy showDialog callback that builds and caches one dialog per id. An id not listed
		// here returns null.
		Dialog dialog = null;
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    switch(id)
	    {
	    	case NO_DATA_ID:
	    		builder.setMessage(getString(R.string.no_data_message))
			           .setTitle(getString(R.string.no_data_title))
			           .setCancelable(false)
			           .setNegativeButton(getString(R.string.close_app), new DialogInterface.OnClickListener() 
			           {
			               public void onClick(DialogInterface dialog, int id) 
			               {
			                    BlasaForm.this.finish();
			               }
			           })
			           .setPositiveButton(getString(R.string.update_db), new DialogInterface.OnClickListener() 
			           {
			               public void onClick(DialogInterface dialog, int id) 
			               {
			            	   // Closes this screen before opening Preferencias, so the user
			            	   // returns to a fresh instance that parses the data file again in
			            	   // onCreate.
			            	   dialog.dismiss();
			                   finish();
			                   Intent myIntent = new Intent(getBaseContext(), Preferencias.class);
			                   startActivity(myIntent);  
			               }
			           });
	    		dialog = builder.create();	    		
	    		break;
	    	case NO_CONNECTION_ID:
	           builder.setMessage(getString(R.string.no_internet_message))
	           		  .setTitle(getString(R.string.no_internet_title))
	                  .setCancelable(false)
	                  .setNegativeButton(getString(R.string.close_app), new DialogInterface.OnClickListener() 
	                  {
	                      public void onClick(DialogInterface dialog, int id) 
	                      {
	                           BlasaForm.this.finish();
	                      }
	                  })
	                  .setPositiveButton(getString(R.string.enable_network), new DialogInterface.OnClickListener() 
	                  {
	                      public void onClick(DialogInterface dialog, int id) 
	                      {
	                    	  dialog.dismiss();
	                   		  // Leaves this Activity running under the settings screen. onRestart
	                   		  // checks the connection again when the user returns.
	                   		  startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	                      }
	                  });
	           dialog = builder.create();
	           break;
	    }
	    return dialog;
	}
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    super.onCreateOptionsMenu(menu);
	    menu.add(0, AYUDA, 0, R.string.menu_ayuda);        
	    return true;
	}
    
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    super.onOptionsItemSelected(item);
	    // Only AYUDA is handled. Returning false for other ids lets the framework continue
	    // processing them.
	    switch(item.getItemId())
	    {
	    case AYUDA:     	
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setTitle(R.string.ayuda_title_ctm);
	    	builder.setIcon(R.drawable.blasa);
	    	builder.setMessage(getString(R.string.ayuda_ctm)).setCancelable(false)        	       
	    	       .setNegativeButton(R.string.volver, new DialogInterface.OnClickListener()
	    	       {            	            	    	   
	    	    	   public void onClick(DialogInterface dialog, int id) 
	    	           {
	    	                dialog.cancel();
	    	           }
	    	       });
	    	builder.show();
	      return true;
	    }
	    return false;
	}	
	
	
	/**
	 * Saves the current line-spinner position into row 1, which onCreate reads on the next launch.
	 * The line tasks call it just before starting their screen.
	 */
	private void base_datos()
	{
		db_estacion.open();
		db_estacion.updateTitle(1,origen.getSelectedItemPosition());
		db_estacion.close();
	}
	
		
	@Override
    public void onDestroy() 
	{
        super.onDestroy();

        if (adView != null) 
        {
            adView.destroy();
        }
    }

    @Override
    public void onPause() 
    {
        // Pauses the ad before the Activity pauses, and onResume resumes it after, so the AdView
        // follows the Activity lifecycle.
        adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() 
    {
        super.onResume();
        // Rebuilds the favourites spinner every time the screen comes to the front, so the list is
        // current after the user returns from elsewhere.
        loadSpinnerData();
        adView.resume();
    }
    

	/**
	 * onPreExecute sets the flag to "ok", doInBackground replaces it with the probe result, and
	 * onPostExecute reads it on the UI thread to show a toast or open Blasa_Incidentes.
	 */
	class CheckInternetTask_Blasa extends AsyncTask<String, String, String> 
    {
        @Override
        protected void onPreExecute() 
        {
           super.onPreExecute();
           ok_arriva = "ok";
        }

        @Override
        protected String doInBackground(String... args) 
        {                	
			// The probe makes an HTTP request, so it must run here. Android throws
			// NetworkOnMainThreadException for network calls on the UI thread.
			if (IsReachable_blasa(BlasaForm.this))
           	{           		 
				ok_arriva = "ok";
           	}
           	else
           	{
           		ok_arriva = "ko";
           	}        	
        	return null;
        }

        @Override
        protected void onPostExecute(String file_url)
        {        	
           if (!ok_arriva.equals("ok"))
           {
	           CharSequence text = getString(R.string.nointernet_or_arriva);
	           int duration = Toast.LENGTH_LONG;
	
	           Toast toast = Toast.makeText(BlasaForm.this, text, duration);
	           toast.setGravity(Gravity.CENTER, 0, 0);
	           toast.show();	           
           }
           else
           {
           	Intent i = new Intent(BlasaForm.this, Blasa_Incidentes.class);            
            startActivity(i);
           }
        }

    }

	class CheckInternetTask_CTM1 extends AsyncTask<String, String, String> 
    {
        @Override
        protected void onPreExecute() 
        {
           super.onPreExecute();
           ok_ctm = "ok";
        }

        @Override
        protected String doInBackground(String... args) 
        {                	
			if (IsReachable_cmt(BlasaForm.this))
           	{           		 
				ok_ctm = "ok";
           	}
           	else
           	{
           		ok_ctm = "ko";
           	}
        	return null;
        }
	
        @Override
        protected void onPostExecute(String file_url)
        {        	
           if (!ok_ctm.equals("ok"))
           {
	           CharSequence text = getString(R.string.nointernet_or_cmt);
	           int duration = Toast.LENGTH_LONG;
	
	           Toast toast = Toast.makeText(BlasaForm.this, text, duration);
	           toast.setGravity(Gravity.CENTER, 0, 0);
	           toast.show();	           
           }
           else
           {
	           // The selected Estacion's name is split on its first space, and only the first
	           // token is sent as "linea". For a name such as "521 Madrid - Norte" the extra is
	           // "521". The value read from getCodigo is overwritten before use.
	           Estacion item = (Estacion)origen.getSelectedItem();	
	           String termino = item.getCodigo();
			   String linea = item.getNombre();
			   
			   String[] linea1 = linea.split(" ",2);
			   termino = linea1[0];        	
	       	
		       	@SuppressWarnings("static-access")
				Intent i = new Intent(BlasaForm.this, Blasa_Map_ida_WV.class);            
		        i.putExtra("linea", termino);
		        // Saves the chosen position before navigating so the next onCreate restores it.
		        base_datos();
		        startActivity(i);
           }
        }

    }

	class CheckInternetTask_CTM2 extends AsyncTask<String, String, String> 
    {
        @Override
        protected void onPreExecute() 
        {
           super.onPreExecute();
           ok_ctm = "ok";
        }

        @Override
        protected String doInBackground(String... args) 
        {                	
			if (IsReachable_cmt(BlasaForm.this))
           	{           		 
				ok_ctm = "ok";
           	}
           	else
           	{
           		ok_ctm = "ko";
           	}
        	return null;
        }
	
        @Override
        protected void onPostExecute(String file_url)
        {        	
           if (!ok_ctm.equals("ok"))
           {
	           CharSequence text = getString(R.string.nointernet_or_cmt);
	           int duration = Toast.LENGTH_LONG;
	
	           Toast toast = Toast.makeText(BlasaForm.this, text, duration);
	           toast.setGravity(Gravity.CENTER, 0, 0);
	           toast.show();	           
           }
           else
           {
	           Estacion item = (Estacion)origen.getSelectedItem();	
	           String termino = item.getCodigo();
			   String linea = item.getNombre();
			   
			   String[] linea1 = linea.split(" ",2);
			   termino = linea1[0];        	
	       	
		       	@SuppressWarnings("static-access")
				Intent i = new Intent(BlasaForm.this, Blasa_Map_vuelta_WV.class);            
		        i.putExtra("linea", termino);
		        base_datos();
		        startActivity(i);
           }
        }

    }
	
	class CheckInternetTask_CTM3 extends AsyncTask<String, String, String> 
    {
        @Override
        protected void onPreExecute() 
        {
           super.onPreExecute();
           ok_ctm = "ok";
        }

        @Override
        protected String doInBackground(String... args) 
        {                	
			if (IsReachable_cmt(BlasaForm.this))
           	{           		 
				ok_ctm = "ok";
           	}
           	else
           	{
           		ok_ctm = "ko";
           	}
        	return null;
        }
	
        @Override
        protected void onPostExecute(String file_url)
        {        	
           if (!ok_ctm.equals("ok"))
           {
	           CharSequence text = getString(R.string.nointernet_or_cmt);
	           int duration = Toast.LENGTH_LONG;
	
	           Toast toast = Toast.makeText(BlasaForm.this, text, duration);
	           toast.setGravity(Gravity.CENTER, 0, 0);
	           toast.show();	           
           }
           else
           {
	           Estacion item = (Estacion)origen.getSelectedItem();	
	           // Unlike CTM1 and CTM2, this task sends getCodigo unchanged instead of the first
	           // word of the name.
	           String termino = item.getCodigo();			       	
	       	
	        @SuppressWarnings("static-access")
			Intent i = new Intent(BlasaForm.this, Blasa_Map_tarifas_WV.class);            
	        i.putExtra("linea", termino);
	        base_datos();
	        startActivity(i);
           }
        }

    }
	
	class CheckInternetTask_CTM4 extends AsyncTask<String, String, String> 
    {
        @Override
        protected void onPreExecute() 
        {
           super.onPreExecute();
           ok_ctm = "ok";
        }

        @Override
        protected String doInBackground(String... args) 
        {                	
			if (IsReachable_rgc(BlasaForm.this))
           	{           		 
				ok_ctm = "ok";
           	}
           	else
           	{
           		ok_ctm = "ko";
           	}
        	return null;
        }
	
        @Override
        protected void onPostExecute(String file_url)
        {        	
           if (!ok_ctm.equals("ok"))
           {
	           CharSequence text = getString(R.string.nointernet_or_cmt);
	           int duration = Toast.LENGTH_LONG;
	
	           Toast toast = Toast.makeText(BlasaForm.this, text, duration);
	           toast.setGravity(Gravity.CENTER, 0, 0);
	           toast.show();	           
           }
           else
           {	          	       	
        	   // Starts an ACTION_VIEW intent on the PDF address, and the system picks which app
        	   // opens it. The host probed in doInBackground is the same one that serves the file.
        	   Intent myIntent = new Intent(Intent.ACTION_VIEW, 
        	            Uri.parse("http://metro-planos.example/metro/planos/plano_interurbanos.pdf"));
        	   startActivity(myIntent);
           }
        }

    }
	
	class CheckInternetTask_CTM5 extends AsyncTask<String, String, String> 
    {
        @Override
        protected void onPreExecute() 
        {
           super.onPreExecute();
           ok_ctm = "ok";
        }

        @Override
        protected String doInBackground(String... args) 
        {                	
			if (IsReachable_cmt(BlasaForm.this))
           	{           		 
				ok_ctm = "ok";
           	}
           	else
           	{
           		ok_ctm = "ko";
           	}
        	return null;
        }
	
        @Override
        protected void onPostExecute(String file_url)
        {        	
           if (!ok_ctm.equals("ok"))
           {
	           CharSequence text = getString(R.string.nointernet_or_cmt);
	           int duration = Toast.LENGTH_LONG;
	
	           Toast toast = Toast.makeText(BlasaForm.this, text, duration);
	           toast.setGravity(Gravity.CENTER, 0, 0);
	           toast.show();	           
           }
           else
           {
	           Estacion item = (Estacion)origen.getSelectedItem();	
	           String termino = item.getCodigo();						       	
	       	
	        	@SuppressWarnings("static-access")
				Intent i = new Intent(BlasaForm.this, Blasa_Map_stops_return_WV.class);            
		        i.putExtra("linea", termino);
		        base_datos();
		        startActivity(i);
           }
        }

    }
	
	/**
	 * Returns true only in two steps: the active network must be connected, and then an HTTP
	 * request to the fixed address must connect within 30 seconds and return an accepted status.
	 * Any IOException, including a timeout or DNS failure, gives false. The three methods that
	 * follow use the same logic and differ only in the address.
	 */
	public static boolean IsReachable_blasa(Context context) 
    {
		
		String addr = "https://arrivamadrid.es";
      // First, check we have any sort of connectivity
        boolean isReachable = false;
        ConnectivityManager connManager = (ConnectivityManager) 
           context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) 
        {
            // If we have connectivity, try an HTTP request to the host
            try 
            {
                URL url = new URL(addr);
                HttpURLConnection urlc = (HttpURLConnection)url.openConnection();
                urlc.setRequestProperty("User-Agent", "Android Application");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(30 * 1000);
                urlc.connect();
                int networkcode2 = urlc.getResponseCode();                
                // then check the response code
                if (networkcode2 == 200 || networkcode2 == 226 || networkcode2 == 501
    				|| networkcode2 == 201 || networkcode2 == 202 || networkcode2 == 203
    				|| networkcode2 == 204 || networkcode2 == 205 || networkcode2 == 206
    				|| networkcode2 == 207 || networkcode2 == 208 || networkcode2 == 226) 
                {
                    isReachable = true;
                }
            } 
            catch (IOException e) 
            {
                isReachable = false;
            }
        }
        return isReachable;
    }
	
	/**
	 * Used by CTM1, CTM2, CTM3 and CTM5 before they open their screens.
	 */
	public static boolean IsReachable_cmt(Context context) 
    {
		
		String addr = "https://www.crtm.es/";
      // First, check we have any sort of connectivity
        boolean isReachable = false;
        ConnectivityManager connManager = (ConnectivityManager) 
           context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) 
        {
            // If we have connectivity, try an HTTP request to the host
            try 
            {
                URL url = new URL(addr);
                HttpURLConnection urlc = (HttpURLConnection)url.openConnection();
                urlc.setRequestProperty("User-Agent", "Android Application");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(30 * 1000);
                urlc.connect();
                int networkcode2 = urlc.getResponseCode();
                // then check the response code
                                
                if (networkcode2 == 200 || networkcode2 == 226 || networkcode2 == 501
				|| networkcode2 == 201 || networkcode2 == 202 || networkcode2 == 203
				|| networkcode2 == 204 || networkcode2 == 205 || networkcode2 == 206
				|| networkcode2 == 207 || networkcode2 == 208 || networkcode2 == 226) 
                {
                    isReachable = true;
                }
            } 
            catch (IOException e) 
            {
                isReachable = false;
            }
        }
        return isReachable;
    }
	
	/**
	 * Used only by CTM4 before it opens the PDF plan.
	 */
	public static boolean IsReachable_rgc(Context context) 
    {
		
		String addr = "http://metro-planos.example";
      // First, check we have any sort of connectivity
        boolean isReachable = false;
        ConnectivityManager connManager = (ConnectivityManager) 
           context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) 
        {
            // If we have connectivity, try an HTTP request to the host
            try 
            {
                URL url = new URL(addr);
                HttpURLConnection urlc = (HttpURLConnection)url.openConnection();
                urlc.setRequestProperty("User-Agent", "Android Application");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(30 * 1000);
                urlc.connect();
                int networkcode2 = urlc.getResponseCode();
                // then check the response code
                                
                if (networkcode2 == 200 || networkcode2 == 226 || networkcode2 == 501
				|| networkcode2 == 201 || networkcode2 == 202 || networkcode2 == 203
				|| networkcode2 == 204 || networkcode2 == 205 || networkcode2 == 206
				|| networkcode2 == 207 || networkcode2 == 208 || networkcode2 == 226) 
                {
                    isReachable = true;
                }
            } 
            catch (IOException e) 
            {
                isReachable = false;
            }
        }
        return isReachable;
    }
	
	/**
	 * Used only by CheckInternetTask_EMT1 before it opens the waiting-time screen.
	 */
	public static boolean IsReachable_emt(Context context) 
    {
		
		String addr = "https://www.crtm.es";
      // First, check we have any sort of connectivity
        boolean isReachable = false;
        ConnectivityManager connManager = (ConnectivityManager) 
           context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) 
        {
            // If we have connectivity, try an HTTP request to the host
            try 
            {
                URL url = new URL(addr);
                HttpURLConnection urlc = (HttpURLConnection)url.openConnection();
                urlc.setRequestProperty("User-Agent", "Android Application");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(30 * 1000);
                urlc.connect();
                int networkcode2 = urlc.getResponseCode();
                // then check the response code
                                
                if (networkcode2 == 200 || networkcode2 == 226 || networkcode2 == 501
				|| networkcode2 == 201 || networkcode2 == 202 || networkcode2 == 203
				|| networkcode2 == 204 || networkcode2 == 205 || networkcode2 == 206
				|| networkcode2 == 207 || networkcode2 == 208 || networkcode2 == 226) 
                {
                    isReachable = true;
                }
            } 
            catch (IOException e) 
            {
                isReachable = false;
            }
        }
        return isReachable;
    }

	/**
	 * Probes the host, then opens TiemposUrbanos with the padded stop number in "parada1" and
	 * "interurbanos" in "activity". If the probe fails, it shows a toast instead.
	 */
	class CheckInternetTask_EMT1 extends AsyncTask<String, String, String> 
    {
        @Override
        protected void onPreExecute() 
        {
           super.onPreExecute();
           ok_emt = "ok";
        }

        @Override
        protected String doInBackground(String... args) 
        {                	
			if (IsReachable_emt(BlasaForm.this))
           	{           		 
				ok_emt = "ok";
           	}
           	else
           	{
           		ok_emt = "ko";
           	}
        	return null;
        }
	
        @Override
        protected void onPostExecute(String file_url)
        {        	
           if (!ok_emt.equals("ok"))
           {
	           CharSequence text = getString(R.string.nointernet_or_citram);
	           int duration = Toast.LENGTH_LONG;
	
	           Toast toast = Toast.makeText(BlasaForm.this, text, duration);
	           toast.setGravity(Gravity.CENTER, 0, 0);
	           toast.show();	           
           }
           else
           {           	
        	   Intent i = new Intent().setClass(BlasaForm.this, TiemposUrbanos.class);
	           i.putExtra("parada1", num_parada);
	           i.putExtra("activity", "interurbanos");
	            //set the FLAG_ACTIVITY_NEW_TASK flag
		        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        // Stores the field text as typed, for example "8380" and not "08380", so the next
		        // onCreate shows what the user entered.
		        base_datos1();
	            startActivity(i);
           }
        }

    }
	
	Estacion hola;
	private int estacion_elegida_inicio;
	private String edit_parada_elegida_inicio;
	
	/**
	 * Returns 0 when the data file is absent, which opens the NO_DATA dialog. Otherwise it returns
	 * 1. A FileNotFoundException that is caught after the existence check still returns 1, and
	 * estaciones keeps its earlier value.
	 */
	private class ParseTask extends AsyncTask<Void, Void, Integer> 
    {
        @Override
        protected void onPreExecute() 
        {
            super.onPreExecute();
        }
 
        @Override
        protected Integer doInBackground(Void... params) 
        {
            try
            {
            	// Checks the app's private file list first so that a missing file reaches the
            	// dialog path instead of the exception.
            	if(existe("datos_blasa.dat"))
                {
            		FileInputStream is = openFileInput("datos_blasa.dat");
	                ParserLineasBlasa parser = new ParserLineasBlasa();
	                parser.parseEstaciones(is, BlasaForm.this);
	                // Written on the background thread. onPostExecute reads it only after
	                // doInBackground has returned.
	                estaciones = parser.getListaEstaciones();
            	}
            	else 
                {
            		return 0;
            	}
            }
            catch (FileNotFoundException e)
            {            	
                e.printStackTrace();
            }

			return 1;
        }
        
        /**
         * Linear scan of fileList() for an exact, case-sensitive name match. It returns false when
         * the app has no files.
         */
        private boolean existe(String string) 
        {
        	String[] files = fileList();
			boolean existe = false;
			int num = files.length;
			for(int i = 0; i < num; i++)
			{
				if(files[i].equals(string))
				{
					existe = true;
					break;
				}
			}
			return existe;
		}
 
        @Override
        protected void onPostExecute(Integer result) 
        {
        	if(result == 0)
        	{
        		showDialog(NO_DATA_ID);
        	}
        	else
        	{
	            ArrayAdapter<Estacion> adapter = new ArrayAdapter<Estacion>(BlasaForm.this, R.layout.spinner_layout, estaciones);
	            adapter.setDropDownViewResource(R.layout.spinner_layout_2);
	            origen.setAdapter(adapter);
	            // Applies the position saved by base_datos and read in onCreate. It must follow
	            // setAdapter, because the spinner has no items before that.
	            origen.setSelection(estacion_elegida_inicio);
        	}
        }
 
    }

	/**
	 * Overwrites row 1 with the current stop-field text. onCreate reads this value back into the
	 * field.
	 */
	private void base_datos1()
	{
		db_estacion1.open();
		db_estacion1.updateTitle(1,0,mTiempos.getText().toString());
		db_estacion1.close();
	}
	
	/**
	 * Builds the favourites spinner from getAllFavs and puts a header at position 0. An empty list
	 * gets the adapter_vacio text. Otherwise the header holds the count taken before the insert,
	 * so the 12 seeded favourites give "adapter_1 12 adapter_2". setAdapter selects position 0, so
	 * the header is what shows first.
	 */
	private void loadSpinnerData()
    { 	     
         
        db = new DBAdapter_Fav_InterUrbanos(this);
        List<String> list = db.getAllFavs();
 
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_layout_2, list);
 
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
 
        if (spinnerAdapter.isEmpty())
		{
        	spinnerAdapter.insert(getString(R.string.adapter_vacio), 0);
		}
		else
		{
	        int myCount = spinnerAdapter.getCount();  
	        spinnerAdapter.insert(getString(R.string.adapter_1)+" "+myCount+" "+getString(R.string.adapter_2), 0);
		}        
        fav_spinner.setAdapter(spinnerAdapter);        
    }
	
	/**
	 * Finds the row whose label equals favourite and keeps its id and stop number. If several rows
	 * share that label, the last one found is used. If no row matches, rowId stays 0 and
	 * deleteTitle is called with 0.
	 */
	private void eliminar_fav()
	{
		db = new DBAdapter_Fav_InterUrbanos(this);
		db.open();
		Cursor c = db.getAllTitles();
	    String notes = "";
	    int rowId=0;	    
	    
	    if (c.moveToFirst())
	    {
	    	do {
	    		if (favourite.equals(c.getString(1)))
	    		{	    			
	    			rowId = c.getInt(0);
	    			notes = c.getString(2);	    			
	    		}
	    		db.close();
	    		
	        } while (c.moveToNext());
	    }
	    db.close();
	    // The adapter is reopened here because it may have been closed during the scan above.
	    db.open();
	    boolean deleted = db.deleteTitle(rowId);
	    
	    if (deleted)
		{
			// The toast names both the deleted label and its stop number, taken from column 2 of
			// the matched row.
			CharSequence text1 = getString(R.string.emt_db_eliminado)+" "+favourite+" ("+ getString(R.string.la_parada)+" "+notes+") "+ getString(R.string.emt_db_eliminado1);
			int duration1 = Toast.LENGTH_LONG;

			Toast toast1 = Toast.makeText(this, text1, duration1);
			toast1.setGravity(Gravity.BOTTOM, 0, 0);
			toast1.show();
			db.close();		        
			loadSpinnerData();
		}
		else
		{
			CharSequence text1 = getString(R.string.emt_db_eliminado2);
			int duration1 = Toast.LENGTH_LONG;

			Toast toast1 = Toast.makeText(this, text1, duration1);
			toast1.setGravity(Gravity.BOTTOM, 0, 0);
			toast1.show();
			db.close();
		}
	}
	   
    
}
