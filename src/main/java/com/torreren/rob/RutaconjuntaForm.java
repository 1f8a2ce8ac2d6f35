/*
 * Collects an origin, a destination, a departure time and a trip type, then starts
 * Resultados_total with them as intent extras. Origin and destination can be typed with
 * suggestions from a local list of earlier entries, copied from a saved favourite picked in the
 * spinner, or filled from the device's last known location. That location is turned into text by
 * the platform Geocoder or, when none is present, by a background request to the Google geocoding
 * web service. Handlers share form state through fields: mHour/mMinute, favourite, starting/ending
 * and the *_async coordinates. On submit, places not yet in the suggestion list are stored there
 * before the results screen starts.
 */
package com.torreren.rob;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RutaconjuntaForm extends Activity implements OnClickListener, OnItemSelectedListener
{
	DBAdapterAddress db;
	DBAdapter_Fav_Total db_fav;

	/**
	 * Dialog ids used by showDialog and matched in onCreateDialog; the four values 0 to 3 must
	 * stay distinct from each other.
	 */
	private static final int TIME_DIALOG_ID = 0;
	/**
	 * Menu ids are offsets from Menu.FIRST and are matched in onOptionsItemSelected.
	 */
	private static final int PRECIOS = Menu.FIRST;
	private static final int AYUDA = Menu.FIRST + 1;
	private static final int BORRAR = Menu.FIRST + 2;
	Estacion hola;

	/**
	 * Pads to two digits for the time label and the HORA/MINUTOS extras, e.g. 7 becomes "07" and
	 * 14 stays "14".
	 */
	private NumberFormat f = new DecimalFormat("00");
	private ImageButton search_origin,search_dest,delete_fav;
	private TextView tipo_hora, mensajito;

	private Spinner fav_spinner; 
	private EditText origen_et, destino_et;
	/**
	 * Hour in the range 0 to 23 and minute in the range 0 to 59, first taken from the clock in
	 * onCreate and later replaced by the time picker.
	 */
	private int mHour, mMinute; 
	private RadioButton rBopcion1, rBopcion2;
	private Button submit_button,revert_button;
	private Button my_loca_origen, my_loca_destino;
	/**
	 * starting and ending are set on submit and read by the autocomplete methods; favourite holds
	 * the spinner's current text and is read by the delete button and eliminar_fav.
	 */
	String starting, ending, favourite;

	private ArrayList<Estacion> estaciones = null;

	private static final int SEARCH_ORIGIN_REQUEST_CODE = 1;
	private static final int SEARCH_DESTINATION_REQUEST_CODE = 2;
	private static final int SUCCESS_RETURN_CODE = 1;
	private static final int NO_CONNECTION_ID = 1;
	private static final int SAME_STATIONS_ID = 2;
	private static final int NO_DATA_ID = 3;

	private String nombre_estacion = "Acacias";

	private SQLiteCountryAssistant_total sqlliteCountryAssistant_total;
	ArrayAdapter<Estacion> adapter;

	// Tipo autocompletar
	ArrayAdapter<String> adapter_total;
	AutoCompleteTextView textView_origen, textView_destino;

	private LocationManager locationManagers;
	private Criteria criteria;
	String provider;

	/**
	 * The origin button writes lat_async/lng_async for Maps_origen and the destination button
	 * writes lat1_async/lng1_async for Maps_destino; la_direccion receives the address from
	 * whichever task runs.
	 */
	double lng_async, lat_async, lng1_async, lat1_async;
	String la_direccion;

	ArrayAdapter<String> dataAdapter;
	ArrayAdapter<CharSequence> adapter4, adapter5;

	private AdView adView;

	/**
	 * Finds the views, opens the suggestion store and leaves it open (onDestroy closes it), seeds
	 * the time from the clock, wires the listeners, fills the favourites spinner and requests an
	 * ad.
	 */
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rutaconjunta_form);

		// Keeps the soft keyboard hidden when the screen opens, even though two text fields are on
		// it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		//AdMob
		adView = (AdView) this.findViewById(R.id.adView);
		// The ad view is shown only once an ad arrives and is removed from the layout on failure,
		// so no empty slot takes space.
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

		rBopcion1 = (RadioButton)findViewById(R.id.opcion1);
		rBopcion2 = (RadioButton)findViewById(R.id.opcion2);
		mensajito = (TextView)findViewById(R.id.notas);
		fav_spinner = (Spinner) findViewById(R.id.metro_favs_spinner); 
		textView_origen = (AutoCompleteTextView) findViewById(R.id.start_total);
		textView_destino = (AutoCompleteTextView) findViewById(R.id.total_destintation); 
		revert_button = (Button)findViewById(R.id.revert_button);

		sqlliteCountryAssistant_total = new SQLiteCountryAssistant_total(this);
		// The store must be open before getAllCountries; both fields start out sharing one adapter
		// over this array.
		sqlliteCountryAssistant_total.openDB();
		String[] country = sqlliteCountryAssistant_total.getAllCountries();
		for (int i=0; i<country.length; i++)
		{ 
		}

		adapter_total = new ArrayAdapter<String>(this,R.layout.list_item, country);

		textView_origen.setAdapter(adapter_total);
		textView_destino.setAdapter(adapter_total);

		db = new DBAdapterAddress(this); 
		db.open();

		db.insertTitle("sin", 1.1, 1.1, "Acacias", "http");
		db.close();

		db.open();
		// Reads the string in column 4 of the record with id 1 into nombre_estacion, replacing its
		// initial value.
		nombre_estacion = db.getTitle(1).getString(4);

		db.close();

		submit_button = (Button)findViewById(R.id.submit_button);
		my_loca_origen = (Button)findViewById(R.id.ubicacion_origen);
		my_loca_destino = (Button)findViewById(R.id.ubicacion_destino);
		tipo_hora = (TextView)findViewById(R.id.hour_view);
		delete_fav = (ImageButton)findViewById(R.id.delete_fav);

		final Calendar c_hora = Calendar.getInstance();
		mHour = c_hora.get(Calendar.HOUR_OF_DAY);
		mMinute = c_hora.get(Calendar.MINUTE);

		// Shows the seeded time at once, e.g. 9:05 is shown as "09:05".
		actualizarHora();

		submit_button.setOnClickListener(this);
		revert_button.setOnClickListener(this);
		my_loca_origen.setOnClickListener(this);
		my_loca_destino.setOnClickListener(this);
		tipo_hora.setOnClickListener(this);
		delete_fav.setOnClickListener(this);
		fav_spinner.setOnItemSelectedListener(this);

		loadSpinnerData();

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

	}

	/**
	 * Rebuilds the spinner so favourites added while this screen was hidden appear.
	 */
	public void onResume() 
	{
		super.onResume();
		adView.resume();

		loadSpinnerData();
	}

	public void onAttachedToWindow() 
	{
		super.onAttachedToWindow();
		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
	}

	/**
	 * Rebuilds the spinner and, when ConnectionManager reports no connection, shows the
	 * no-connection dialog built in onCreateDialog.
	 */
	public void onRestart() 
	{
		super.onRestart();

		loadSpinnerData();

		if (!ConnectionManager.hayConexion(this)) 
		{
			showDialog(NO_CONNECTION_ID);
		} 
	}

	/**
	 * Dispatches on the id of whichever of the six registered views was tapped.
	 */
	public void onClick(View v) 
	{

		switch (v.getId()) 
		{
		// BORRAR FAVORITOS
		case R.id.delete_fav:
		{
			// Any selected text containing one of these phrases is treated as not a deletable
			// favourite, and a toast asks the user to pick one first.
			if (favourite.contains("favorito(s)")||favourite.contains("favourite(s)")||favourite.contains("No tienes favoritos")||favourite.contains("Fav list is empty"))
			{
				Toast.makeText(this,getString(R.string.select_fav_first) , Toast.LENGTH_LONG).show();
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(RutaconjuntaForm.this);
				builder.setTitle(R.string.borrar_fav);
				builder.setIcon(R.drawable.walking);
				builder.setMessage(getString(R.string.borrar_fav_really)+"\n"+ favourite);
				builder.setCancelable(false)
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
						// eliminar_fav reloads the spinner only after a successful delete; this
						// second reload runs whatever the result.
						eliminar_fav();
						loadSpinnerData();
					}
				});
				builder.show();
			}

			break;
		}
		case R.id.ubicacion_origen:
		{
			//GPS
			Location location = null;

			locationManagers = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

			criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_LOW);

			// With enabledOnly set to true, a null provider means no location source is enabled.
			// The provider's name serves only as that check: the lookup then tries the last GPS
			// fix and falls back to the last network fix.
			provider = locationManagers.getBestProvider(criteria, true);

			if (provider != null)
			{ 
				location = locationManagers.getLastKnownLocation(LocationManager.GPS_PROVIDER);

				if (location == null)
					location = locationManagers.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			}

			// Without a fix, the dialog below is shown and the origin field is left as it was.
			if (location != null) 
			{
				double lat = location.getLatitude();
				double lng = location.getLongitude();

				// Kept in fields because Maps_origen reads its coordinates from here, not from
				// task parameters.
				lat_async = location.getLatitude();
				lng_async = location.getLongitude();

				// Intentar geolocalizar			    	  

				if (!Geocoder.isPresent()) 
				{
					// The web lookup runs in the background, and its onPostExecute writes the
					// origin field later.
					new Maps_origen().execute();			
				} 
				else 
				{
					Geocoder gcd = new Geocoder(this);
					StringBuilder sb = null;

					try 
					{
						// Runs synchronously and asks for at most one match. The text becomes
						// "<first address line>, <locality>". An empty list or an IOException
						// leaves the field unchanged.
						List<Address> addresses = gcd.getFromLocation(lat, lng, 1);
						sb = new StringBuilder();

						if (addresses.size() > 0) 
						{
							Address address = addresses.get(0);

							String textito = sb.append(address.getAddressLine(0)).append(", ")
									.append(address.getLocality()).toString();

							textView_origen.setText(textito);
						}

						sb.toString();

					} // Cierre try
					catch (IOException e) {}

				}
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(RutaconjuntaForm.this);
				builder.setTitle(getString(R.string.rutaconjunta_mainbutton));
				builder.setIcon(R.drawable.walking);
				builder.setMessage(getString(R.string.nodireccion));
				builder.setCancelable(false)
				.setNegativeButton(getString(R.string.volver), new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) 
					{
						dialog.cancel();
					}
				});
				builder.show();


			}

			break;

		}
		// Mirrors the origin case, but it writes lat1_async/lng1_async, starts Maps_destino, fills
		// the destination field and uses the app name as the dialog title.
		case R.id.ubicacion_destino:
		{
			Location location = null;

			locationManagers = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_LOW);

			provider = locationManagers.getBestProvider(criteria, true);

			if (provider != null)
			{ 
				location = locationManagers.getLastKnownLocation(LocationManager.GPS_PROVIDER);

				if (location == null)
					location = locationManagers.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			}

			if (location != null) 
			{
				double lat = location.getLatitude();
				double lng = location.getLongitude();

				lat1_async = location.getLatitude();
				lng1_async = location.getLongitude();

				// Intentar geolocalizar			    	  

				if (!Geocoder.isPresent()) 
				{
					new Maps_destino().execute();			
				} 
				else 
				{
					Geocoder gcd = new Geocoder(this);
					StringBuilder sb = null;

					try 
					{
						List<Address> addresses = gcd.getFromLocation(lat, lng, 1);
						sb = new StringBuilder();
						if (addresses.size() > 0) 
						{
							Address address = addresses.get(0);

							String textito = sb.append(address.getAddressLine(0)).append(", ")
									.append(address.getLocality()).toString();

							textView_destino.setText(textito);
						}

						sb.toString();

					} // Cierre try
					catch (IOException e) {}

				}
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(RutaconjuntaForm.this);
				builder.setTitle(getString(R.string.app_name));
				builder.setIcon(R.drawable.walking);
				builder.setMessage(getString(R.string.nodireccion));
				builder.setCancelable(false)
				.setNegativeButton(getString(R.string.volver), new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) 
					{
						dialog.cancel();
					}
				});
				builder.show();


			}

			break;

		}
		case R.id.revert_button:
		{
			// Both texts are read before either field is overwritten; otherwise the swap would
			// copy one value into both fields.
			String texto_origen = textView_origen.getText().toString();
			String texto_destino = textView_destino.getText().toString();

			textView_origen.setText(texto_destino);
			textView_destino.setText(texto_origen);

			break;
		}
		case R.id.hour_view:
		{
			showDialog(TIME_DIALOG_ID);
			break;
		}
		case R.id.submit_button:
		{
			// Borrar todo de polylines

			try{
				// Deletes any polyline database left from an earlier search before the results
				// screen starts; File.delete just returns false when the file does not exist.
				File dbFile = getDatabasePath("polyline");
				Log.i("METRO - DBs", "polyline db: "+dbFile.toString());
				dbFile.delete();

			}catch (Exception e) { 
				Log.i("METRO - DBs", "polyline db - no hay na"); 
			}  

			String tipo_viaje;

			// The first radio option sends "completa" as RADIOBUTTON; any other state sends
			// "basica".
			if (rBopcion1.isChecked()) 
			{
				tipo_viaje = "completa";
			} 
			else 
			{
				tipo_viaje = "basica";
			}

			starting = textView_origen.getText().toString().trim();
			ending = textView_destino.getText().toString().trim();

			int longitud1 = starting.length();
			int longitud2 = ending.length();

			// Both trimmed texts need at least 5 characters and must differ, e.g. "Sol" is
			// rejected. The equals check is case-sensitive, so two texts that differ only in case
			// pass.
			if (starting.equals("") || ending.equals("") || longitud1 < 5 || longitud2 < 5 || starting.equals(ending))
			{

				Toast.makeText(this, getString(R.string.faltan_datos), Toast.LENGTH_LONG).show();

			}
			else
			{

				// Runs before the intent so new places are stored. Origin goes first because
				// autocomplete_origen reopens the store that autocomplete_destino then uses
				// without opening it.
				autocomplete_origen();
				autocomplete_destino();

				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(textView_origen.getWindowToken(), 0);
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(textView_destino.getWindowToken(), 0);

				Intent intent = new Intent(this, Resultados_total.class);
				intent.putExtra("ORIGEN", starting);
				intent.putExtra("DESTINO", ending);

				// Both type extras are the fixed "ESTACION", however the fields were filled.
				intent.putExtra("TIPO_ORIGEN", "ESTACION");
				intent.putExtra("TIPO_DESTINO", "ESTACION");

				// Sent as two-digit strings, e.g. 8:03 gives HORA "08" and MINUTOS "03".
				intent.putExtra("HORA", f.format(mHour));
				intent.putExtra("MINUTOS", f.format(mMinute));
				intent.putExtra("RADIOBUTTON", tipo_viaje);
				Log.i("Metro", "hora: "+f.format(mHour)+" minuto: "+f.format(mMinute));

				startActivity(intent);													
			} 

			break;	
		}
		}
	}

	/**
	 * Builds a dialog the first time showDialog asks for an id; the Activity then caches and
	 * reuses it, and there is no onPrepareDialog here to refresh it.
	 */
	protected Dialog onCreateDialog(int id) 
	{
		switch (id) 
		{

		case TIME_DIALOG_ID:

			// The picker opens in 12-hour mode at the current mHour/mMinute; picking a time
			// updates both fields and the 24-hour label.
			return new TimePickerDialog(this,new TimePickerDialog.OnTimeSetListener() {
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					mHour = hourOfDay;
					mMinute = minute;
					actualizarHora();
				}

			}, mHour, mMinute, false);

		// Not cancelable: one button finishes this activity, the other opens the system wireless
		// settings.
		case NO_CONNECTION_ID:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);


			builder.setMessage(getString(R.string.no_internet_message)).setTitle(getString(R.string.no_internet_title)).setCancelable(false).
			setNegativeButton(getString(R.string.close_app), new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id) 
				{
					finish();
				}
			}).setPositiveButton(getString(R.string.enable_network),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					Intent intent = new Intent(
							android.provider.Settings.ACTION_WIRELESS_SETTINGS);
					startActivity(intent);
				}
			});
			return builder.create();

		case SAME_STATIONS_ID:
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);

			builder2.setMessage(getString(R.string.same_stations_message_total)).setTitle(getString(R.string.same_stations_title)).setCancelable(true).
			setPositiveButton(getString(R.string.accept_button), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			return builder2.create();

		// Both buttons finish this screen; the update button then opens Preferencias.
		case NO_DATA_ID:
			AlertDialog.Builder builder3 = new AlertDialog.Builder(this);

			builder3.setMessage(getString(R.string.no_data_message)).setTitle(getString(R.string.no_data_title)).setCancelable(false).
			setNegativeButton(getString(R.string.close_app), new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id) 
				{
					finish();
				}
			}).setPositiveButton(getString(R.string.update_db),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					finish();
					Intent intent = new Intent(getBaseContext(), Preferencias.class);
					startActivity(intent);
				}
			});
			return builder3.create();

		default:
			break;
		}
		// Returns null for any id not handled above.
		return null;
	}

	private void actualizarHora() 
	{
		// Formats as HH:mm in 24-hour form, e.g. 14 and 7 give "14:07".
		tipo_hora.setText(f.format(mHour) + ":" + f.format(mMinute));
	}

	public boolean onCreateOptionsMenu(Menu menu) 
	{

		super.onCreateOptionsMenu(menu);

		menu.add(0, PRECIOS, 0, R.string.precios);
		menu.add(0, AYUDA, 0, R.string.menu_ayuda);
		menu.add(0, BORRAR, 0, R.string.menu_addresses);

		return true;
	}

	/**
	 * BORRAR closes the suggestion store, shows a toast and returns the result of deleting
	 * usingsqlite_total.db; the toast is shown before the delete, whatever its result.
	 */
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		super.onOptionsItemSelected(item);
		switch (item.getItemId())
		{
		case BORRAR:
		{

			sqlliteCountryAssistant_total.closeDB();
			try{
				File dbFile = new File(getDatabasePath("usingsqlite_total.db").toString());
				Toast toast = Toast.makeText(this, getString(R.string.borrado_total), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return dbFile.delete();
			}catch (Exception e) {} 
			// If deleting throws, the help dialog below is shown instead
		}
		// Opens a help dialog that only closes through its button.
		case AYUDA:
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(RutaconjuntaForm.this);
			builder.setTitle(R.string.ayuda_titel_total);
			builder.setIcon(R.drawable.walking);
			builder.setMessage(getString(R.string.ayuda_total1));
			builder.setCancelable(false).setNegativeButton(R.string.volver, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id) 
				{
					dialog.cancel();
				}
			});
			builder.show();
			return true;
		}
		case PRECIOS:
		{
			Intent intent = new Intent( this, PreciosWV.class );
			startActivity( intent );
			return true;
		}
		}
		// Returns false for items not handled here.
		return false;
	}


	//-------------------------------------------------

	private void loadSpinnerData() 
	{
        // database handler
        db_fav = new DBAdapter_Fav_Total(this);

        // Spinner Drop down elements
        List<String> categories = db_fav.getAllFavs();
        // A new favourites adapter is built on each call, so the spinner always reflects the
        // current table.
        dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_layout_2, categories);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Position 0 always holds a header. An empty table gives only the adapter_vacio text.
        // Otherwise the count is taken before the insert, e.g. 3 favourites give "<adapter_1> 3
        // <adapter_2>" followed by the three favourites. Since lookups match on title, picking the
        // header changes the fields only if a saved title has the same text.
        if (dataAdapter.isEmpty())
        {
            dataAdapter.insert(getString(R.string.adapter_vacio), 0);
        }
        else
        {
        	int size = dataAdapter.getCount();
        	dataAdapter.insert(getString(R.string.adapter_1)+" "+size+" "+getString(R.string.adapter_2), 0);
        }
        // attaching data adapter to spinner
        fav_spinner.setAdapter(dataAdapter);

    }

	/**
	 * Stores the selected text in favourite, then scans every row. When column 1 (title) matches,
	 * it copies column 2 into origin and column 3 into destination. The scan continues past a
	 * match, so with duplicate titles the last one wins.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) 
	{
		// On selecting a spinner item
		favourite = parent.getItemAtPosition(position).toString();

		db_fav = new DBAdapter_Fav_Total(this);
		db_fav.open();

		Cursor c = db_fav.getAllTitles();
		if (c.moveToFirst())
		{
			do 
			{
				if ((favourite.equals(c.getString(1))))
				{
					String origen = c.getString(2);
					String destino = c.getString(3);

					textView_origen.setText(origen);
					textView_destino.setText(destino);
					db_fav.close();
				}

			} while (c.moveToNext());
		}
		db_fav.close();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{
	}

	/**
	 * Finds the id, origin and destination of the row whose title equals favourite (the last match
	 * if titles repeat), then deletes by that id. If nothing matches, the id stays 0. The boolean
	 * from deleteTitle chooses the toast, and only success reloads the spinner.
	 */
	private void eliminar_fav()
	{

		db_fav = new DBAdapter_Fav_Total(this);
		db_fav.open();

		Cursor c = db_fav.getAllTitles();
		String origen = "";
		String destino = "";
		int id = 0;
		if (c.moveToFirst())
		{
			do 
			{
				if ((favourite.equals(c.getString(1))))
				{
					id = c.getInt(0);
					origen = c.getString(2);
					destino = c.getString(3);
				}
				db_fav.close();

			} while (c.moveToNext());
		}
		db_fav.close();

		// Eliminar Titulos
		db_fav.open();
		if (db_fav.deleteTitle(id))
		{
			// The message names the favourite and its route as "(origin - destination)".
			Toast toast = Toast.makeText(this, getString(R.string.toal_db_fav_eliminado)+" "+favourite+" ("+origen+" - "+destino+") "+getString(R.string.metro_db_fav_eliminado1), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();
			db_fav.close();
			loadSpinnerData();
		}
		else
		{
			Toast toast = Toast.makeText(this, getString(R.string.metro_db_fav_eliminado2), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();
			db_fav.close();	
		}
	}


	/**
	 * Reopens the store and does an exact, case-sensitive linear search for starting. If the text
	 * is missing, it is inserted, a fresh store object is opened and a new adapter is set on the
	 * origin field only. Exceptions are printed and swallowed, so submit still goes ahead.
	 */
	private void autocomplete_origen() 
	{
		try{

			sqlliteCountryAssistant_total.openDB();

			String[] country = sqlliteCountryAssistant_total.getAllCountries();
			String bandera = "no";

			for (int i=0; i<country.length; i++)
			{
				if (starting.equals(country[i]))
				{
					bandera = "si";
				}
			}
			if (bandera.equals("no"))
			{

				sqlliteCountryAssistant_total.insertCountry(starting);

				//Actualizar paises
				sqlliteCountryAssistant_total = new SQLiteCountryAssistant_total(RutaconjuntaForm.this);
				sqlliteCountryAssistant_total.openDB();

				String[] country_new = sqlliteCountryAssistant_total.getAllCountries();
				for (int i=0; i<country_new.length; i++)
				{
				}

				adapter_total = new ArrayAdapter<String>(this,R.layout.list_item,country_new);
				textView_origen.setAdapter(adapter_total);

			}

		}
		catch (Exception e)
		{
			e.printStackTrace();	 
		}
	}

	/**
	 * Reads from whichever store object is current, normally the one autocomplete_origen just
	 * opened. When ending is new, it inserts it, rebuilds the list (which already holds a
	 * just-stored origin), sets the list_item_blanco_urb layout on the destination field and
	 * closes the store.
	 */
	private void autocomplete_destino() 
	{
		try{
			
			String[] country = sqlliteCountryAssistant_total.getAllCountries();
			String bandera = "no";

			for (int i=0; i<country.length; i++)
			{
				if (ending.equals(country[i]))
				{
					bandera = "si";
				}
			}
			if (bandera.equals("no"))
			{

				sqlliteCountryAssistant_total.insertCountry(ending);

				//Actualizar paises

				sqlliteCountryAssistant_total = new SQLiteCountryAssistant_total(RutaconjuntaForm.this);
				sqlliteCountryAssistant_total.openDB();

				String[] country_new = sqlliteCountryAssistant_total.getAllCountries();
				for (int i=0; i<country_new.length; i++)
				{
				}

				adapter_total = new ArrayAdapter<String>(this,R.layout.list_item_blanco_urb,country_new);
				textView_destino.setAdapter(adapter_total);
				sqlliteCountryAssistant_total.closeDB();

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Closes the suggestion store opened in onCreate and destroys the ad view.
	 */
	public void onDestroy()
	{
		super.onDestroy();
		sqlliteCountryAssistant_total.closeDB();

		if (adView != null)
		{
			adView.destroy();
		}

	}

	public void onPause() 
	{
		// Pauses the ad view before the Activity is paused.
		adView.pause();
		super.onPause();
	}

	/**
	 * Reverse-geocodes lat_async/lng_async through the web service. The address is handed back
	 * through la_direccion, not through the task result.
	 */
	class Maps_origen extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared on the UI thread before each request, so a failed request leaves an empty
			// string.
			la_direccion="";
		}

		@Override
		protected String doInBackground(String... params) {

			// call the Google geocode webservice
			final String httpmethod_s = String.format(Locale.ENGLISH,
					"https://maps.googleapis.com/maps/api/geocode/json?"+
							"latlng=%1$f,%2$f&sensor=false&language="+Locale.getDefault().getCountry(),
							lat_async,lng_async);

			final HttpGet httpGet = new HttpGet(httpmethod_s);
			final HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter("http.useragent", "Mozilla/5.0 (Java) Gecko/20081007 java-geocoder");

			try 
			{
				final HttpResponse response = httpClient.execute(httpGet);
				final HttpEntity entity = response.getEntity();
				final String response_string = EntityUtils.toString(entity, "UTF-8");
				final JSONObject json = new JSONObject(response_string);
				// Only a status of OK is used, and only the formatted_address of the first result;
				// the loop runs at most once because of i < 1.
				if ("OK".equalsIgnoreCase(json.getString("status"))) 
				{

					final JSONArray results = json.getJSONArray("results");
					final int numResults = results.length();

					if (numResults > 0) 
					{
						for (int i = 0; i < results.length() && i < 1; i++) 
						{
							results.getJSONObject(i);
							la_direccion = ((JSONArray) json.get("results")).getJSONObject(0).getString("formatted_address");
						}
					}
				}
			} 

			catch (final ClientProtocolException e) 
			{
				Log.e("Donde estas", "Error calling Google geocode webservice.", e);
			} 
			catch (final IOException e) 
			{
				Log.e("Donde estas", "Error calling Google geocode webservice.", e);
			} 
			catch (final JSONException e) 
			{
				Log.e("Donde estas", "Error parsing Google geocode webservice response.", e);
			}

			// The return value is unused; onPostExecute reads la_direccion instead.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Writes la_direccion even when empty, so a failed lookup clears the origin field.
			textView_origen.setText(la_direccion);
		}
	}


	/**
	 * Same lookup as Maps_origen, but it reads lat1_async/lng1_async, logs under "Metro" and
	 * writes the result to the destination field.
	 */
	class Maps_destino extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			la_direccion="";
		}

		@Override
		protected String doInBackground(String... params) {

			// call the Google geocode webservice
			final String httpmethod_s = String.format(Locale.ENGLISH,
					"https://maps.googleapis.com/maps/api/geocode/json?"+
							"latlng=%1$f,%2$f&sensor=false&language="+Locale.getDefault().getCountry(),
							lat1_async,lng1_async);

			final HttpGet httpGet = new HttpGet(httpmethod_s);
			final HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter("http.useragent", "Mozilla/5.0 (Java) Gecko/20081007 java-geocoder");

			try 
			{
				final HttpResponse response = httpClient.execute(httpGet);
				final HttpEntity entity = response.getEntity();
				final String response_string = EntityUtils.toString(entity, "UTF-8");
				final JSONObject json = new JSONObject(response_string);
				if ("OK".equalsIgnoreCase(json.getString("status"))) 
				{

					final JSONArray results = json.getJSONArray("results");
					final int numResults = results.length();

					if (numResults > 0) 
					{
						for (int i = 0; i < results.length() && i < 1; i++) 
						{
							results.getJSONObject(i);
							la_direccion = ((JSONArray) json.get("results")).getJSONObject(0).getString("formatted_address");
						}
					}
				}
			} 

			catch (final ClientProtocolException e) 
			{
				Log.e("Metro", "Error calling Google geocode webservice.", e);
			} 
			catch (final IOException e) 
			{
				Log.e("Metro", "Error calling Google geocode webservice.", e);
			} 
			catch (final JSONException e) 
			{
				Log.e("Metro", "Error parsing Google geocode webservice response.", e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Writes la_direccion even when empty, so a failed lookup clears the destination
			// field.
			textView_destino.setText(la_direccion);
		}
	}

}
