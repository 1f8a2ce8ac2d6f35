/*
 * Shows a map of stations read from a local station database, each with an icon chosen by its line
 * and an info window, plus the user's position and any address the user searches for. onCreate
 * sets up the ad banner, the search box, the buttons and the databases, then asks for the map.
 * onMapReady configures the map and starts a location client. The first fix reaches
 * onLocationChanged, which places the user marker, stops updates and calls cogerdb; cogerdb feeds
 * every station row through transferir into addPositionOverlays. Searches are geocoded by the
 * platform Geocoder or by GetLatLngAsyncTask and saved as row 1 of DBAdapterAddress, while the
 * "alertMetro" preference controls per-station proximity alerts registered in onResume and removed
 * in onDestroy.
 */
package com.torreren.rob;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torreren.rob.receivers.ProximityAlert;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
/**
 * Esta actividad es la principal de la aplicación. 
 * 
 * Muestra un mapa con todas las estaciones ya listas. Sobre cada una aparce una icono identificador y al pulsar también aparece un info window con nombre de estación
 * y del enlace frecuente.
 */
public class ProximityDisplay extends FragmentActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,LocationListener {

    /**
     * 
     * Constantes
     */ 
	private static final String PROXIMITY_INTENT_ACTION = new String(
			"com.contactapp.rob.action.PROXIMITY_ALERT");
	/**
	 * Ids for the two options-menu items; ADDRESSES is AYUDA + 1, so the ids never clash, and
	 * onOptionsItemSelected switches on them.
	 */
	private static final int AYUDA = Menu.FIRST;
	private static final int ADDRESSES = Menu.FIRST + 1;
	private Button myAddressButton,otherAddress;
	private Criteria criteria;
	private CheckBox mySatellite,myTrafico;
	/**
	 * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
	 */
	public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

	/**
	 * 
	 * Objetos
	 */
	GoogleApiClient mGoogleApiClient;
	Location mLastLocation;
	/**
	 * The user's own position marker; onLocationChanged removes the previous one before adding a
	 * new one.
	 */
	Marker mCurrLocationMarker;
	LocationRequest mLocationRequest;
	private GoogleMap mMap;
	/**
	 * Matches only PROXIMITY_INTENT_ACTION; built in onCreate and used in onResume to register
	 * proximityAlert, so onCreate must have run first.
	 */
	private IntentFilter mIntentFilter;
	/**
	 * Broadcast receiver for the proximity alerts; onResume registers it only while this is null,
	 * and onDestroy unregisters it.
	 */
	private ProximityAlert proximityAlert;
	private AdView adView;
	private LocationManager locationManagers;
	
	//Control
	String animate="si";
	String toasthecho="no";
  	int aguarda=0;
	/**
	 * "si" or "no", copied from the alertMetro preference in onCreate; it gates registering alerts
	 * in onResume, removing them in onDestroy, and the work inside both background tasks.
	 */
	String alertas="si";
	/**
	 * Columns of the station row being drawn; transferir fills them and addPositionOverlays reads
	 * them right after, so they hold the last station row loaded once cogerdb finishes.
	 */
	String areadb,lineadb,enlacedb,nombredb,correspondenciadb,obrasdb,subterraneodb,la_direccion;
	/**
	 * onresume starts as "si" and RegisterIntents sets it to "no" when it finishes, so later
	 * onResume calls skip re-registering alerts; locationName_async carries the search text to
	 * GetLatLngAsyncTask.
	 */
	String locationName_async, addressString, provider,onresume;
	/**
	 * Coordinates of the user's fix and of the last searched address, 0 until set; lat_async and
	 * lng_async are the input of the Maps task.
	 */
	double lat_mi_ubicacion,lng_mi_ubicacion,lat_other_address,lng_other_address,lat_async,lng_async;
	/**
	 * Per-station position read as floats by transferir: column 4 into lon_def and column 5 into
	 * lat_def.
	 */
	float latitud_map, longitud_map, lon_def,lat_def;
	Double ubicacion_lat,ubicacion_long;
	TextView nota;
	String nunca;
	Context cotexto;
	long identidad;
	int ident;
	AutoCompleteTextView textView;
	ArrayAdapter<String> adapter;
	Geocoder geocoder=null;
	/**
	 * Store of previously searched texts that feeds the autocomplete suggestions; opened in
	 * onCreate, closed and reopened when its file is deleted from the menu, and closed in
	 * onDestroy.
	 */
	private SQLiteCountryAssistant sqlliteCountryAssistant;
	 /**
	  * Address table; row 1 holds the selected search result and is read when an info window is
	  * tapped.
	  */
	 DBAdapterAddress db,dba;

	 String distancia="sin"; 

	 long rowid;
	 /**
	  * Set to null by each successful search and rebuilt by addPositionOverlays from the
	  * coordinate fields.
	  */
	 LatLng mi_ubicacion,other_address;
	 LatLng puntoenmapa;
	 String descrip;
	 String nombre;
	 long radiobd;
	 long ordendb;
	 long expiracionbd;
	 static String ok="ko";

	 /**
	  * Reference to the marker of the latest search; each search adds a new marker and overwrites
	  * this reference.
	  */
	 Marker AddressMarker;
	
	 
	 
	 
	/**
	 * Builds the screen in a fixed order: ads, preferences, the address table, the controls and
	 * their listeners, the suggestion list, the permission request, and last the asynchronous map
	 * request. mMap stays null until onMapReady runs, and the listeners here that touch mMap use
	 * it only once that callback has set it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
       
		setContentView(R.layout.map_display);
		// Keeps the soft keyboard closed when the screen opens, even though the autocomplete field
		// is present.
		getWindow().setSoftInputMode(
	            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		ActionBar actionBar = getActionBar();
	       actionBar.setTitle("Metro+");
		
	       
	       // Look up the AdView as a resource and load a request.
	        adView = (AdView) this.findViewById(R.id.adView);
	        // The banner is made visible only after an ad loads and is removed from the layout
	        // when loading fails, so no empty space is kept for it.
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
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		// Starting values: the first onResume will register alerts, and 0 coordinates mean there
		// is no fix and no searched address yet.
		onresume="si";
		lat_mi_ubicacion=0;
		lng_mi_ubicacion=0;
		lat_other_address=0;
		lng_other_address=0;

		// The alert switch is read from the default shared preferences with false as its default,
		// so alerts stay off until the user enables them.
		SharedPreferences prefs_preference = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("metroPrefs", MODE_PRIVATE);
	        boolean configuradoAlerta= prefs_preference.getBoolean("alertMetro", false);
	        if(configuradoAlerta==true){
	        	alertas="si";
	        	Log.i("METRO - Prefs","si hay alertas");
	        	
	        }else{
	        	alertas="no";
	        	Log.i("METRO - Prefs","no hay alertas");
	        }

		// Inserts a placeholder row ("sin", 1.1, 1.1) each time the activity is created; the
		// search handlers later update row 1 with updateTitle and the info-window handler reads
		// column 5 of row 1.
		db= new DBAdapterAddress(this);
		
		//AUTOCOMPLETAR DIRECCION
		
		textView = (AutoCompleteTextView) findViewById(R.id.location);
		db.open();
		db.insertTitle("sin", 1.1,1.1, "Acacias", "http://");
		db.close();
		myAddressButton=(Button) findViewById(R.id.direccion);
		otherAddress=(Button) findViewById(R.id.go);
		mySatellite=(CheckBox) findViewById(R.id.satellite);
		myTrafico=(CheckBox) findViewById(R.id.trafico);
		
		// Satellite checkbox switches between the hybrid and the normal map type.
		mySatellite.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		        if(mySatellite.isChecked()){
		        	
		        	mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID  );
		        }else{
		        	mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		        }
		    }
		});
		
		// Traffic checkbox turns the map's traffic layer on and off.
		myTrafico.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		        if(myTrafico.isChecked()){
		        	mMap.setTrafficEnabled(true);

		        }else{
		        	mMap.setTrafficEnabled(false);

		        }
		    }
		});
		
		/** Initialize AutoComplete geocoder **/
		geocoder = new Geocoder(this);
	
		// All stored search texts become the autocomplete suggestions; each one is also written to
		// the log.
		sqlliteCountryAssistant = new SQLiteCountryAssistant(this);
		sqlliteCountryAssistant.openDB();
		String[] countries= sqlliteCountryAssistant.getAllCountries();
		for (int i=0;i<countries.length;i++)
		{
			Log.i(this.toString(),countries[i]);
		}
		adapter = new ArrayAdapter<String>(this,
				R.layout.list_item, countries);			
		textView.setAdapter(adapter);

		
		// Resolves the typed text. A text not yet stored is added to the suggestions first; then
		// the text is geocoded and, on success, shown as a red marker, with the camera centered on
		// it and the result saved in row 1 of the address table. Any exception in this handler is
		// caught and printed, which leaves the map unchanged.
		otherAddress.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				try{

					String country = textView.getText().toString();
					String[] countries= sqlliteCountryAssistant.getAllCountries();
					// Exact, case-sensitive match against every stored text: "Sol" and "sol" count
					// as different, so both would be stored.
					String existe="no";
					for (int i=0;i<countries.length;i++)
					{
						if(country.equals(countries[i])){
							existe="si";
						}
					}

					// After inserting, the assistant is opened again and a new adapter is built,
					// so the suggestion list includes the text just typed.
					if(existe.equals("no")){
					sqlliteCountryAssistant.insertCountry(country);

					sqlliteCountryAssistant = new SQLiteCountryAssistant(ProximityDisplay.this);
					sqlliteCountryAssistant.openDB();

					String[] countries3= sqlliteCountryAssistant.getAllCountries();
					for (int i=0;i<countries3.length;i++)
					{
					}						
						
				
					adapter = new ArrayAdapter<String>(ProximityDisplay.this,
							R.layout.list_item, countries3);			
					textView.setAdapter(adapter);
					}

					
					String location = country;
			    
					// The soft keyboard is hidden first so the map is visible when the result
					// arrives.
					if(location!=null)
					{

						/** Nuevo teclado de IMÈ **/
						InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(textView.getWindowToken(), 0);


						// Without a platform geocoder backend, the text goes to GetLatLngAsyncTask
						// through locationName_async, which the task reads when it runs.
						if(!Geocoder.isPresent())
						{
			        		/*****LLAMAR A *METODOS de  PARSEAR ******/
			        		locationName_async=location;
			    			new GetLatLngAsyncTask().execute();

						}else{
							// The geocoder's lookup runs off the main thread; its answer is shown back on it.
							new AsyncTask<Void, Void, List<Address>>() {
								// Asks for up to 5 matches. An IOException, for example with no
								// network, returns null, which onPostExecute handles the same way
								// as no match.
								@Override
								protected List<Address> doInBackground(Void... params) {
									try {
										return geocoder.getFromLocationName(location, 5);
									} catch (IOException e) {
										e.printStackTrace();
										return null;
									}
								}

								@Override
								protected void onPostExecute(List<Address> addressList) {

							// Only the first match is used. Its coordinates go into
							// lat_other_address and lng_other_address, the marker is titled with
							// the typed text, and moveCamera recenters without changing the zoom.
							if(addressList != null && addressList.size()>0)
							{
								Address address = addressList.get(0);	
								LatLng point = new LatLng( address.getLatitude(), address.getLongitude()); 

								//valores
								lat_other_address= address.getLatitude();	
								lng_other_address= address.getLongitude();	
								Log.d("Metroxxx", "other_address"+ lat_other_address+", "+lng_other_address);
								Double lati = addressList.get(0).getLatitude();
								Double longi = addressList.get(0).getLongitude();
								// Cleared here; addPositionOverlays rebuilds both from the
								// coordinate fields the next time it draws a station.
								mi_ubicacion=null;
								other_address=null;
								MarkerOptions optionss = new MarkerOptions();
								optionss.position(point);
								optionss.title(location);
								optionss.snippet(location+"\n"+getString(R.string.tu_direccion_seleccionadad));
								optionss.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)); 
												
							    AddressMarker=mMap.addMarker(optionss);
							    mMap.moveCamera(CameraUpdateFactory.newLatLng(point));
							
							//cargar datos 
							 db.open();
							 // Row 1 now holds the typed text and its coordinates; enlacedb is
							 // whatever the last station row loaded by transferir left there, or
							 // null if no station has been loaded yet.
							 db.updateTitle(1, location, lati, longi, "Acacias", enlacedb);
							 db.close();
							


						}
						else{

							// No match or a failed lookup: a centered long toast with the
							// R.string.geocoder text.
							Toast toast = Toast.makeText(ProximityDisplay.this,getString(R.string.geocoder) , Toast.LENGTH_LONG);  
						    toast.setGravity(Gravity.CENTER, 0, 0);
						    toast.show();
						}
								}
							}.execute();
			        
			}
			    }
			}catch(Exception e){
		    		e.printStackTrace();
		    	}
			}
		});
		
		
		// Shows the street address of the last known position in a dialog. The best enabled
		// provider is used, the handler returns silently when neither location permission is
		// granted, and nothing is shown when there is no last known fix.
		myAddressButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				
				LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		    	String bestProvider = locationManager.getBestProvider(new Criteria(), true);
		    	if (ActivityCompat.checkSelfPermission(ProximityDisplay.this, 
		                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ProximityDisplay.this,
		                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
		 
		        
		            return  ;
		        }
		    	// Fallback text shown when reverse geocoding yields no address or fails.
		    	addressString=getString(R.string.o);
		        Location location = locationManager.getLastKnownLocation(bestProvider);
		        List<String> matchingProviders = locationManager.getAllProviders();
		        if (location != null && matchingProviders !=null && matchingProviders.size()>0) {
		            double longi 		= location.getLongitude();
		            double lat 		= location.getLatitude();
		            Geocoder gcd 		= new Geocoder(getApplicationContext(), Locale.getDefault());
		            List<Address> addresses;
		            try {
		                // Asks for at most one address; its first address line is shown on a new
		                // line after the R.string.q text.
		                addresses = gcd.getFromLocation(lat, longi, 1);
		                if (addresses != null && addresses.size() > 0){
		                    StringBuilder sb = new StringBuilder(); 
		                     		String address = "", city = "", state = "", country = "";
		                     		address = addresses.get(0)
		                             .getAddressLine(0);
		                     		addressString=	getString(R.string.q)+"\n"+address;
		                
				     	AlertDialog.Builder builder = new AlertDialog.Builder(ProximityDisplay.this);
						builder.setTitle(getString(R.string.tit_direccion));
						builder.setIcon(R.drawable.icon);
						builder.setMessage(addressString)
						.setCancelable(false)
						.setNegativeButton(getString(R.string.volver), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
						AlertDialog alert = builder.show();
		                	}
				    else{
				    	// No address for this position: the same dialog shows the fallback text.
				    	addressString=getString(R.string.o);
				    	AlertDialog.Builder builder = new AlertDialog.Builder(ProximityDisplay.this);
						builder.setTitle(getString(R.string.tit_direccion));
						builder.setIcon(R.drawable.icon);
						builder.setMessage(addressString)
						.setCancelable(false)
						.setNegativeButton(getString(R.string.volver), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
						AlertDialog alert = builder.show();
		                
				    }
		                
		            } catch (IOException e) {
		                // A geocoder I/O failure is printed and answered with the same fallback
		                // dialog.
		                e.printStackTrace();
		                addressString=getString(R.string.o);
		                AlertDialog.Builder builder = new AlertDialog.Builder(ProximityDisplay.this);
						builder.setTitle(getString(R.string.tit_direccion));
						builder.setIcon(R.drawable.icon);
						builder.setMessage(addressString)
						.setCancelable(false)
						.setNegativeButton(getString(R.string.volver), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
						AlertDialog alert = builder.show();
		            }
		              
		        }
			
		}
		});
		
		
		// Receiver filter for PROXIMITY_INTENT_ACTION.
		mIntentFilter = new IntentFilter(PROXIMITY_INTENT_ACTION);
		nota = (TextView)findViewById(R.id.notainfo);
		
		// On API 23 and above, fine location is requested now; the answer arrives later in
		// onRequestPermissionsResult, which can come after onMapReady.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
		checkLocationPermission();
        }

		// The fragment calls onMapReady once the map exists; until then mMap is null.
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.MapDisplayMapView);
        mapFragment.getMapAsync(this);
     
	}
	
	/**
     * Manipulates the map once available: sets up the map controls, the info window
     * click handler and, if allowed, the location layer.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.getUiSettings().setZoomControlsEnabled(true);
       mMap.getUiSettings().setZoomGesturesEnabled(true);
       mMap.getUiSettings().setCompassEnabled(true);
       // Sets zoom level 15 before any position is known; later camera moves use newLatLng, which
       // keeps this zoom.
       mMap.animateCamera(CameraUpdateFactory.zoomTo(15));	
        
        // Tapping any info window reads row 1 of the address table, whichever marker was tapped.
        mMap.setOnInfoWindowClickListener(new OnInfoWindowClickListener() 
        {
        	@Override
	          public void onInfoWindowClick(Marker marker) 
        	{
	        		dba= new DBAdapterAddress(ProximityDisplay.this);
	        		dba.open();
	        		Cursor curtitle=dba.getTitle(1);
	        		String enlacee=curtitle.getString(5);
	        		dba.close();

	        		
	        		// Opens Enlace only when column 5 of row 1 is neither empty nor "invalido".
	        		if(!(enlacee.equals(""))&& !(enlacee.equals("invalido")) ){	
	        	
			
				Intent startIntent1 = new Intent(ProximityDisplay.this, Enlace.class);
				startActivity(startIntent1);
	        		}
	          }
		});


		// On API 23 and above, the location client and the my-location layer start here only if
		// fine location is already granted; otherwise onRequestPermissionsResult starts them after
		// the user grants it. Below API 23 they start unconditionally.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {

                buildGoogleApiClient();
                mMap.setMyLocationEnabled(true);
            }
        }
        else {
            buildGoogleApiClient();
            mMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Creates the location client with this activity as both the connection callback and the
     * failure listener, then connects. Connecting is asynchronous, so location updates begin only
     * in onConnected.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }


	/**
	 * Shows a loading toast and asks the fused provider for updates every 1000 ms at balanced
	 * accuracy, only if fine location is granted. onLocationChanged removes these updates on its
	 * first call.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		Toast toast = Toast.makeText(this, getString(R.string.loading_map), Toast.LENGTH_LONG);
		 toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		 toast.show();
		 mLocationRequest = new LocationRequest();
	        mLocationRequest.setInterval(1000);
	        mLocationRequest.setFastestInterval(1000);
	        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
	        if (ContextCompat.checkSelfPermission(this,
	                Manifest.permission.ACCESS_FINE_LOCATION)
	                == PackageManager.PERMISSION_GRANTED) {
	            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
	        }
	}


	/**
	 * Handles the first fix. It replaces the user marker, centers the camera on it, stores its
	 * coordinates, stops updates and draws all stations through cogerdb. The marker sits at the
	 * fix from this callback, but its text comes from reverse geocoding LocationManager's last
	 * known location, which can be a different point. If neither location permission is granted,
	 * it returns before adding the marker, and no stations are drawn.
	 */
	@Override
	public void onLocationChanged(Location location) {
        mLastLocation = location;
        if (mCurrLocationMarker != null) {
            mCurrLocationMarker.remove();
        }

        //Place current location marker
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        puntoenmapa = new LatLng(location.getLatitude(), location.getLongitude());
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.snippet(getString(R.string.tu_ubicacion));
        LocationManager locationManagers = (LocationManager) getSystemService(LOCATION_SERVICE);
    	String bestProvider = locationManagers.getBestProvider(new Criteria(), true);
    	if (ActivityCompat.checkSelfPermission(this, 
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
 
        
            return  ;
        }
        Location locationa = locationManagers.getLastKnownLocation(bestProvider);
        List<String> matchingProviders = locationManagers.getAllProviders();
        if (locationa != null && matchingProviders !=null && matchingProviders.size()>0) {
            double longi 		= locationa.getLongitude();
            double lat 		= locationa.getLatitude();
            Geocoder gcd 		= new Geocoder(getApplicationContext(), Locale.getDefault());
            List<Address> addresses;
            try {
                addresses = gcd.getFromLocation(lat, longi, 1);
                if (addresses != null && addresses.size() > 0){
                    StringBuilder sb = new StringBuilder(); 
                    String address = "", city = "", state = "", country = "";
                    // Only the first address line is kept: it replaces the admin-area value and
                    // becomes the marker title and the first snippet line.
                    address = addresses.get(0).getAdminArea();
                    country = addresses.get(0).getCountryName();
                    address = addresses.get(0).getAddressLine(0);
                    city = addresses.get(0).getSubLocality();
            		mi_ubicacion=null;
            		other_address=null;
                    markerOptions.title(""+address);
            		markerOptions.snippet(address+"\n"+getString(R.string.tu_ubicacion));
                    
                }           
            } catch (IOException e) {
                e.printStackTrace();
             }
              
        }
        
        // HUE_RED is 0 and HUE_BLUE is 240, so the hue is 240 and this marker is blue, unlike the
        // red search markers.
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED + BitmapDescriptorFactory.HUE_BLUE));
        mCurrLocationMarker = mMap.addMarker(markerOptions);

        //move map camera
		CameraUpdate center =
                CameraUpdateFactory.newLatLng(latLng);
          
        mMap.moveCamera(center);

        // These coordinates are later wrapped into mi_ubicacion and handed to
        // CustomInfoWindowAdapter.
        lat_mi_ubicacion=latLng.latitude;
		lng_mi_ubicacion=latLng.longitude;

        //stop location updates
        if (mGoogleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        // Each cogerdb call adds every station marker again, so stopping updates above keeps it to
        // one pass per fix received.
        cogerdb();
	}

	
	 
		/**
		 * Returns true when fine location is already granted. Otherwise it starts the system
		 * request with MY_PERMISSIONS_REQUEST_LOCATION and returns false, and the user's answer
		 * arrives later in onRequestPermissionsResult.
		 */
		public boolean checkLocationPermission()
		{
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {

				// Should we show an explanation?
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.ACCESS_FINE_LOCATION)) {

					// No explanation is shown; the permission is requested directly.
					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
							MY_PERMISSIONS_REQUEST_LOCATION);


				} else {
					// No explanation needed, we can request the permission.
					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
							MY_PERMISSIONS_REQUEST_LOCATION);
				}
				return false;
			} else {
				return true;
			}
		}

	@Override
	public void onRequestPermissionsResult(int requestCode,
	        String permissions[], int[] grantResults) {
	    switch (requestCode) {
	        case MY_PERMISSIONS_REQUEST_LOCATION: {
	            // If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0
	                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

	                // Permission granted: start location services and the location layer.
	            	if (ContextCompat.checkSelfPermission(this,
  		                  Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
  		                // The client is built only if onMapReady did not already build it; the
  		                // my-location layer needs mMap, which onMapReady sets.
  		                if (mGoogleApiClient == null) {
  		                    buildGoogleApiClient();
  		                }
  		                mMap.setMyLocationEnabled(true);
  		            }

	            } else {

	                // Permission denied: tell the user.
	            	Toast.makeText(this, getString(R.string.permisos_gps), Toast.LENGTH_LONG).show();
	            	
	            }
	            return;
	        }
	    }
	}
	 
	
	 /**
	  * Restarts this activity with its own intent: it finishes and launches again, with
	  * transitions suppressed on both steps.
	  */
	 public void reload()
	    {

		 Intent intent = getIntent();
		    overridePendingTransition(0, 0);
		    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		    finish();

		    overridePendingTransition(0, 0);
		    startActivity(intent);
	    }
	
	/**
	 * Loads every station row and draws one marker per row through transferir.
	 */
	private void cogerdb() 
	{
				
		DBAdapter_Estaciones1 dba_est = DBAdapter_Estaciones1.getDBAdapterInstance(this);
		try 
		{
			// createDataBase runs before each load; an IOException there is only logged, and
			// opening the database still proceeds.
			dba_est.createDataBase();
		} 
		catch (IOException e) 
		{
			Log.i("*** select ", e.getMessage());
		}

		dba_est.openDataBase();
		Cursor cur = dba_est.getAllTitles();
		if (cur.moveToFirst()) 
		{
			do 
			{
				transferir(cur);
			} 
			while (cur.moveToNext());
		}
		dba_est.close();
	}

	/**
	 * Copies one cursor row into the station fields by column position (0 id, 1 marker title, 2
	 * area, 3 name, 4 longitude, 5 latitude, 6 line, 7 connections, 8 works flag), then draws it;
	 * the column order must match what getAllTitles returns.
	 */
	private void transferir(Cursor cur)
	{
		identidad = cur.getLong(0);
		enlacedb=cur.getString(1);
		areadb = cur.getString(2);
		nombredb = cur.getString(3);
		lon_def=cur.getFloat(4);
		lat_def=cur.getFloat(5);
		lineadb=cur.getString(6);
		correspondenciadb=cur.getString(7);
		obrasdb=cur.getString(8);
		
		addPositionOverlays();
	}
	
	
	/**
	 * When alerts are enabled and onresume is still "si", station alerts are registered in the
	 * background. The receiver is registered only while proximityAlert is null, and it is
	 * unregistered only in onDestroy, so it stays registered across pause and resume.
	 */
	protected void onResume() {
		
		super.onResume();
		adView.resume();
		if(onresume.equals("si")){
		if(alertas.equals("si")){
			new RegisterIntents().execute();
		
		}
		}
		if(proximityAlert == null){
			proximityAlert = new ProximityAlert();
			registerReceiver(proximityAlert, mIntentFilter);
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		adView.pause();
	}

	/**
	 * Registers an alert with a 100 m radius and no expiry (-1) at the given point. The station id
	 * serves as both the PendingIntent request code and an extra, so each station gets its own
	 * PendingIntent; the station name and the number 100 travel as extras for the receiver.
	 */
	private void setProximityAlert(double latitude, double longitude, int pos, String estacion) 
	{
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		Intent intent = new Intent(PROXIMITY_INTENT_ACTION);
		intent.putExtra("EventIDIntentExtraKey", pos);
		intent.putExtra("keyword", estacion);
		intent.putExtra("keyword1", 100);
	    // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same request code before
	    // the new one is created.
	    PendingIntent proximityIntent = PendingIntent.getBroadcast( getApplicationContext(), pos, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	    locationManager.addProximityAlert( latitude, longitude, 100, -1, proximityIntent);
	}
	
	
	/**
	 * Builds an intent with the same action and request code that setProximityAlert used and asks
	 * LocationManager to remove the alert tied to it.
	 */
	private void removeProximityAlert(int pos) {
	    LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		Intent intent = new Intent(PROXIMITY_INTENT_ACTION);
		intent.putExtra("EventIDIntentExtraKey", pos);
	    PendingIntent proximityIntent = PendingIntent.getBroadcast(
	        getApplicationContext(), pos, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    locationManager.removeProximityAlert(proximityIntent);
}

		
	/**
	 * Draws the station held in the fields filled by transferir. The snippet is built from the
	 * area, the connections and the works flag, and the icon is chosen by line, with the works
	 * icon used whenever obrasdb is anything other than "no".
	 */
	private void addPositionOverlays()
	{
        
		LatLng geoPoint2 = new LatLng(lat_def, lon_def);

		 String cor, obr;
		// A null connections column shows R.string.f; otherwise R.string.e is followed by the
		// connections text.
		if (correspondenciadb== null)
		{
			cor = getString(R.string.f);
		}
	
		else 
		{
			cor = getString(R.string.e) + " " + correspondenciadb;

		}
		if (obrasdb.equals("no"))
		{
			obr ="";
		}
		else
		{
			obr = getString(R.string.g);
		}

		
		// For area "Centro", no connections and obrasdb "no", the snippet is R.string.b, ":", a
		// newline, R.string.c plus " Centro", a newline, R.string.f, a newline, and an empty last
		// line.
		descrip=getString(R.string.b) + ":"+"\n"+
			getString(R.string.c) + " " + areadb +
			"\n" + 
			cor +"\n" +
			obr;


		// Default pin for any line value not matched below, for example "13"; the matches are
		// exact strings, so "ML 1" needs its space.
		BitmapDescriptor bitmaps= BitmapDescriptorFactory.fromResource(R.drawable.map_marker);
		if(obrasdb.equals("no")){
		// get correspondences por linea
		if (lineadb.equals("1")){
			bitmaps= BitmapDescriptorFactory.fromResource(R.drawable.linea1);
		}
		else if (lineadb.equals("2")){
			bitmaps= BitmapDescriptorFactory.fromResource(R.drawable.linea2);
		}
		else if (lineadb.equals("3")){
			bitmaps= BitmapDescriptorFactory.fromResource(R.drawable.linea3);
		}
		else if (lineadb.equals("4")){
			bitmaps= BitmapDescriptorFactory.fromResource(R.drawable.linea4);
		}
		else if (lineadb.equals("5")){
			bitmaps= BitmapDescriptorFactory.fromResource(R.drawable.linea5);
		}
		else if (lineadb.equals("6")){
			bitmaps= BitmapDescriptorFactory.fromResource(R.drawable.linea6);
		}
		else if (lineadb.equals("7")){
			bitmaps= BitmapDescriptorFactory.fromResource(R.drawable.linea7);
		}
		else if (lineadb.equals("8")){
			bitmaps= BitmapDescriptorFactory.fromResource(R.drawable.linea8);
		}
		else if (lineadb.equals("9")){
			bitmaps= BitmapDescriptorFactory.fromResource(R.drawable.linea9);
		}
		else if (lineadb.equals("10")){
			bitmaps= BitmapDescriptorFactory.fromResource(R.drawable.linea10);
		}
		else if (lineadb.equals("11")){
			bitmaps= BitmapDescriptorFactory.fromResource(R.drawable.linea11);
		}
		else if (lineadb.equals("12")){
			bitmaps= BitmapDescriptorFactory.fromResource(R.drawable.linea12);
		}
		else if (lineadb.equals("R")){
			bitmaps= BitmapDescriptorFactory.fromResource(R.drawable.r);
		}
		else if (lineadb.equals("ML 1")){
			bitmaps= BitmapDescriptorFactory.fromResource(R.drawable.ml1);
		}
		else if (lineadb.equals("ML 2")){
			bitmaps= BitmapDescriptorFactory.fromResource(R.drawable.ml2);
		}
		else if (lineadb.equals("ML 3")){
			bitmaps= BitmapDescriptorFactory.fromResource(R.drawable.ml3);
		}
		else if (lineadb.equals("ML 4")){
			bitmaps= BitmapDescriptorFactory.fromResource(R.drawable.ml4);
		}
		else if (lineadb.equals("x")){
			bitmaps= BitmapDescriptorFactory.fromResource(R.drawable.x);
		}}
		else{
			bitmaps= BitmapDescriptorFactory.fromResource(R.drawable.works);
		}
		
		// Rebuilt for every station from the stored coordinates, with 0,0 before any fix. The info
		// window adapter is replaced for each station and receives the user's position.
		mi_ubicacion= new LatLng(lat_mi_ubicacion, lng_mi_ubicacion);			
		other_address= new LatLng(lat_other_address, lng_other_address);

			
			// One adapter serves the whole map, so the last station drawn decides which position
			// it holds.
			mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(ProximityDisplay.this, mi_ubicacion));
		
			  
			  // Marker title is column 1 of the station row; the snippet is the station name
			  // followed by descrip.
			  mMap.addMarker(new MarkerOptions()
			    .position(geoPoint2)
			    .icon(bitmaps)
			    .title(enlacedb)
			    	.snippet(nombredb + "\n"+descrip));
				
		
	}
	

	
	
	/**
	 * Adds the help item and the item that clears past searches.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, AYUDA, 0, getString(R.string.menu_ayuda));
		menu.add(0, ADDRESSES, 0, getString(R.string.menu_addresses));
		return true;
	}
	
	/**
	 * ADDRESSES closes the search store, deletes its file and reopens it, then returns whether the
	 * delete succeeded. AYUDA shows the help dialog; any other id returns false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case ADDRESSES:
			sqlliteCountryAssistant.closeDB();
			try{
				// Path of the database file behind the suggestion list; the toast below is shown
				// before the delete is attempted.
				String destPath = getDatabasePath("usingsqlite.db").toString();
		        File f = new File(destPath);
		    	Toast toast5 =  Toast.makeText(this, this.getString(R.string.borrado) ,Toast.LENGTH_LONG);
			      toast5.setGravity(Gravity.CENTER, 0, 0);
			      toast5.show();
		        // f.delete() returns false, without throwing, when the file cannot be removed.
		        boolean borrado = f.delete();
		        sqlliteCountryAssistant.openDB();
		        return borrado;
		        }catch(Exception e)
		        {
		        	// If deleting fails, fall through to the help dialog
		        }
		// Help sections are joined by blank lines in the order 1, 2, 5, 3, 4.
		case AYUDA:
			String textohtml2 = "";
			
				String ayuda1 = getString(R.string.ayuda1);
				String ayuda2 = getString(R.string.ayuda2);
				String ayuda3 = getString(R.string.ayuda3);
				String ayuda4 = getString(R.string.ayuda4);
				String ayuda5 = getString(R.string.ayuda5);
				// Plain text, joined with newlines; the dialog shows it as it is.
				textohtml2 =
						
						ayuda1 + "\n\n" +
						ayuda2 + "\n\n" +
						ayuda5 + "\n\n" +
						ayuda3 + "\n\n" +
						ayuda4;
			
			AlertDialog.Builder builder = new AlertDialog.Builder(ProximityDisplay.this);
			builder.setTitle(getString(R.string.ayuda_titel));
			builder.setIcon(R.drawable.icon);
			builder.setMessage(textohtml2)
			.setCancelable(false)
			.setNegativeButton(getString(R.string.volver), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.show();
			return true;
		default:
			return false;
		}
	}
	
	
	/**
	 * Releases the ad, the search store and the receiver, and starts background removal of the
	 * station alerts when alerts are enabled; that task runs after the activity is destroyed.
	 */
	public void onDestroy()
	{
		super.onDestroy();
		if (adView != null)
	    	{
			adView.destroy();
	    	}
		sqlliteCountryAssistant.closeDB();
		if(proximityAlert != null){
			unregisterReceiver(proximityAlert);
		}
		if(alertas.equals("si")){
			new UnRegisterIntents().execute();
		}
	}

	 /**
	  * Reverse-geocodes lat_async and lng_async through the public geocoding web service and shows
	  * the formatted address of the first result in a dialog. R.string.o is shown instead when the
	  * call fails, the status is not OK or there are no results.
	  */
	 class Maps extends AsyncTask<String, String, String>{


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			la_direccion="";
		}

		@Override
		protected String doInBackground(String... args) {
			final String format = "https://maps.googleapis.com/maps/api/geocode/json?latlng=%1$f,%2$f&sensor=false&language="+ Locale.getDefault().getCountry();
			// Locale.ENGLISH keeps a decimal point: 40.4168 becomes "40.416800" instead of
			// "40,416800" under a Spanish locale. The language parameter carries the default
			// locale's country code, for example "ES" for es_ES.
			String address = String.format(Locale.ENGLISH, format, lat_async, lng_async);
		    HttpGet httpGet = new HttpGet(address);
		    HttpClient client = new DefaultHttpClient();
		    client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Mozilla/5.0 (Java) Gecko/20081007 java-geocoder");
		    try 
		    {
		    HttpResponse response;
		    response = client.execute(httpGet);
		    HttpEntity entity = response.getEntity();
		    String json = EntityUtils.toString(entity, "UTF-8");
		    JSONObject result;
		    result = new JSONObject(json);

		    // The status is compared ignoring case; any other status leaves la_direccion empty.
		    if ("OK".equalsIgnoreCase(result.getString("status")))
		    {
		    JSONArray res = result.getJSONArray("results");
		    
		    if (res.length() > 0) {
		        JSONObject jsonObj = null;
		        
		        // Only index 0 is processed: the loop breaks at i == 1, and la_direccion takes the
		        // first result's formatted_address.
		        for (int i = 0; i < res.length(); i++) {
		            
		            // make sure it's only one
		            if (i >= 1) {
		                break;
		            }
		            
		            //it's just 1
		            if (i == 0) { 
		                jsonObj = res.getJSONObject(i);
		                
		                la_direccion= ( ( (JSONArray) result.get("results") ).getJSONObject(0) ).getString("formatted_address");
		                
		                                                
		            }
		            
		        }
		    }
		    }}
		    catch (ClientProtocolException ex) {
		        Log.e("Donde estas", "Error calling Google geocode webservice.", ex);
		    } 
		    catch (IOException ex) {
		        Log.e("Donde estas", "Error calling Google geocode webservice.", ex);
		    } 
		    catch (JSONException ex) {
		        Log.e("Donde estas", "Error parsing Google geocode webservice response.", ex);
		    }
			
			// The address reaches onPostExecute through la_direccion, not through this return
			// value.
			return null;

	}
		

	protected void onPostExecute(
			String message) {
		/**
		 * Show the resolved address, or a fallback text when none was found
		 */
		if(la_direccion.equals("")){
			la_direccion=getString(R.string.o);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(ProximityDisplay.this);
		builder.setTitle(getString(R.string.tit_direccion));
		builder.setIcon(R.drawable.icon);
		builder.setMessage(la_direccion)
		.setCancelable(false)
		.setNegativeButton(getString(R.string.volver), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.show();
	}
	}
	 
	
	 /**
		 * The AsyncTask provide progress indicator and run background task. This method runs in the main User interface thread.
		 * It's make call to Google Maps API for get Latitude and Longitude of the given location and display the marker on the map.
		 */ 
		class GetLatLngAsyncTask extends AsyncTask<String, String, String> {

			/** To use JSONParser to get location information from Google API **/ 
			JSONObject jObject;
			/**
			 * doInBackground returns this field, which holds null; the results travel through
			 * lati_async and long_async.
			 */
			String lat;
			double long_async;
			double lati_async;
			
			JSONObject places = null; 




			@Override
			protected void onPreExecute() {
				// Reset to 0 so that a failed lookup leaves both values at 0, which onPostExecute
				// checks.
				lati_async=0;
				long_async=0;
			}

			@Override
			protected String doInBackground(String... location) {

				/** Getting the Latitude and Longitude of the Given Location using Google APIs **/
				try
				{

					/*** Calling getLocationInfo User Defined Method of ParseLatitudeLng class  ****/
					places = ParseLatitudeLng.getLocationInfo(locationName_async);

					// Reads the first result's geometry.location. A missing key, an empty results
					// array or a network error ends in the catch and leaves both values at 0.
					long_async= ((JSONArray)places.get("results")).getJSONObject(0)
							.getJSONObject("geometry").getJSONObject("location").getDouble("lng"); 
					lati_async = ((JSONArray)places.get("results")).getJSONObject(0)
							.getJSONObject("geometry").getJSONObject("location").getDouble("lat"); 

				}catch(Exception e)

				{
					Log.d("Exception", e.toString());
				}

				return lat;
			}

			@Override
			protected void onPostExecute(String result)
				{

				// Both coordinates must be non-zero to count as found; for example, lat 40.4 with
				// lng 0.0 takes the not-found branch.
				if(lati_async!=0 && long_async!=0)
				{
					LatLng point = new LatLng(lati_async, long_async);
					MarkerOptions options = new MarkerOptions();
				    //get the latitude of the selected location
					lat_other_address= lati_async;	
					lng_other_address= long_async;	
					mi_ubicacion=null;
					other_address=null;
					
					options.position(point);
					options.title(locationName_async);
					options.snippet(locationName_async+"\n"+getString(R.string.tu_direccion_seleccionadad));
					options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)); 
					
					AddressMarker=mMap.addMarker(options);
					
				    mMap.moveCamera(CameraUpdateFactory.newLatLng(point));
				
				//cargar datos 
				 db.open();
				 // Same row-1 update as the platform-geocoder path, so the info-window handler
				 // reads the same data whichever path resolved the search.
				 db.updateTitle(1, locationName_async, lati_async, long_async, "Acacias", enlacedb);
				 db.close();
				


				}
				else
				{
					Toast toast = Toast.makeText(ProximityDisplay.this,getString(R.string.geocoder) , Toast.LENGTH_LONG);  
				    toast.setGravity(Gravity.CENTER, 0, 0);
				    toast.show();
				}

			}
		}

	
		/**
		 * Both client callbacks are empty. Stations are drawn only from onLocationChanged, so if
		 * the client never connects, no station markers appear.
		 */
		@Override
		public void onConnectionSuspended(int i) {

		}

		@Override
		public void onConnectionFailed(ConnectionResult connectionResult) {

		}
	 
	 
	/**
	 * Walks every station row off the main thread and removes the alert keyed by its id; it closes
	 * the adapter and stops once it reaches the last row.
	 */
	class UnRegisterIntents extends AsyncTask<String, String, String>{


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			if(alertas.equals("si")){
				DBAdapter_Estaciones1 dba_est = DBAdapter_Estaciones1.getDBAdapterInstance(ProximityDisplay.this);
				try 
				{
					dba_est.createDataBase();
				} 
				catch (IOException e) 
				{
					Log.i("*** select ", e.getMessage());
				}

				dba_est.openDataBase();
				Cursor cur = dba_est.getAllTitles();
				if (cur.moveToFirst()) 
				{		

					do{
						// The id is cast to int the same way RegisterIntents does, so the request
						// code matches the one used at registration.
						long num=cur.getLong(0);
						removeProximityAlert((int) num);
						if(cur.isLast()){
							dba_est.close();
							break;	
						}
							} 
							while (cur.moveToNext());
			}
				dba_est.close();
			}	

			
			return null;
		}

		protected void onPostExecute(
				String message) {
		}
		
	}

	/**
	 * Registers one proximity alert per station row off the main thread, reading the same columns
	 * that transferir reads: 5 as latitude, 4 as longitude and 3 as name.
	 */
	class RegisterIntents extends AsyncTask<String, String, String>{


		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... args) {
			if(alertas.equals("si")){
				DBAdapter_Estaciones1 dba_est = DBAdapter_Estaciones1.getDBAdapterInstance(ProximityDisplay.this);
				try 
				{
					dba_est.createDataBase();
				} 
				catch (IOException e) 
				{
					Log.i("*** select ", e.getMessage());
				}

				dba_est.openDataBase();
				Cursor cur = dba_est.getAllTitles();
				if (cur.moveToFirst()) 
				{		

					do{
						long num=cur.getLong(0);
						float lon=cur.getFloat(4);
						float lati=cur.getFloat(5);
						String nombre=cur.getString(3);
						// Latitude comes first: column 5, then column 4.
						setProximityAlert(lati, lon, (int)num, nombre);
						if(cur.isLast()){
							dba_est.close();
							break;	
						}
							} 
							while (cur.moveToNext());
			}
				dba_est.close();
			}	

			
			return null;
		}

		protected void onPostExecute(
				String message) {
			// Runs on the main thread after registration; from then on onResume skips registering
			// again until the activity is recreated.
			onresume="no";


		}
		
	}

}
