/*
 * Shows a route on a Google map and lets the user look up places by name on the same map. The
 * route comes from encoded polyline strings stored in the DBAdapter_Polyline table: each one is
 * decoded and appended to a single list, and every pair of neighbouring points is drawn as a blue
 * segment. A typed place name is added to the SQLiteCountryAssistant history that feeds the
 * autocomplete. It is resolved to coordinates by the platform Geocoder or, when none is present,
 * by a background web lookup, then marked on the map and written to row 1 of the address table.
 * Control runs onCreate, then getMapAsync, then onMapReady, then the API client connect, then
 * onConnected, which loads and draws the route.
 */
package com.torreren.rob;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.google.android.gms.maps.model.SquareCap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own map-ready callback and its own Google API client callback, so route
 * drawing waits for both the map and the client connection.
 */
public class ProximityDisplay_Total_sin extends FragmentActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private AdView adView;

	private CheckBox mySatellite;
	private CheckBox myTraffic;

	/**
	 * Null until onMapReady runs; the checkbox and button listeners set up in onCreate dereference
	 * it without a check.
	 */
	private GoogleMap mMap;
	Marker AddressMarker;
	AutoCompleteTextView textView;
	ArrayAdapter<String> adapter;
	Geocoder geocoder=null;
	private SQLiteCountryAssistant sqlliteCountryAssistant;

	GoogleApiClient mGoogleApiClient;
	Location mLastLocation;
	Marker mCurrLocationMarker;
	LocationRequest mLocationRequest;

	String locationName_async;

	private static final String PROXIMITY_INTENT_ACTION = new String("com.torreren.rob.action.PROXIMITY_ALERT");
	long identidad;
	long radiobd;
	long ordendb;
	long expiracionbd;
	String nombredb;
	String areadb;
	String lineadb;
	String enlacedb;
	String subterraneodb;
	String correspondenciadb;
	String obrasdb;
	String nunca;
	double lat_async;
	double lng_async;
	String la_direccion; 

	String descrip;

	private Button otherAddress;
	private Button myRouteButton;

	static String ok="ko";
	/**
	 * Run once the button is pressed.
	 */
	float lat_def;

	float lon_def;
	int ident, aguarda;
	String provider;

	private Criteria criteria;
	private LocationManager locationManagers;

	Context cotexto;

	Double ubicacion_lat;
	Double ubicacion_long;

	private static final int AYUDA=Menu.FIRST;
	private static final int ADDRESSES=Menu.FIRST+1;

	/**
	 * Don't try writing more.
	 */
	float latitud_map;
	float longitud_map;

	String nombre;

	private IntentFilter mIntentFilter;

	DBAdapter_Polyline db_poly;
	DBAdapterAddress db;
	long rowid;
	String addressString;

	String toasthecho="no";

	LatLng latiLng;
	LatLng puntoenmapa;
	String puntosCodificados="";

	/**
	 * Holds the points of the section being decoded; obtenPuntosTramo replaces it with a new list
	 * on every call and returns it.
	 */
	ArrayList puntosDecodificados;
	ArrayList<LatLng> puntosTramo;
	/**
	 * All sections from the polyline table concatenated in cursor order, so the last point of one
	 * section is joined to the first point of the next when drawn.
	 */
	ArrayList<LatLng> puntosRuta;

	public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;


	/**
	 * Decodes one string in the Google encoded-polyline format: each coordinate is a
	 * zig-zag-signed delta in 1e-5 degrees, written as 5-bit chunks offset by 63. A chunk value of
	 * 0x20 or more means another chunk follows. Latitude and longitude deltas alternate and are
	 * summed into lat and lng.
	 */
	private ArrayList<LatLng> obtenPuntosTramo(String puntosCodificados) {
		int index = 0, len = puntosCodificados.length();
		int lat = 0, lng = 0;

		puntosDecodificados = new ArrayList<LatLng>();

		// Java's "\\\\" is two backslash characters, so every doubled backslash in the stored text
		// is collapsed to one before decoding.
		puntosCodificados=puntosCodificados.replace("\\\\", java.lang.String.valueOf('\\'));
		len = puntosCodificados.length();

		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				// Subtracting 63 gives the chunk value, e.g. 'A' (65) gives b=2: no continuation
				// bit, result 2, even, so dlat=1, a step of 0.00001 degrees.
				b = puntosCodificados.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			// Undoes the zig-zag sign: '@' (64) gives result 1, which is odd, so dlat is ~0 = -1,
			// while an even result 2 gives +1.
			int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			lat += dlat;

			shift = 0;
			result = 0;
			do {
				// at the end of the string the last chunk is reused, which ends the loop
				if (index != len) {
					b = puntosCodificados.charAt(index++) - 63;
				}
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			lng += dlng;

			LatLng p = new LatLng((((double) lat / 1E5)),
					(((double) lng / 1E5)));
			puntosDecodificados.add(p);
			// Keeps the most recently decoded point; after all rows are loaded it is the route's
			// last point, used to centre the camera.
			puntoenmapa=new LatLng((((double) lat / 1E5)),
					(((double) lng / 1E5)));

		}

		// An empty string yields no points, so a toast is shown and the activity is asked to
		// finish. finish() does not return early, and the empty list is still returned to the
		// caller.
		if (puntosDecodificados.size()<1){
			Toast toast=Toast.makeText(this, getString(R.string.sin_ruta), Toast.LENGTH_LONG);  
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			finish(); 
		}

		return puntosDecodificados;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.map_display_total_sin);

		getActionBar().setTitle("Metro+");
		// Keeps the keyboard from popping up for the autocomplete field when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		latiLng = new LatLng(0, 0);

		adView = (AdView) this.findViewById(R.id.adView);
		// The ad view is shown only once an ad loads and collapsed if loading fails, so a failed
		// ad takes no screen space.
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
		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		adView.loadAd(adRequest);

		db = new DBAdapterAddress(this);
		textView= ( AutoCompleteTextView) findViewById(R.id.location);

		db.open();
		// Inserts a placeholder address row each time the activity is created; both search paths
		// later overwrite row id 1 through updateTitle.
		db.insertTitle("sin", 1.1D, 1.1D, "Acacias", "http://");
		db.close();

		myRouteButton = (Button) findViewById(R.id.verruta);
		otherAddress = (Button) findViewById(R.id.go);

		mySatellite = (CheckBox)findViewById(R.id.satellite);
		myTraffic = (CheckBox)findViewById(R.id.trafico);

		geocoder =  new Geocoder(this);
		sqlliteCountryAssistant= new SQLiteCountryAssistant(this);
		sqlliteCountryAssistant.openDB(); 
		// The stored search history becomes the autocomplete suggestion list for the place field.
		String countryData[] = sqlliteCountryAssistant.getAllCountries();

		for (int i = 0; i <countryData.length ; i++) {
		}

		adapter = new ArrayAdapter<String>(this, R.layout.list_item,countryData );

		textView.setAdapter(adapter);

		mySatellite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mySatellite.isChecked()==true) {
					mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				} else mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			}

		}); 

		myTraffic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (myTraffic.isChecked()==true) {
					mMap.setTrafficEnabled(true);
				} else mMap.setTrafficEnabled(false);
			}
		}); 

		otherAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {

					String countryName= textView.getText().toString();
					String countryData[] = sqlliteCountryAssistant.getAllCountries();

					String existe="no";
					// Exact, case-sensitive comparison; a name already in the history is not
					// inserted again.
					for (int i = 0; i <countryData.length ; i++) {
						if (countryName.equals(countryData[i]))existe="si";
					}

					if (existe.equals("no")){
						sqlliteCountryAssistant.insertCountry(countryName);

						// A new helper is opened and the list reread so the name just inserted
						// shows up in the suggestions at once.
						sqlliteCountryAssistant= new SQLiteCountryAssistant(ProximityDisplay_Total_sin.this);
						sqlliteCountryAssistant.openDB(); 
						countryData = sqlliteCountryAssistant.getAllCountries();
						for (int i = 0; i < countryData.length ; i++) {
						}

						adapter = new ArrayAdapter<String>(ProximityDisplay_Total_sin.this, R.layout.list_item,countryData );
						textView.setAdapter(adapter);
					}

					if (countryName!=null){
						InputMethodManager inputManager = (InputMethodManager)
								getSystemService(Context.INPUT_METHOD_SERVICE); 

						// Hides the keyboard so the map is visible when the result marker is
						// placed.
						inputManager.hideSoftInputFromWindow
						(textView.getWindowToken(), 
								0);

						// Without a platform geocoder the lookup goes to GetLatLngAsyncTask. The
						// name travels through the locationName_async field because execute() is
						// called with no arguments.
						if (!geocoder.isPresent()){
							locationName_async=countryName;
							new GetLatLngAsyncTask().execute();
						} else {
							// Asks for up to five matches but uses only the first; an IOException
							// or any other failure here lands in the outer catch and is only
							// printed.
							List<Address> geoResults = geocoder.getFromLocationName(countryName,5);
							if (geoResults!=null && geoResults.size() > 0){
								Address addr1 = geoResults.get(0);
								LatLng posAddress = new LatLng(addr1.getLatitude(),addr1.getLongitude());
								Double lati = geoResults.get(0).getLatitude();
								Double longi = geoResults.get(0).getLongitude();
								MarkerOptions markerOptions=new MarkerOptions();
								markerOptions.position(posAddress);
								markerOptions.title(countryName);
								markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
								AddressMarker=mMap.addMarker(markerOptions);
								mMap.moveCamera(CameraUpdateFactory.newLatLng(posAddress));

								db.open();
								// Saves the found place with its coordinates into row 1, the same
								// row the background lookup updates.
								db.updateTitle(1L, countryName,lati,longi,"Acacias",enlacedb);
								db.close();

							} else {
								Toast toast= Toast.makeText(ProximityDisplay_Total_sin.this, getString(R.string.geocoder), Toast.LENGTH_LONG);  
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						}
					}
				}catch (Exception e) {e.printStackTrace();}
			}    	
		});  

		myRouteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Recentres on the route's last decoded point rather than on a searched address.
				mMap.moveCamera(CameraUpdateFactory.newLatLng(puntoenmapa));
			}    	
		});  

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			checkLocationPermission();
		}

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.MapDisplayMapView);
		// onMapReady is called back once the map is available, and only then is the API client
		// built.
		mapFragment.getMapAsync(this);


	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		mMap.getUiSettings().setZoomControlsEnabled(true);
		mMap.getUiSettings().setZoomGesturesEnabled(true);
		mMap.getUiSettings().setCompassEnabled(true);

		// Building the client here guarantees mMap is set before onConnected draws on it.
		buildGoogleApiClient();
	}

	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	@Override
	public void onConnected(Bundle connectionHint) {

		// Loads and decodes every stored section before drawing; the loop below draws
		// puntosRuta.size()-1 segments, so a route of one point draws nothing.
		cogerdb();
		//Localizamos los puntos que queremos dibujar en el mapa

		for(int i = 0; i< puntosRuta.size()-1; i++){
			LatLng src= puntosRuta.get(i);
			LatLng dest= puntosRuta.get(i+1);


			// Each adjacent pair becomes its own geodesic polyline 7 pixels wide, with a square
			// start cap, a round end cap and round joints.
			Polyline line = mMap.addPolyline(new PolylineOptions()
					.add(new LatLng(src.latitude, src.longitude), new LatLng(dest.latitude,   dest.longitude))
					.width(7)
					.color(Color.BLUE)
					.geodesic(true)

					);
			line.setEndCap(new RoundCap());
			line.setStartCap(new SquareCap());
			line.setJointType(JointType.ROUND);

		}

		mMap.moveCamera(CameraUpdateFactory.newLatLng(puntoenmapa));
		// After centring on the last route point, the zoom is animated to level 13.
		mMap.animateCamera(CameraUpdateFactory.zoomTo(13));

	}

	/**
	 * Reads every row of the polyline table, taking column 1 as the encoded string. Each row is
	 * decoded through obtenPuntosTramo and appended to puntosRuta, with the database opened and
	 * closed around the read.
	 */
	private void cogerdb(){

		puntosRuta = new ArrayList<LatLng>();
		puntosTramo = new ArrayList<LatLng>();

		db_poly = new DBAdapter_Polyline(ProximityDisplay_Total_sin.this);
		db_poly.open();
		Cursor c = db_poly.getAllTitles();
		if (c.moveToFirst()) {
			do {              
				puntosCodificados=c.getString(1);    
				puntosTramo=obtenPuntosTramo(puntosCodificados);
				puntosRuta.addAll(puntosTramo);
			} while (c.moveToNext());
		}
		db_poly.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The ad view is paused and resumed together with the activity.
		adView.resume();
	}


	@Override
	protected void onPause() {
		adView.pause();
		super.onPause();
	}


	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Two items: help and clearing the saved address history.
		menu.add(0,AYUDA,0,getString(R.string.menu_ayuda));
		menu.add(0,ADDRESSES,0,getString(R.string.menu_addresses));
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case ADDRESSES:
			// The history helper is closed before its database file is deleted and reopened
			// afterwards, so the rest of the activity keeps using a helper that is open.
			sqlliteCountryAssistant.closeDB();
			try {
				// "usingsqlite.db" is taken to be the history database file; deleting it removes
				// every saved search name.
				File file = new File(getDatabasePath("usingsqlite.db").toString());

				Toast toast= Toast.makeText(ProximityDisplay_Total_sin.this, getString(R.string.borrado), Toast.LENGTH_LONG);  
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				boolean borrado = file.delete();
				sqlliteCountryAssistant.openDB();
				// Reports whether the delete succeeded. The toast above is shown before the
				// delete, whatever its outcome.
				return borrado;
			} catch (Exception e2) {}
			// on an error the help dialog is shown instead
		case AYUDA:
			AlertDialog.Builder builder = new AlertDialog.Builder(ProximityDisplay_Total_sin.this);
			builder.setTitle(getString(R.string.ayuda_titel_total));
			builder.setIcon(R.drawable.walking);
			builder.setMessage(getString(R.string.ayuda_mapa_ruta_conjunta));  
			builder.setCancelable(false)     
			.setNegativeButton(getString(R.string.volver), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();    
				}
			});
			builder.show();
			return true;
		default:

		}
		return false;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// The ad view is destroyed only if it was found; the history database is closed when the
		// activity ends.
		if (adView != null) {
			adView.destroy();
		}   
		sqlliteCountryAssistant.closeDB(); 

	}




	/**
	 * Reverse-geocodes lat_async and lng_async with the public Google geocode web service and
	 * shows the first result's formatted address in a dialog. The result is passed back through
	 * the la_direccion field, not through the task's return value.
	 */
	class Maps extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared before each run so onPostExecute can tell that no address was found.
			la_direccion="";
		}

		@Override
		protected String doInBackground(String... args) {
			// Locale.ENGLISH makes %f print a dot as the decimal separator whatever the device
			// locale, e.g. 40.4167754 becomes "40.416775" (six decimals). The language parameter
			// is the device's country code.
			final String URLstring = String.format(Locale.ENGLISH, "http://maps.googleapis.com/maps/api/geocode/json?latlng=%1$f,%2$f&sensor=false&language=" + Locale.getDefault().getCountry(),
					lat_async,
					lng_async
					);
			HttpGet httpGet = new HttpGet(URLstring);
			HttpClient client = new DefaultHttpClient();

			client.getParams().setParameter("http.useragent", "Mozilla/5.0 (Java) Gecko/20081007 java-geocoder");

			try {

				HttpResponse response = client.execute(httpGet);
				HttpEntity entity = response.getEntity();
				String json = EntityUtils.toString(entity, HTTP.UTF_8);

				JSONObject jsonResponse = new JSONObject(json);

				// Any status other than OK, or an empty results array, leaves la_direccion empty.
				if ("OK".equalsIgnoreCase(jsonResponse.getString("status"))) {
					JSONArray results = jsonResponse.getJSONArray("results");
					if (results.length() > 0) {
						for (int i=0;i<results.length();i++) {
							if (i<1) {// only the first result is used

								final JSONObject loc = results.getJSONObject(i);

								la_direccion =((JSONArray)jsonResponse.get("results")).getJSONObject(0).getString("formatted_address");

							}
						}
					} 
				}
			} catch (ClientProtocolException e) {
				Log.e("Donde estas", "Error calling Google geocode webservice.", e);
			} catch (IOException e) {
				Log.e("Donde estas", "Error calling Google geocode webservice.", e);
			} catch (JSONException e) {
				Log.e("Donde estas", "Error parsing Google geocode webservice response.", e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			// An empty address is replaced by the R.string.o text before the dialog is built.
			if (la_direccion.equals("")){
				la_direccion=getString(R.string.o);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(ProximityDisplay_Total_sin.this);
			builder.setTitle(getString(R.string.tit_direccion));
			builder.setIcon(R.drawable.icon);  
			builder.setMessage(la_direccion)     
			.setCancelable(false)
			.setNegativeButton(getString(R.string.volver), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();    
				}
			});
			builder.show();
		}

	}


	/**
	 * Background task that looks up the coordinates of the entered place name
	 * */
	class GetLatLngAsyncTask extends AsyncTask<String, String, String> {
		JSONObject jObject;
		String lat;
		double lati_async=0,long_async=0;

		JSONObject places = null;

		@Override
		protected void onPreExecute() {
			lati_async=0;
			long_async=0;
		}

		/**
		 * Fetches geocode JSON for locationName_async and reads results[0].geometry.location. Any
		 * failure, including an empty results array, is logged and leaves both coordinates at 0.
		 */
		protected String doInBackground(String... args) {

			try {
				places = ParseLatitudeLng.getLocationInfo(locationName_async);

				long_async =  ((JSONArray)places.get("results")).getJSONObject(0)
						.getJSONObject("geometry").getJSONObject("location").getDouble("lng");
				lati_async =  ((JSONArray)places.get("results")).getJSONObject(0)
						.getJSONObject("geometry").getJSONObject("location").getDouble("lat");
			} catch (Exception e) {
				Log.d("Exception", e.toString());

			}
			return lat;
		}

		protected void onPostExecute(String response) {
			// Zero is the not-found marker, so a result with latitude or longitude exactly 0 is
			// reported as not found. On success the marker, camera move and row 1 update match the
			// Geocoder path in onCreate.
			if (lati_async!=0 && long_async!=0) {				
				/** Creation of a LatLng Object to the location of the marker*/

				LatLng posAddress = new LatLng(lati_async,long_async);
				MarkerOptions markerOptions=new MarkerOptions();
				markerOptions.position(posAddress);
				markerOptions.title(locationName_async);
				markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
				AddressMarker=mMap.addMarker(markerOptions);

				mMap.moveCamera(CameraUpdateFactory.newLatLng(posAddress));
				db.open();
				db.updateTitle(1L, locationName_async,lati_async,long_async,"Acacias",enlacedb);
				db.close();
			} else {
				Toast toast= Toast.makeText(ProximityDisplay_Total_sin.this, getString(R.string.geocoder), Toast.LENGTH_LONG);  
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

		}

	} 

	public boolean checkLocationPermission() {
		return true;
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {

	}

	protected boolean isRouteDisplayed() {
		return false;
	}

}
