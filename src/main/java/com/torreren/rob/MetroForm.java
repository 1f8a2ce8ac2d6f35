/*
 * Lets the user plan a metro journey: pick origin and destination stations, date, time and route
 * type, then open the results screen, or fetch waiting times for the origin station. The station
 * list is parsed off the UI thread by ParseTask from the private file "datos.dat". Only after that
 * task finishes do the origin and destination spinners get their shared adapter, so the null
 * checks in onClick and the favourite lookup in onItemSelected depend on it having run. Spinner
 * positions persist in DBAdapter_Estacion_Elegida row 1, and saved favourites come from
 * DBAdapter_Fav_Metro. Tiempos_Espera scrapes a web station listing to find a station code and
 * hands it to TiemposUrbanos.
 */
package com.torreren.rob;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Serves as click listener for every button of the form and as item-selected listener for the
 * favourites spinner only, so both callbacks switch on which view fired.
 */
public class MetroForm extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener 
{	
	private AdView adView;
	
	private Spinner origen;
	private Spinner destino;
	private Spinner tipo_viaje;
	private Button submit_button; //Ir al formulario 
	private Button revert_button; //Invertir origen por destino
	private Button proximo_metro_button; //Tiempos de espera
	private ImageButton delete_fav;
	private ImageButton search_origin;
	private ImageButton search_dest;
	private static final int SUCCESS_RETURN_CODE = 1;
    /**
     * Request codes tell onActivityResult which spinner the search result applies to.
     */
    private static final int SEARCH_ORIGIN_REQUEST_CODE = 1;
    private static final int SEARCH_DESTINATION_REQUEST_CODE = 2;
    private TextView tipo_hora;
    /**
     * Chosen departure time in 24-hour values, preset from Calendar and replaced by the time
     * picker.
     */
    private int mHour;
	private int mMinute;
	/**
	 * Formats to at least two digits, e.g. 7 becomes "07".
	 */
	private NumberFormat f = new DecimalFormat("00");
	/**
	 * Saved spinner positions read in onCreate and applied only once ParseTask has filled the
	 * adapter.
	 */
	private int estacion_elegida_inicio;
	private int estacion_elegida_fin;
	DBAdapter_Estacion_Elegida db_estacion;
	DBAdapterAddress db;
	private TextView mDateDisplay;
	private TextView mPickDate;
	/**
	 * mMonth is 0-based like Calendar.MONTH, so 1 is added wherever it is shown or sent.
	 */
	private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * tag, monat and jahr mirror day, 1-based month and year each time updateDisplay runs.
     */
    private int tag=0;
    private int monat=0;
    private int jahr=0;
    private String fecha="";
	/**
	 * Overwritten in onCreate with column 4 of address row 1.
	 */
	private String nombre_estacion="Acacias";
	TextView mensajito;
    private Spinner fav_spinner;
    ArrayAdapter<String> dataAdapter;
    DBAdapter_Fav_Metro db_fav;
    private static final int AYUDA = Menu.FIRST + 0;
	private Spinner tipo_dia;
	private static final int NO_CONNECTION_ID = Menu.FIRST+0;
	private static final int SAME_STATIONS_ID = Menu.FIRST+1;
	/**
	 * Dialog ids run 0 to 4 (Menu.FIRST is 1) and must stay distinct because onCreateDialog
	 * switches on them; AYUDA shares value 1 with NO_CONNECTION_ID, but it is a menu id, not a
	 * dialog id.
	 */
	private static final int TIME_DIALOG_ID = 0;
	static final int DATE_DIALOG_ID = 4;
    /**
     * Text of the item selected in the favourites spinner, which can be the header entry at
     * position 0 rather than a real favourite.
     */
    String favourite;
    Estacion hola;
    ArrayAdapter<Estacion> adapter;
    ArrayAdapter<CharSequence> adapter4;
    ArrayAdapter<CharSequence> adapter5;	
    private static final int NO_DATA_ID = Menu.FIRST+2;
    /**
     * Accent-stripped origin name set in onClick just before Tiempos_Espera starts; the task reads
     * it on its background thread.
     */
    String sin_acentos;
    /**
     * Stays null until ParseTask finishes; onRestart reruns the parse only while it is still null.
     */
    private ArrayList<Estacion> estaciones = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.metro_form);
        
        // Look up the AdView as a resource.
        adView = (AdView)this.findViewById(R.id.adView);
        
        // Shows the banner once an ad loads and hides it with GONE on failure so it takes no
        // layout space.
        adView.setAdListener(new AdListener() 
        {
            @Override
            public void onAdLoaded() {
               adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {         	
               adView.setVisibility(View.GONE);
            }
        });
        
        mensajito = (TextView) findViewById(R.id.notas);
        fav_spinner=(Spinner) findViewById(R.id.metro_favs_spinner);
        
        // A row with positions 0 and 1 is inserted before row 1 is read; columns 1 and 2 of that
        // row give the saved origin and destination positions.
        db_estacion = new DBAdapter_Estacion_Elegida(this);
		db_estacion.open();
		db_estacion.insertTitle(0L, 1L);
		db_estacion.close();
		db_estacion.open();
		Cursor c_estacion = db_estacion.getTitle(1);
		
		
		estacion_elegida_inicio=c_estacion.getInt(1);
		estacion_elegida_fin=c_estacion.getInt(2);
		
		db_estacion.close();
		
		// Same pattern on the address table: a default row is inserted, then column 4 of row 1
		// supplies nombre_estacion.
		db = new DBAdapterAddress(this);
		db.open();
		db.insertTitle("sin", 1.1, 1.1, "Acacias", "http");
		db.close();
		
		db.open();	
		Cursor c = db.getTitle(1);
		nombre_estacion = c.getString(4);
		
		db.close();
		
        origen = (Spinner) findViewById(R.id.origin_spinner);
        destino = (Spinner) findViewById(R.id.destination_spinner);
        submit_button = (Button) findViewById(R.id.submit_button);
        revert_button = (Button) findViewById(R.id.revert_button);
        proximo_metro_button = (Button) findViewById(R.id.proximo_metro);
        tipo_hora = (TextView) findViewById(R.id.hour_view);
        tipo_viaje = (Spinner) findViewById(R.id.route_spinner);
        search_origin=(ImageButton) findViewById(R.id.search_origin);
        search_dest=(ImageButton) findViewById(R.id.search_destination);
        delete_fav=(ImageButton) findViewById(R.id.delete_fav);
        
                
        //Relleno spinner escoger ruta
        adapter5 = ArrayAdapter.createFromResource(this, R.array.route_array, R.layout.spinner_layout_2);   
        // Route spinner order matters: position 0 maps to "rapida" and 1 to "transbordos", both in
        // onClick and in onItemSelected.
        adapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tipo_viaje.setAdapter(adapter5);
      
        //Hora y fecha   
        final Calendar c_hora = Calendar.getInstance();
		
		mHour = c_hora.get(Calendar.HOUR_OF_DAY);
		mMinute = c_hora.get(Calendar.MINUTE);
		// Needs tipo_hora, found above, to exist already; the label starts at the current time,
		// e.g. 8:03 shows "08:03".
		actualizarHora();
		mPickDate = (TextView) findViewById(R.id.myDatePickerButton);  
        mPickDate.setOnClickListener(new View.OnClickListener() 
        {  
            @Override  
            public void onClick(View v)
            {  
                showDialog(DATE_DIALOG_ID); 
            }  
        }); 
        
    	// get the current date  
    	final Calendar c_fecha = Calendar.getInstance();  
        // The current date is the default; updateDisplay must run after mPickDate is found, which
        // happens above.
        mYear = c_fecha.get(Calendar.YEAR);  
        mMonth = c_fecha.get(Calendar.MONTH);  
        mDay = c_fecha.get(Calendar.DAY_OF_MONTH); 
      
        // display the current date (this method is below)  
        updateDisplay();  

    	//Activo listeners
        submit_button.setOnClickListener(this);
        revert_button.setOnClickListener(this);
        proximo_metro_button.setOnClickListener(this);
        tipo_hora.setOnClickListener(this);	
        search_dest.setOnClickListener(this);
        delete_fav.setOnClickListener(this);
        search_origin.setOnClickListener(this);
        fav_spinner.setOnItemSelectedListener(this);
        
        // Builds the favourites adapter; onResume calls it again so the list is rebuilt whenever
        // the activity comes back.
        loadSpinnerData();
        
        
        // Station parsing runs asynchronously; until it finishes the origin and destination
        // spinners have no adapter and their selected items are null.
        new ParseTask().execute();
        
        
        // Load an ad into the AdMob banner view.
        AdRequest adRequest1 = new AdRequest.Builder()
		.build();
        
        // The listener set above decides whether the banner stays visible after this request.
        adView.loadAd(adRequest1);       
       
    }
    
    @Override
    public void onResume() { 
       super.onResume();
       adView.resume();
       loadSpinnerData();
    }

    @Override
    public void onAttachedToWindow()
    {          
         super.onAttachedToWindow();               
         // Requests a 32-bit RGBA window surface.
         this.getWindow().setFormat(PixelFormat.RGBA_8888);      
    }
    
    @Override
    public void onRestart() {
        super.onRestart();
        //Recargo el listado de favoritos
        loadSpinnerData();
        
        // Check internet
        if (!ConnectionManager.hayConexion(this)) {
			showDialog(NO_CONNECTION_ID);
		} else {
			if(estaciones==null)
				new ParseTask().execute();
		}
        
    }
   
      
	public void onClick(View view) 
	{
		switch (view.getId()) 
		{
			case R.id.submit_button:  
				// Spinner items are Estacion objects from the shared adapter; both are null before
				// ParseTask fills it, so the submit is ignored.
				final Estacion origenValue = (Estacion) origen.getSelectedItem();
				final Estacion destinoValue = (Estacion) destino.getSelectedItem();
				if (origenValue == null || destinoValue == null)
					break;
				
				// Stations are compared by name; equal names show the same-stations dialog instead
				// of starting a search.
				if (!origenValue.getNombre().equals(destinoValue.getNombre()))
				{
					Intent intent = new Intent(MetroForm.this, ResultadosWV.class);
					// Estacion objects travel as extras, which requires Estacion to be
					// Serializable or Parcelable.
					intent.putExtra("ORIGEN", origenValue);
					intent.putExtra("DESTINO", destinoValue);
					intent.putExtra("TIPO_ORIGEN", "ESTACION");
					intent.putExtra("TIPO_DESTINO", "ESTACION");
					
					// Day and month are sent as zero-padded strings and the year as an int, e.g.
					// day 5 with month index 2 gives "05" and "03".
					intent.putExtra("FECHA_DIA",pad(mDay));
					intent.putExtra("FECHA_MES",pad(mMonth+1));
					intent.putExtra("FECHA_ANO",mYear);
										
					//Tipo de viaje, 0 ruta rápida, 1 menos transbordos
					int spinner_ruta=tipo_viaje.getSelectedItemPosition();
					// Any position other than 0 or 1 sends an empty route type.
					String tipo_spinner="";
					switch(spinner_ruta)
					{
						case 0: tipo_spinner="rapida"; break;
						case 1: tipo_spinner="transbordos"; break;
					}
					intent.putExtra("TIPO_VIAJE",tipo_spinner);
					
					// Hour and minute as two-digit strings, e.g. 9:05 gives "09" and "05".
					intent.putExtra("HORA", f.format(mHour));
					intent.putExtra("MINUTOS", f.format(mMinute));
					
					// Stores the current spinner positions in row 1 so the next onCreate restores
					// them.
					db_estacion.open();
					db_estacion.updateTitle(1, origen.getSelectedItemPosition(), destino.getSelectedItemPosition());
					db_estacion.close();
					
					startActivity(intent);
				} 
				else
					showDialog(SAME_STATIONS_ID);
				break;
					
			case R.id.revert_button: 
				//Cambio el orden
				int origenTemp = origen.getSelectedItemPosition();
				int destinoTemp = destino.getSelectedItemPosition();
				origen.setSelection(destinoTemp);
				destino.setSelection(origenTemp);
				break;
			
			case R.id.proximo_metro: 

				sin_acentos = "";
				final Estacion origenEspera = (Estacion) origen.getSelectedItem();
				if (origenEspera == null)
					break;
				sin_acentos=origenEspera.toString();
				// NFD splits accented letters into a base letter plus combining marks, and
				// removing non-ASCII keeps only the base, e.g. "Ópera" becomes "Opera"; the
				// scraper applies the same steps to page text.
				sin_acentos = Normalizer.normalize(sin_acentos, Normalizer.Form.NFD);
				sin_acentos = sin_acentos.replaceAll("[^\\p{ASCII}]", "");

				// Without a connection the no-connection dialog is shown and no scrape starts.
				if (!ConnectionManager.hayConexion(this)) {
					showDialog(NO_CONNECTION_ID);
				} else {
					new Tiempos_Espera().execute();				
				}
				
				break;
				
			case R.id.hour_view: 
				showDialog(TIME_DIALOG_ID);
				break;

			case R.id.search_destination:
				// Sends the full station list and the current position; the chosen index comes
				// back through onActivityResult under this request code.
				Intent intent_search_dest = new Intent(MetroForm.this, SearchDialogActivity.class);
				intent_search_dest.putExtra("ESTACIONES", estaciones);
				intent_search_dest.putExtra("POSICION", destino.getSelectedItemPosition());
				startActivityForResult(intent_search_dest, SEARCH_DESTINATION_REQUEST_CODE);
				break;

			case R.id.search_origin:
				Intent intent_search_origin = new Intent(MetroForm.this, SearchDialogActivity.class);
				intent_search_origin.putExtra("ESTACIONES", estaciones);
				intent_search_origin.putExtra("POSICION", origen.getSelectedItemPosition());
				startActivityForResult(intent_search_origin, SEARCH_ORIGIN_REQUEST_CODE);
				break;	

			case R.id.delete_fav:
				// These phrases are tested to recognise the header entry that loadSpinnerData
				// places at position 0, so selecting the header shows a hint instead of offering a
				// delete.
				if(favourite.contains("favorito(s)") 
						||favourite.contains("favourite(s)")
						|| favourite.contains("No tienes favoritos")
						|| favourite.contains("Fav list is empty")){
					Toast ta =Toast.makeText(this, getString(R.string.select_fav_first), Toast.LENGTH_LONG);
					ta.show();
				}

				else{

					String info="";
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.borrar_fav);
					builder.setIcon(R.drawable.icon);
					info=favourite;
					// The confirmation names the favourite about to be removed.
					builder.setMessage(getString(R.string.borrar_fav_really)+"\n"+info);
					builder.setCancelable(false)
					.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id){
							dialog.cancel();
						}
					})
					.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							// eliminar_fav removes the row, and the list is then rebuilt so the
							// deleted entry disappears from the spinner.
							eliminar_fav();
							loadSpinnerData();
						}
					});
					final AlertDialog boton = builder.create();
					boton.show();
				}
				break;
			default:
				break;
			}	
	}
        

    /**
     * Only a non-null result Intent is handled, and resultCode is not checked; "ESTACION" is an
     * index into the shared station adapter.
     */
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {// Resultado de buscar estación
			
			final Bundle extras = data.getExtras();
			int posicion = extras.getInt("ESTACION");
			
			if (requestCode == SEARCH_ORIGIN_REQUEST_CODE)
				origen.setSelection(posicion);
			
			else if (requestCode == SEARCH_DESTINATION_REQUEST_CODE) 
				destino.setSelection(posicion);
		} 
	} 
    
    /**
     * Dialogs opened with showDialog are created here once per id and reused by the framework
     * afterwards.
     */
    protected Dialog onCreateDialog(int id) {
		switch (id) {
			case TIME_DIALOG_ID:
				// The last argument false asks for a 12-hour picker display, while the values
				// stored stay 24-hour.
				return new TimePickerDialog(this, mTimeSetListener, mHour, mMinute, false);
		
			case NO_CONNECTION_ID:
				AlertDialog.Builder builder_no_connection = new AlertDialog.Builder(this);
				builder_no_connection
						.setMessage(getString(R.string.no_internet_message))
						.setTitle(getString(R.string.no_internet_title))
						.setCancelable(false)
						.setNegativeButton(getString(R.string.close_app),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// Closing the app here finishes this activity.
										finish();
									}
								})
						.setPositiveButton(getString(R.string.enable_network),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss();
										// Opens the system wireless settings screen so the user
										// can enable a network.
										startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
									}
								});
				return builder_no_connection.create();

			case SAME_STATIONS_ID:
				AlertDialog.Builder builder_same_stations = new AlertDialog.Builder(this);
				builder_same_stations
						.setMessage(getString(R.string.same_stations_message))
						.setTitle(getString(R.string.same_stations_title))
						.setCancelable(true)
						.setPositiveButton(getString(R.string.accept_button),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss();
									}
								});
				return builder_same_stations.create();

			case DATE_DIALOG_ID:
				return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);

			case NO_DATA_ID:
				AlertDialog.Builder builder_no_data = new AlertDialog.Builder(this);
				builder_no_data
						.setMessage(getString(R.string.no_data_message))
						.setTitle(getString(R.string.no_data_title))
						.setCancelable(false)
						.setNegativeButton(getString(R.string.close_app),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										finish();
									}
								})
						.setPositiveButton(getString(R.string.update_db),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss();
										// Finishes this form and opens Preferencias instead.
										finish();
										Intent intent = new Intent(getBaseContext(), Preferencias.class);
										startActivity(intent);
									}
								});
				return builder_no_data.create();					
		}
		// Ids not listed above produce no dialog.
		return null;
	}
    
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
    	    new TimePickerDialog.OnTimeSetListener() {
    	        // Stores the picked time and refreshes the label.
    	        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    	            mHour = hourOfDay;
    	            mMinute = minute;
    	            actualizarHora();
    	           
    	        }
    	    };

    private void actualizarHora() {		
		// Renders HH:mm, e.g. hour 8 and minute 3 give "08:03".
		tipo_hora.setText(new StringBuilder().append(f.format(mHour)).append(":").append(f.format(mMinute)));
	}
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Adds the help item as the only menu entry.
		menu.add(0, AYUDA, 0, R.string.menu_ayuda);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		
		case AYUDA:
			String ayuda_form1 = getString(R.string.ayuda_form1);
			String ayuda_form2 = getString(R.string.ayuda_form2);
			String ayuda_form3 = getString(R.string.ayuda_form3);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.ayuda_titel);
			builder.setIcon(R.drawable.icon);
			// The help text joins two string resources with a blank line between them.
			builder.setMessage(ayuda_form1+"\n\n"+ayuda_form3);
			builder.setCancelable(false)
			.setNegativeButton(R.string.volver, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id){
					dialog.cancel();
				}
			});
			final AlertDialog boton = builder.create();
			boton.show();
			return true;
			
		default:
			// Returning false leaves unknown items to other handlers.
			return false;
		}
	}
	
	/**
	 * Builds a fresh adapter from all stored favourite names and adds a header at position 0: an
	 * empty-list message, or a count phrase such as adapter_1 + " 3 " + adapter_2 for three
	 * favourites. The count is taken before the insert, so it counts real favourites only.
	 */
	private void loadSpinnerData() {
        // database handler
        db_fav = new DBAdapter_Fav_Metro(this);
        List<String> tasks = db_fav.getAllFavs();
     

        dataAdapter = new ArrayAdapter<String>(this,R.layout.spinner_layout_2, tasks);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if (dataAdapter.isEmpty())
        	dataAdapter.insert(getString(R.string.adapter_vacio), 0);
        else
        {
        	
        	int tamano=dataAdapter.getCount();
        	dataAdapter.insert(getString(R.string.adapter_1)+" "+tamano+" "+getString(R.string.adapter_2), 0);
        }
		   
        
        fav_spinner.setAdapter(dataAdapter);

    }
	 
	/**
	 * Finds the favourite whose name (column 1) equals the selected text, then moves both station
	 * spinners and the route spinner to its stored values (columns 2, 3 and 4). It uses the
	 * station adapter, so it depends on ParseTask having finished.
	 */
	public void onItemSelected(AdapterView<?> parent, View arg1, int position,
			long arg3) {
		String item = parent.getItemAtPosition(position).toString();
		favourite=item;
		db_fav = new DBAdapter_Fav_Metro(this);
		db_fav.open();
		
		Cursor c = db_fav.getAllTitles();
		if (c.moveToFirst())
		{
			do
			{
				if(favourite.equals(c.getString(1)))
				{
					String origen_fav=c.getString(2);
					String destino_fav=c.getString(3);
					String tipo=c.getString(4);
										
					// Both sizes come from the same adapter because the origin and destination
					// spinners share it.
					int tamano_adapter_origen=adapter.getCount();
					int tamano_adapter_destino=adapter.getCount();
					
					for(int i=0;i<tamano_adapter_origen;i++)
					{
						String mensaje=adapter.getItem(i).toString();
						// Matches by the station's toString text; the first equal entry wins, and
						// without a match the spinner keeps its position.
						if(origen_fav.equals(mensaje)){
							
							origen.setSelection(i);
							break;
						}
					}
					
					// Spinner destino
					for(int i=0;i<tamano_adapter_destino;i++)
					{
						String mensaje=adapter.getItem(i).toString();
						if(destino_fav.equals(mensaje))
						{
							destino.setSelection(i);
							break;
						}						
					}
					// Tipo viaje (Spinner)
					if(tipo.equals("rapida"))
					{
						tipo_viaje.setSelection(0);						
					}
					else if(tipo.equals("transbordos"))
					{
						tipo_viaje.setSelection(1);
					}
					db_fav.close();
				}
			}while (c.moveToNext());
		}
		db_fav.close();
	}

	public void onNothingSelected(AdapterView<?> arg0) {
	}
	
	/**
	 * Looks up the key of the row whose name equals favourite; if several rows match, the last one
	 * wins, and with no match the key stays 0. The outcome of deleteTitle decides which toast is
	 * shown.
	 */
	private void eliminar_fav()
	{
		String nombre_db_origen="";
		String nombre_db_destino="";
	
		db_fav = new DBAdapter_Fav_Metro(this);
		db_fav.open();
		Cursor c = db_fav.getAllTitles();
		int valor_clave=0;
		if (c.moveToFirst())
		{
			do
			{
				if(favourite.equals(c.getString(1)))
				{
					valor_clave=c.getInt(0);
					nombre_db_origen=c.getString(2);
					nombre_db_destino=c.getString(3);										
				}
				db_fav.close();
			}while(c.moveToNext());
		}
		db_fav.close();
			
		db_fav.open();
		
		
		if (db_fav.deleteTitle(valor_clave)){
			
			// The success message includes the favourite name and its origin-destination pair, and
			// the list is then rebuilt.
			Toast toast = Toast.makeText(this, getString(R.string.metro_db_fav_eliminado)+" "+favourite+" ("+nombre_db_origen+" - "+nombre_db_destino+") "+getString(R.string.metro_db_fav_eliminado1), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.show();	
			db_fav.close();
			loadSpinnerData();
		}
		else{
			Toast toast = Toast.makeText(this, getString(R.string.metro_db_fav_eliminado2), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.show();			
			db_fav.close();
		}	
	}
	
	
	//FECHA
	// the callback received when the user "sets" the date in the dialog  
    private DatePickerDialog.OnDateSetListener mDateSetListener =  
        new DatePickerDialog.OnDateSetListener() {  
  
		        // Stores the picked date, with the month still 0-based, and refreshes the label.
		        public void onDateSet(DatePicker view, int year,   
		                              int monthOfYear, int dayOfMonth) {  
		                mYear = year;  
		                mMonth = monthOfYear;  
		                mDay = dayOfMonth;  
		                updateDisplay();  
		        }  
        };  
          
        /** 
		* Updates the date in the TextView 
		*/  
		private void updateDisplay() {  
		        // Shows day-month-year with a trailing space, e.g. day 7 with month index 0 gives
		        // "07-01-" followed by the year.
		        this.mPickDate.setText(  
		            new StringBuilder()  
		                    // Month is 0 based so add 1  
		                    .append(pad(mDay)).append("-")  
		                    .append(pad(mMonth + 1)).append("-")  
		                    .append(mYear).append(" "));
		        
		        tag=mDay;
		        monat=mMonth+1;
		        jahr=mYear;
		} 
		  
		/** 
		* Add padding to numbers less than ten 
		*/  
		private static String pad(int c) {  
		        // Values 10 and above are returned unchanged, and smaller ones get a leading zero,
		        // e.g. 9 becomes "09".
		        if (c >= 10) {  
		            return String.valueOf(c);  
		        } else {  
		            return "0" + String.valueOf(c);  
		        }  
		}
	
	
	/**
	 * Parses the station list off the UI thread. It returns 0 when "datos.dat" is not among the
	 * app's private files, which leads to the no-data dialog, and returns 1 otherwise.
	 */
	private class ParseTask extends AsyncTask<Void, Void, Integer> 
	{
		
		protected void onPreExecute() 
		{		
		}
		
		protected Integer doInBackground(Void... params) 
		{
			try 
			{
				if(!existe("datos.dat"))
					return 0;
				
				else
				{	
					FileInputStream fin = openFileInput("datos.dat");
					ParserEstacionMetro mParser = new ParserEstacionMetro();
					// The parser is given the activity as context along with the open file stream.
					mParser.parseEstaciones(fin, MetroForm.this);
					// The list is assigned on the background thread and read back in onPostExecute
					// on the UI thread.
					estaciones = mParser.getListaEstaciones();
				}
			} 
			catch (FileNotFoundException e) 
			{
				e.printStackTrace();
			}
			return 1;
		}
		
		protected void onPostExecute(Integer result) 
		{
			if(result == 0)
				showDialog(NO_DATA_ID);
			else
			{
				//Rellenar el spinner con nombres de estacion
			    adapter = new ArrayAdapter<Estacion>(MetroForm.this, R.layout.spinner_layout_2, estaciones);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				origen.setAdapter(adapter);
			    destino.setAdapter(adapter);
			    origen.setSelection(estacion_elegida_inicio);
				destino.setSelection(estacion_elegida_fin); 
				
				db.open();
				// Rewrites address row 1 with the same default values inserted in onCreate.
				db.updateTitle(1, "sin", 1.1, 1.1, "Acacias", "http");
				db.close();
			}
		}
		
		private boolean existe(String file)
		{
			// Scans fileList() for an exact name match and stops at the first hit.
			boolean existe = false;
			String[] archivos = fileList();
			for(String name : archivos) 
			{
				if(name.equals(file))
				{
					existe = true;
					break;
				}
			}
			return existe;
		}
	}
	
	
	/**
	 * Waiting-time lookup: it shows a progress dialog, searches the metro station page for a link
	 * matching sin_acentos, falls back to the light-rail page, and then either opens
	 * TiemposUrbanos or shows a toast. Its outcome is passed through the fields result, encontrado
	 * and tren.
	 */
	class Tiempos_Espera extends AsyncTask<String, String, String> {
		
		Document doc = null;
		private ProgressDialog d;
		String result = "";
		String encontrado="ko";
		String tren="metro";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
			// ProgressDialog.show already displays an indeterminate dialog; cancelable lets the
			// user dismiss it with back.
			d = ProgressDialog.show(MetroForm.this, "Metro+", getString(R.string.locate_wait_title1), true);
			d.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			d.setCancelable(true);
			d.show();	
		}

		@SuppressLint("DefaultLocale")
		@Override
		protected String doInBackground(String... args) {
			
			try {
				
				// The timeout is 60000 ms, i.e. 60 seconds, for connecting and reading.
				doc = Jsoup.connect("http://www.crtm.es/tu-transporte-publico/metro/estaciones.aspx").timeout(60000).get();
				Elements links = doc.getElementsByTag("a");
				
				for(Element link: links)
				{							   
					String url = link.attr("href");
					// Only links whose href contains both the station path and the "4_" marker are
					// considered.
					if(url.contains("metro/estaciones")&&url.contains("4_"))
					{
						// Link text gets the same NFD and non-ASCII stripping as sin_acentos, so
						// the case-insensitive contains test ignores accents; later matching links
						// overwrite earlier ones.
						String nombre_estacion_sin_canbia=Normalizer.normalize(link.text().trim(), Normalizer.Form.NFD);
						String nombre_estacion_si_canbia = nombre_estacion_sin_canbia.replaceAll("[^\\p{ASCII}]", "");						

						if (nombre_estacion_si_canbia.toLowerCase().contains(sin_acentos.toLowerCase())){
						    	// Keeps only the digits from the first underscore onward, e.g.
						    	// "estaciones/4_56.aspx" gives "_56.aspx" and then "56".
						    	result=url.substring(url.indexOf("_")).replaceAll("\\D", "");
						    	encontrado="ok";
						    	tren="metro";
						    	// For "berna" the metro match is discarded by resetting
						    	// encontrado, which forces the light-rail search below.
						    	if(sin_acentos.toLowerCase().equals("berna"))
						    		encontrado="ko";
						 }
					}
				}
				
				// The light-rail page is fetched only when no metro link matched.
				if(encontrado.equals("ko"))
				{
					
					doc = Jsoup.connect("http://www.crtm.es/tu-transporte-publico/metro-ligero/estaciones.aspx").timeout(60000).get();
					links = doc.getElementsByTag("a");
				
					for(Element link: links)
					{							   
						String url = link.attr("href");
						
						if(url.contains("metro-ligero/estaciones")&&url.contains("10_"))
						{
							String nombre_estacion_sin_canbia=Normalizer.normalize(link.text().trim(), Normalizer.Form.NFD);
							String nombre_estacion_si_canbia = nombre_estacion_sin_canbia.replaceAll("[^\\p{ASCII}]", "");						

							if (nombre_estacion_si_canbia.toLowerCase().contains(sin_acentos.toLowerCase())){
							    	result=url.substring(url.indexOf("_")).replaceAll("\\D", "");
							    	encontrado="ok";
							    	// tren records which system matched, and onPostExecute uses it
							    	// to choose the "activity" extra.
							    	tren="metroligero";
							    	
							 }							 	  
						}
											
					}
				}
				
								
				} catch (IOException e) {
					e.printStackTrace();
				}
							
			// Returns null because the outcome is carried in the fields instead.
			return null;
			
		}

		@Override
        protected void onPostExecute(String content) {
			// The progress dialog is dismissed before either starting the waiting-times screen or
			// showing the not-found toast.
			d.dismiss();
			if(encontrado.equals("ok")){
				
				Intent i =new Intent().setClass(MetroForm.this, TiemposUrbanos.class);
	            i.putExtra("parada1", result);
	            if(tren.equals("metro")){
	            	i.putExtra("activity","metroform");
	            }
	            else{
	            	i.putExtra("activity","metroligero");
	            }
	            // Starts TiemposUrbanos with FLAG_ACTIVITY_NEW_TASK.
	            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            startActivity(i);
			}
			else{
				Toast.makeText(MetroForm.this, getString(R.string.mal_tiempos_espera_metro), Toast.LENGTH_LONG).show();
			}
			
		}
	}
	
	@Override
    public void onDestroy() {
      super.onDestroy();
     // Releases the ad view when the activity is destroyed.
     if (adView != null) {
         adView.destroy();
     }
  }


	@Override
	public void onPause() {
	    // The ad is paused before the activity itself pauses.
	    adView.pause();
	    super.onPause();
	}
	
  
}
