/*
 * Shows a map of the stations whose line matches a value read at start-up, and lets the user find
 * addresses and see their own position on it. onCreate wires the views and address history, then
 * waits for onMapReady, which reads the station table through cogerdb and transferir and adds one
 * marker per matching station in addPositionOverlays. Once the location client connects,
 * onLocationChanged places a single current-position marker and stops updates. Addresses come from
 * the platform Geocoder or, when it is absent, from GetLatLngAsyncTask, and are stored in row 1 of
 * the address table. When the alert preference is on, onResume registers a proximity alert for
 * every station through RegisterIntents, and onDestroy removes them again through
 * UnRegisterIntents.
 */
package com.torreren.rob;

import android.Manifest;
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
import android.view.View.OnClickListener;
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

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being the screen, the activity is also its own map-ready callback, location-client
 * callback and location listener, so the map, the client and the listener all report back to this
 * instance.
 */
public class MapLinea extends FragmentActivity implements OnMapReadyCallback,GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    
    /**
     * Menu item ids for the help entry and the address-history entry; onOptionsItemSelected
     * switches on these two values.
     */
    private static final int AYUDA = Menu.FIRST;
    private static final int ADDRESSES = Menu.FIRST + 1;
    /**
     * Holds the address history behind the autocomplete field; it is opened in onCreate, closed
     * and reopened around the file delete in the menu, and closed in onDestroy.
     */
    private SQLiteCountryAssistant sqlliteCountryAssistant;

    ArrayAdapter<String> adapter;
    String nombredb, abb;
    String correspondenciadb;
    String descrip;

    private Button myAddressButton,  otherAddress;
    Marker AddressMarker;
    private CheckBox mySatellite, myTrafico;
    DBAdapterAddress db;
    private GoogleMap mMap;
    String locationName_async,subterraneodb,obrasdb,provider;
    long ordendb,expiracionbd;
    /**
     * linea_lat_def and linea_lon_def keep the coordinates of the last station marker drawn, and
     * the camera centres on them in onMapReady and on the address button; they stay 0 if no
     * station matches.
     */
    float longitud_map,lon_def,linea_lon_def;
    /**
     * lat_def and lon_def hold the coordinates of the row transferir has just read, before
     * addPositionOverlays copies them into linea_lat_def and linea_lon_def.
     */
    float latitud_map,lat_def,linea_lat_def;
    /**
     * mi_ubicacion and other_address are rebuilt from the lat/lng doubles each time a station
     * marker is added, and reset to null when a new address or location is placed.
     */
    LatLng mi_ubicacion,other_address,puntoenmapa;
    static String ok = "ko";
    String la_direccion;

    String addressString;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    double lat_mi_ubicacion,lng_mi_ubicacion,lat_async,lng_async,lat_other_address,lng_other_address;
    Double ubicacion_lat,ubicacion_long;

    Context cotexto;

    TextView nota;
    /**
     * Action shared by every proximity-alert PendingIntent and by the receiver's IntentFilter, so
     * the broadcasts reach proximityAlert.
     */
    private static final String PROXIMITY_INTENT_ACTION = new String(
            "com.contactapp.rob.action.PROXIMITY_ALERT");
    /**
     * Filter for PROXIMITY_INTENT_ACTION; it is built in onCreate and used in onResume to register
     * proximityAlert.
     */
    private IntentFilter mIntentFilter;
    /**
     * Receiver for proximity broadcasts; it stays null until the first onResume registers it, and
     * onDestroy unregisters it only if it was created.
     */
    private ProximityAlert proximityAlert;
    AutoCompleteTextView textView;
    /**
     * Used for forward lookups from the search button; onLocationChanged builds its own Geocoder
     * with the default locale.
     */
    Geocoder geocoder = null;
    private Criteria criteria;

    GoogleApiClient mGoogleApiClient;
    Location mLastLocation;
    Marker mCurrLocationMarker;
    LocationRequest mLocationRequest;


    private LocationManager locationManagers;
    long identidad, radiobd,rowid;
    String enlacedb, areadb, lineadb, nombre, nunca, distancia = "sin";
    /**
     * "si" when the alertMetro preference is on; it decides whether onResume registers station
     * alerts and onDestroy removes them.
     */
    String alertas = "si";
    int aguarda,	ident;
    DBAdapterAddress dba;
    /**
     * Sentinel strings compared with equals rather than booleans, following the convention of
     * alertas.
     */
    String animate = "si", toasthecho = "no";
    /**
     * Set to "si" in onCreate and to "no" by RegisterIntents when it finishes, so station alerts
     * are registered only on the first onResume after the task has completed.
     */
    private String onresume;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // onCreate must set up every view and listener before getMapAsync is called at the end,
        // because onMapReady and the location callbacks use these fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapline);

        abb="";

        // Takes column 1 of the row that getTitle(1) returns; transferir compares that value, abb,
        // with each station's line column to decide which stations get drawn.
        dbax = new DBAdapter_Parse(this);
        dbax.open();
        Cursor c = dbax.getTitle(1);
        abb=c.getString(1);
        dbax.close();


        // Keeps the keyboard hidden at launch even though the autocomplete field is on screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        onresume = "si";
        lat_mi_ubicacion=0;
        lng_mi_ubicacion=0;
        lat_other_address = 0;
        lng_other_address = 0;

        // The alert switch is read from the default shared preferences under "alertMetro"; when
        // the key is missing the default false gives alertas "no".
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        Context context = getApplicationContext();
        context.getSharedPreferences("metroPrefs", Context.MODE_PRIVATE);

        if (prefs.getBoolean("alertMetro", false)){
            alertas="si";
            Log.i("METRO - Prefs", "si hay alertas");
        } else{
            alertas="no";
            Log.i("METRO - Prefs", "no hay alertas");
        }


        // Inserts a seed row every time the activity is created; later searches update row 1
        // through updateTitle, and the info-window click reads column 5 of row 1.
        db = new DBAdapterAddress(this);

        textView = (AutoCompleteTextView) 
                findViewById(R.id.location);

        db.open();
        db.insertTitle("sin", 1.1, 1.1,"Acacias", "http://");
        db.close();
        
        myAddressButton = (Button) this.findViewById(R.id.direccion);
        otherAddress = (Button) this.findViewById(R.id.go);

        mySatellite = (CheckBox) this.findViewById(R.id.satellite);
        myTrafico = (CheckBox) this.findViewById(R.id.trafico);

        // Toggles between satellite and normal map types; mMap is only assigned in onMapReady.
        mySatellite.setOnClickListener(new OnClickListener(){

            public void onClick(View v) {
                if(mySatellite.isChecked())
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                else
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);            
            }
        });

        // Turns the traffic layer on or off to match the checkbox.
        myTrafico.setOnClickListener(new OnClickListener(){

            public void onClick(View v) {
                if(myTrafico.isChecked())
                    mMap.setTrafficEnabled(true);
                else
                    mMap.setTrafficEnabled(false);            
            }
        });


        // poblando el autocomplete ...
        geocoder = new Geocoder(this);

        // Init the database instance.
        sqlliteCountryAssistant = new SQLiteCountryAssistant(this);
        sqlliteCountryAssistant.openDB();

        // Each stored entry is loaded into the autocomplete adapter, so earlier searches are
        // offered as suggestions.
        String[] countries = sqlliteCountryAssistant.getAllCountries();

        for (int i = 0; i < countries.length; i++) {
            Log.i(MapLinea.this.toString(), countries[i]);
        }
        adapter = new ArrayAdapter<String>(
                this, R.layout.list_item, countries);

        textView.setAdapter(adapter);
        


       //set a click listener to the button. 
       otherAddress.setOnClickListener(new OnClickListener() {
            // Search flow: record the typed text in the history if it is new, hide the keyboard,
            // geocode the text, then drop a red marker and save the result to row 1.
            public void onClick(View v) { 

            	
                try{
                String addressName = textView.getText().toString();
                //obtengo los existentes.
                String[] countries = sqlliteCountryAssistant.getAllCountries();
                // Exact string match against the stored history, so a change in case or spacing
                // counts as a new entry.
                String existe="no";
                for (int i = 0; i < countries.length; i++) {
                    if (addressName.equals(countries[i]) ) existe="si";
                
                    }

                // A new entry is inserted, a fresh assistant is opened and the adapter is rebuilt,
                // so the autocomplete list includes the entry right away.
                if (existe.equals("no")){
                	sqlliteCountryAssistant.insertCountry(addressName);
                	sqlliteCountryAssistant = new SQLiteCountryAssistant(MapLinea.this);
                    sqlliteCountryAssistant.openDB();
                    String[] locations = sqlliteCountryAssistant.getAllCountries(); 
                            for (int i = 0; i < locations.length; i++) {
                                    
                            }
                            adapter = new ArrayAdapter<String>(
                                            MapLinea.this, 
                                            R.layout.list_item, locations);
                            textView.setAdapter(adapter);

                            
                }


                if (addressName != null) {
                    // Hides the soft keyboard from the autocomplete field's window before the
                    // lookup result moves the map.
                    InputMethodManager imm = (InputMethodManager)getSystemService(
                          INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    
                    //geocoder
                    if(!Geocoder.isPresent()){
                            // When no platform geocoder is present, the text is handed to
                            // GetLatLngAsyncTask through the locationName_async field, because
                            // that task's doInBackground receives no arguments.
                            locationName_async=addressName;
                            new GetLatLngAsyncTask().execute();
                    }
                    else
                    {
                        // The geocoder's lookup runs off the main thread; its answer is shown back on it.
                        new AsyncTask<Void, Void, List<Address>>() {
                            @Override
                            protected List<Address> doInBackground(Void... params) {
                                try {
                                    // Asks for up to five matches; only the first is used, and an
                                    // IOException returns null, which onPostExecute treats as no
                                    // match.
                                    return geocoder.getFromLocationName(addressName, 5);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    return null;
                                }
                            }

                            @Override
                            protected void onPostExecute(List<Address> lla) {
                        // A null or empty list falls through to the "not found" toast.
                        if ( lla!=null && lla.size() > 0)
                        {
                            Address address = lla.get(0);
                            LatLng latLng = new LatLng(address.getLatitude(), 
                                            address.getLongitude());
                            // Stored in fields so the next station marker can rebuild
                            // other_address from them in addPositionOverlays.
                            lat_other_address = address.getLatitude();
                            lng_other_address = address.getLongitude();
                            Log.d("Metroxxx", "other_address" + lat_other_address + ", " + lng_other_address);
                            Double ubicacion_lat = lla.get(0).getLatitude();
                            Double ubicacion_long = lla.get(0).getLongitude();
                            
                            mi_ubicacion=null;
                            other_address=null;
                            
	                        MarkerOptions markerOptions = new MarkerOptions();
          	                markerOptions.position(latLng);
          	                markerOptions.title(addressName);
          	                markerOptions.snippet(addressName+"\n"+getString(R.string.tu_direccion_seleccionadad));
            	            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
	
          	                // Each search adds another marker; AddressMarker holds only the newest
          	                // one.
          	                AddressMarker = mMap.addMarker(markerOptions);
                            
                            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));

                             //actualizo la posición con el id 1
                            db.open();
                            // Overwrites row 1 with the found name and coordinates; enlacedb is
                            // whatever the last station row read by transferir left in the field.
                            db.updateTitle(1, addressName, ubicacion_lat, ubicacion_long, "Acacias", enlacedb);
                            db.close();
                                 
                        } else {

                         // Shown when the geocoder gives no usable result.
                         Toast toast = Toast.makeText(MapLinea.this, getString(R.string.geocoder), Toast.LENGTH_LONG);
                         toast.setGravity(Gravity.CENTER, 0, 0);
                         toast.show();
                        }
                            }
                        }.execute();
                    }
                }
           
                
                
                } catch (Exception e){ e.printStackTrace();}

                
            }
        }); 

       
       myAddressButton.setOnClickListener(new OnClickListener() {  
           public void onClick(View v) { 

               // Centres the map on the last station marker drawn by addPositionOverlays, or on
               // 0,0 if none was drawn.
               final LatLng TutorialsPoint = new LatLng(linea_lat_def, linea_lon_def);
               mMap.moveCamera(CameraUpdateFactory.newLatLng(TutorialsPoint));
           }
      }); 
       
        
       // The IntentFilter is ready here, but the receiver itself is registered in onResume.
       mIntentFilter = new IntentFilter(PROXIMITY_INTENT_ACTION);
       nota = (TextView) this.findViewById(R.id.notainfo);

        // From Android M on, location access must be granted at runtime; earlier versions get it
        // at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkLocationPermission();
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.MapDisplayMapView);
        // Map setup continues asynchronously in onMapReady.
        mapFragment.getMapAsync(this);
    }



    @Override
    public void onMapReady(GoogleMap googleMap) {
        // From here on mMap is non-null, and the checkbox and button listeners depend on that.
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setZoomGesturesEnabled(true);
        mMap.getUiSettings().setCompassEnabled(true);

        // A tap on any info window reads row 1 of the address table and opens Enlace only when its
        // column 5 is neither "" nor "invalido".
        mMap.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker m) {

                dba = new DBAdapterAddress(MapLinea.this);
                dba.open();
                Cursor c = dba.getTitle(1);
                String enlace = c.getString(5); //nombre del enlace
                dba.close();

                if (!(enlace.equals("")) && !(enlace.equals("invalido"))) {
                    Intent i2 = new Intent(MapLinea.this, Enlace.class);
                    startActivity(i2);
                }
            }
        });

        // The location client and the my-location layer are enabled only with fine location
        // permission; otherwise onRequestPermissionsResult enables them after a grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if(ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                buildGoogleApiClient();
                mMap.setMyLocationEnabled(true);
            }
        }else{
            buildGoogleApiClient();
            mMap.setMyLocationEnabled(true);
        }

        // Loads and draws the station markers; this call also sets linea_lat_def and
        // linea_lon_def, which the next lines read.
        cogerdb();

        final LatLng TutorialsPoint = new LatLng(linea_lat_def, linea_lon_def);

        // Camera at zoom 13 with no bearing and a 30-degree tilt, animated to the last matching
        // station.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(TutorialsPoint).zoom(13).bearing(0).tilt(30).build();

        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));


    }

    /**
     * Builds a location-services client with this activity as both callbacks and starts
     * connecting; onConnected runs once the connection is up.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {

        Toast toast = Toast.makeText(this, getString(R.string.loading_map), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();

        // Asks for fixes every 1000 ms at balanced power; onLocationChanged removes the updates
        // after the first fix, so in practice one fix is used.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Updates are requested only while fine location is granted; without it no
        // current-position marker appears.
        if(ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }
    @Override
    public void onConnectionSuspended(int i) {

    }
    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
        // Only one current-position marker is kept: the previous one is removed before a new one
        // is added.
        if (mCurrLocationMarker != null) {
            mCurrLocationMarker.remove();
        }

        //Place current location marker
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // puntoenmapa keeps the same coordinates as latLng for use outside this method.
        puntoenmapa = new LatLng(location.getLatitude(), location.getLongitude());
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.snippet(getString(R.string.tu_ubicacion));

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Picks the best enabled provider with an empty Criteria, i.e. no constraints on accuracy
        // or power.
        String provider = locationManager.getBestProvider(new Criteria(), true);
        // If neither fine nor coarse permission is held, the method returns before any marker is
        // added and before updates are removed.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The address text is taken from this provider's last known fix, not from the location
        // passed to this callback.
        Location llocation = locationManager.getLastKnownLocation(provider);

        List<String> llist = locationManager.getAllProviders();
        // getLastKnownLocation can return null, in which case the marker keeps only the generic
        // snippet with no title.
        if(llocation!=null && llist!=null && llist.size()>0){
            double longitude = llocation.getLongitude();
            double latitude = llocation.getLatitude();
            Geocoder gcd = new Geocoder(getApplicationContext(),
                    Locale.getDefault());
            List<Address> addresses;
            try {
                // Reverse-geocodes to a single result, whose first address line becomes the
                // marker's title and the start of its snippet.
                addresses = gcd.getFromLocation(latitude, longitude, 1);
                if (addresses != null && addresses.size() > 0){
                    String adma = addresses.get(0).getAdminArea();
                    String pa = addresses.get(0).getCountryName();
                    String ad = addresses.get(0).getAddressLine(0);
                    String suns = addresses.get(0).getSubLocality();
                    
                    mi_ubicacion=null;
                    other_address=null;
                    
                    markerOptions.title(""+ad);
                    markerOptions.snippet(ad+"\n"+getString(R.string.tu_ubicacion));
                    
                    
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        // Green marks the user's position; searched addresses use red.
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
        mCurrLocationMarker = mMap.addMarker(markerOptions);

        lat_mi_ubicacion= latLng.latitude;
        lng_mi_ubicacion=latLng.longitude;
        // The info-window adapter is replaced with one built around the current position.
        mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(this, latLng));

        //stop location updates
        if (mGoogleApiClient != null) {
            // Stops updates after this first fix; another fix arrives only if updates are
            // requested again, as onConnected does.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }

    }
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    class Maps extends AsyncTask<String, String, String>{

    @Override
    protected void onPreExecute(){

        super.onPreExecute();

        la_direccion = "";
    }

    @Override
    protected String doInBackground(String... args) {

        String address = String.format(Locale.ENGLISH, "https://maps.googleapis.com/maps/api/geocode/json?latlng=%1$f,%2$f&sensor=false&language=" + Locale.getDefault().getCountry(), lat_async, lng_async);
        HttpGet httpGet = new HttpGet(address);
        HttpClient client = new DefaultHttpClient();
        client.getParams().setParameter("http.useragent", "Mozilla/5.0 (Java) Gecko/20081007 java-geocoder");
        HttpResponse response;

        try {
            response = client.execute(httpGet);

            HttpEntity entity = response.getEntity();

            String respStr = EntityUtils.toString(entity, HTTP.UTF_8);

            JSONObject jsonObj = new JSONObject(respStr);
            String status = jsonObj.getString("status");
            if ("OK".equalsIgnoreCase(status)) {

                JSONArray results = jsonObj.getJSONArray("results");
                int i = 0;
                if (results.length() > 0) {
                    for (i = 0; i < results.length() && i < 1; i++) {
                        JSONObject result = results.getJSONObject(i);


                        la_direccion = ((JSONArray) jsonObj.get("results")).getJSONObject(0).getString("formatted_address");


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

    protected void onPostExecute(String file_url){

        if (la_direccion.equals("")){
            la_direccion = getString(R.string.o);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(MapLinea.this);

        builder.setTitle(getString(R.string.tit_direccion));
        builder.setIcon(R.drawable.icon);
        builder.setMessage(la_direccion).setCancelable(false)
                .setNegativeButton(getString(R.string.volver), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();


    }


}


    /**
     * Returns true only when fine location is already granted; otherwise it starts the permission
     * request, and the answer comes back through onRequestPermissionsResult.
     */
    public boolean checkLocationPermission(){
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                // Both branches send the same request: no rationale UI is shown before asking.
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

    /**
     * After a grant, the client is built only if it does not exist yet, so onMapReady and this
     * callback do not create two clients.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted: enable location on the map.
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {

                        if (mGoogleApiClient == null) {
                            buildGoogleApiClient();
                        }
                        // mMap must already be set by onMapReady for this call.
                        mMap.setMyLocationEnabled(true);
                    }

                } else {

                    // permission denied
                    Toast.makeText(this, getString(R.string.permisos_gps), Toast.LENGTH_LONG).show();

                }
                return;
            }

        }
    }

    /** reload acticividad */
    public void reload() {
        // Restarts the activity with its original intent; overridePendingTransition(0, 0) around
        // finish and FLAG_ACTIVITY_NO_ANIMATION keep the swap from animating.
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /** coger database**/

    DBAdapter_Parse dbax;

    /**
     * Walks every row of the station table on the calling thread and hands each to transferir,
     * which decides whether it gets a marker.
     */
    private void cogerdb() {

        DBAdapter_Estaciones db_Estaciones = DBAdapter_Estaciones.getDBAdapterInstance(MapLinea.this);
        try {
            // createDataBase is called before opening; an IOException is only logged and the open
            // still goes ahead.
            db_Estaciones.createDataBase();
        } catch (IOException ioe) {
            Log.i("*** select ", ioe.getMessage());
        }
        db_Estaciones.openDataBase();

        Cursor cursor = db_Estaciones.getAllTitles();

        // An empty table leaves moveToFirst false, so no markers are drawn and linea_lat_def and
        // linea_lon_def stay 0.
        if (cursor.moveToFirst()) {
            do {


                transferir(cursor);

            } while (cursor.moveToNext());
        }

        db_Estaciones.close();
    }


    /**
     * Copies the current cursor row into fields, because addPositionOverlays reads its data from
     * those fields rather than from parameters.
     */
    private void transferir(Cursor c) {
        identidad = c.getLong(0);
        enlacedb = c.getString(1);
        areadb = c.getString(2);
        nombredb = c.getString(3);

        // Column 4 is longitude and column 5 latitude, in that order; RegisterIntents reads them
        // the same way.
        lon_def = c.getFloat(4);
        lat_def = c.getFloat(5);


        lineadb = c.getString(6);
        correspondenciadb = c.getString(7);
        obrasdb = c.getString(8);

        // Only stations whose line column equals abb are drawn; for example, with abb "3", just
        // the rows whose column 6 is "3" get markers.
        if (abb.equals(lineadb) ){addPositionOverlays();}

    }



    /** watchalerts **/
    @Override
    protected void onResume() {
        super.onResume();

        // Alerts are registered only if the preference is on and the flag is still "si", which
        // RegisterIntents clears when it finishes.
        if (onresume.equals("si")) {
            if(alertas.equals("si")) {
                new RegisterIntents().execute();
            }
        }

        // The null check keeps the receiver from being registered twice across repeated resumes.
        if (proximityAlert == null) {
            proximityAlert = new ProximityAlert();
            this.registerReceiver(proximityAlert, mIntentFilter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Each station gets its own broadcast PendingIntent, with the station id as request code so
     * that alerts for different stations stay apart.
     */
    private void setProximityAlert(double latitud, double longitud, int keywrd, String key2) {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Intent i = new Intent(PROXIMITY_INTENT_ACTION);
        i.putExtra("EventIDIntentExtraKey", keywrd);
        i.putExtra("keyword",key2);
        // Extras received by the receiver: the id under EventIDIntentExtraKey, the station name
        // under keyword and the number 100 under keyword1.
        i.putExtra("keyword1",100);




        // Radius 100 metres and expiration -1, which LocationManager treats as no expiry, so the
        // alert stays until removeProximityAlert is called.
        lm.addProximityAlert(latitud, longitud, 100, -1, PendingIntent.getBroadcast(
                getApplicationContext(), keywrd, i, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    /**
     * Rebuilds a broadcast with the same action and request code as setProximityAlert, so
     * LocationManager can match it to the alert registered for that station id.
     */
    private void removeProximityAlert(int keywrd) {

        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Intent i = new Intent(PROXIMITY_INTENT_ACTION);
        i.putExtra("EventIDIntentExtraKey", keywrd);

        lm.removeProximityAlert(PendingIntent.getBroadcast(getApplicationContext(), keywrd, i, PendingIntent.FLAG_CANCEL_CURRENT));

    }



    /**
     * Draws one station marker from the fields set by transferir: it builds the description text,
     * picks an icon from the works flag and the line value, and adds the marker.
     */
    private void addPositionOverlays() {

        final LatLng ubicacion = new LatLng(lat_def, lon_def);

        // The last station drawn decides where onMapReady and the address button centre the
        // camera.
        linea_lat_def = lat_def;
        linea_lon_def = lon_def;

        String c;
        // The text depends on whether the station has a correspondenciadb value; a non-null value
        // is appended after R.string.e.
        if(correspondenciadb==null) c=getString(R.string.f);
        else c=getString(R.string.e)+" "+correspondenciadb;

        String t;
        // Any obrasdb value other than "no" adds R.string.g to the description and, further down,
        // switches to the works icon.
        if(obrasdb.equals("no")) t="";
        else t=getString(R.string.g);


        /** mensaje en globo**/
        descrip=getString(R.string.b)+":"+"\n"+getString(R.string.c)+" "+areadb+"\n"+c+"\n"+t;


        //Dibujo

        BitmapDescriptor myicon;

        // Default icon, kept for any line value not in the list below.
        myicon = BitmapDescriptorFactory.fromResource(R.drawable.map_marker);

        // Works stations always use the works icon, whatever their line.
        if(obrasdb.equals("no")) {


            if(lineadb.equals("1")) {
                myicon = BitmapDescriptorFactory.fromResource(R.drawable.linea1);
            } else if(lineadb.equals("2")) {
                myicon = BitmapDescriptorFactory.fromResource(R.drawable.linea2);
            } else if(lineadb.equals("3")) {
                myicon = BitmapDescriptorFactory.fromResource(R.drawable.linea3);
            } else if(lineadb.equals("4")) {
                myicon = BitmapDescriptorFactory.fromResource(R.drawable.linea4);
            } else if(lineadb.equals("5")) {
                myicon = BitmapDescriptorFactory.fromResource(R.drawable.linea5);
            } else if(lineadb.equals("6")) {
                myicon = BitmapDescriptorFactory.fromResource(R.drawable.linea6);
            } else if(lineadb.equals("7")) {
                myicon = BitmapDescriptorFactory.fromResource(R.drawable.linea7);
            } else if(lineadb.equals("8")) {
                myicon = BitmapDescriptorFactory.fromResource(R.drawable.linea8);
            } else if(lineadb.equals("9")) {
                myicon = BitmapDescriptorFactory.fromResource(R.drawable.linea9);
            } else if(lineadb.equals("10")) {
                myicon = BitmapDescriptorFactory.fromResource(R.drawable.linea10);
            } else if(lineadb.equals("11")) {
                myicon = BitmapDescriptorFactory.fromResource(R.drawable.linea11);
            } else if(lineadb.equals("12")) {
                myicon = BitmapDescriptorFactory.fromResource(R.drawable.linea12);
            } else if(lineadb.equals("R")) {
                myicon = BitmapDescriptorFactory.fromResource(R.drawable.r);
            } else if(lineadb.equals("ML 1")) {
                myicon = BitmapDescriptorFactory.fromResource(R.drawable.ml1);
            } else if(lineadb.equals("ML 2")) {
                myicon = BitmapDescriptorFactory.fromResource(R.drawable.ml2);
            } else if(lineadb.equals("ML 3")) {
                myicon = BitmapDescriptorFactory.fromResource(R.drawable.ml3);
            } else if(lineadb.equals("ML 4")) {
                myicon = BitmapDescriptorFactory.fromResource(R.drawable.ml4);
            } else if(lineadb.equals("x")) {
                myicon = BitmapDescriptorFactory.fromResource(R.drawable.x);
            }

        } else {
            myicon = BitmapDescriptorFactory.fromResource(R.drawable.works);
        }



            // Rebuilt from the stored doubles, so they are 0,0 until a location fix or search has
            // filled them in.
            mi_ubicacion = new LatLng(lat_mi_ubicacion, lng_mi_ubicacion);
            other_address = new LatLng(lat_other_address, lng_other_address);

            // Each drawn station replaces the info-window adapter with one built around the stored
            // position; onLocationChanged later replaces it again.
            mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(this, mi_ubicacion));


        // Title is the link column and snippet the name followed by descrip, which the info window
        // shows.
        mMap.addMarker(new MarkerOptions()
                .position(ubicacion)
                .icon(myicon)
                .title(enlacedb)
                .snippet(nombredb+"\n"+descrip)

        );



    }



 //menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both entries go in group 0 with order 0, so they appear in the order they are added.
        super.onCreateOptionsMenu(menu);
        // First parameter is the group ID and the second parameter is the id
        menu.add(0, AYUDA, 0, getString(R.string.menu_ayuda));
        menu.add(0, ADDRESSES, 0,getString(R.string.menu_addresses));
        // return true so that the menu is displayed
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        super.onOptionsItemSelected(item);
        // The switch has no break: ADDRESSES returns from inside its try, and only an exception
        // there lets control continue into AYUDA.
        switch (item.getItemId()) {
            case ADDRESSES:
                // The history database is closed before its file is deleted and reopened
                // afterwards, so the assistant stays usable.
                sqlliteCountryAssistant.closeDB();
                try{
                    // Resolves the history file inside the app's database directory.
                    String path = getDatabasePath("usingsqlite.db").toString();
                    File f = new File(path);

                    Toast toast = Toast.makeText(MapLinea.this, getString(R.string.borrado), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    // The "deleted" toast is shown before the delete, whatever its outcome; the
                    // menu result is the return value of delete.
                    boolean borrado = f.delete();
                    sqlliteCountryAssistant.openDB();
                    return borrado;

                }catch(Exception e){

                }
                // if deleting fails, the help dialog is shown instead

            case AYUDA:
                final String ayuda1 = getString(R.string.ayuda1); //0
                final String  ayuda2 = getString(R.string.ayuda2); //1
                final String  ayuda3 = getString(R.string.ayuda3); //2
                final String  ayuda4 = getString(R.string.ayuda4); //3
                final String  ayuda5 = getString(R.string.ayuda5); //4
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.ayuda_titel));
                builder.setIcon(R.drawable.icon);
                // The help text is shown in the order 1, 2, 5, 3, 4, each part separated by a
                // blank line.
                builder.setMessage(ayuda1 + "\n\n" + ayuda2 + "\n\n" + ayuda5+ "\n\n" + ayuda3+ "\n\n" + ayuda4).setCancelable(false)
                .setNegativeButton(getString(R.string.volver), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                }
                });
 
                AlertDialog alert = builder.create();
                alert.show();
                return true;


        }
        // Item ids other than the two added in onCreateOptionsMenu are reported as not handled.
        return false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closes the history database and unregisters the receiver only if onResume created it.
        sqlliteCountryAssistant.closeDB();
        if (proximityAlert != null) {
            unregisterReceiver(proximityAlert);
        }

        // The same preference that controlled registration decides whether the alerts are removed.
        if(alertas.equals("si")) {
            new UnRegisterIntents().execute();
        }
    }

    /**
     * Runs off the main thread, reads every station id from the second station table and removes
     * the proximity alert registered under that id.
     */
    class UnRegisterIntents extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            if(alertas.equals("si")) {
                DBAdapter_Estaciones1 db_Estaciones = DBAdapter_Estaciones1.getDBAdapterInstance(MapLinea.this);
                try {
                    db_Estaciones.createDataBase();
                } catch (IOException ioe) {
                    Log.i("*** select ", ioe.getMessage());
                }
                db_Estaciones.openDataBase();
                Cursor cursor = db_Estaciones.getAllTitles();

                // The loop leaves at the last row via isLast, and the table is closed there as
                // well as after the loop.
                if (cursor.moveToFirst()) {
                    do {
                        long identidad = cursor.getLong(0);

                        // The id is cast to int because it served as the PendingIntent request
                        // code when the alert was registered.
                        removeProximityAlert((int)identidad);

                        if (cursor.isLast()){
                            db_Estaciones.close();
                            break;
                        }

                    } while (cursor.moveToNext());
                }

                db_Estaciones.close();
            }
            return null;
        }

        protected void onPostExecute(String file_url) {

        }
    }


    /**
     * Fallback geocoder used when Geocoder.isPresent() is false; it looks up locationName_async
     * through ParseLatitudeLng and, on success, places the marker the same way as the platform
     * path.
     */
    class GetLatLngAsyncTask extends AsyncTask<String, String, String>{

        JSONObject jObject;
        String lat;
        double long_async,lati_async;
        JSONObject places =  null;

        @Override
        protected void onPreExecute(){
            // Reset to 0 because onPostExecute takes 0 as "no result".
            lati_async=0;
            long_async=0;

        }

        @Override
        protected String doInBackground(String... args) {

            try {
                // Any failure while fetching or walking results[0].geometry.location is caught and
                // only logged, leaving the coordinates at 0.
                places = ParseLatitudeLng.getLocationInfo(locationName_async);
                long_async = ((JSONArray)places.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");	

                lati_async = ((JSONArray)places.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");	

            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }

            return lat;

        }

        protected void onPostExecute(String file_url){

            // A result with either coordinate exactly 0 is treated as not found, so a point lying
            // on the equator or the prime meridian shows the toast.
            if(lati_async!=0 && long_async!=0){

                LatLng latLng = new LatLng(lati_async, long_async);
                MarkerOptions markerOptions = new MarkerOptions();

                // Stored for addPositionOverlays, as in the platform-geocoder path.
                lat_other_address = lati_async;
                lng_other_address = long_async;

                mi_ubicacion=null;
                other_address=null;

                markerOptions.position(latLng);
                markerOptions.title(locationName_async);
                markerOptions.snippet(locationName_async+"\n"+getString(R.string.tu_direccion_seleccionadad));
                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                AddressMarker = mMap.addMarker(markerOptions);

                mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));

                //tamos ok. Guardar la posicion en la base de datos.

                db.open();
                // Saves the result into row 1 just as the platform-geocoder path does, so the
                // info-window click sees the same data whichever path ran.
                db.updateTitle(1, locationName_async, lati_async, long_async, "Acacias", enlacedb);   
                db.close();

            }else {

                // Same "not found" toast as the platform-geocoder path.
                Toast toast = Toast.makeText(MapLinea.this, getString(R.string.geocoder), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
             }

        }
    }



    /**
     * Runs off the main thread: reads id, name and coordinates for every station in the second
     * station table and registers a 100-metre proximity alert for each.
     */
    class RegisterIntents extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            if(alertas.equals("si")) {
                DBAdapter_Estaciones1 db_Estaciones = DBAdapter_Estaciones1.getDBAdapterInstance(MapLinea.this);
                try {
                    db_Estaciones.createDataBase();
                } catch (IOException ioe) {
                    Log.i("*** select ", ioe.getMessage());
                }
                db_Estaciones.openDataBase();
                Cursor cursor = db_Estaciones.getAllTitles();

                if (cursor.moveToFirst()) {
                    do {
                        long identidad = cursor.getLong(0);
                        // Same column layout as transferir: 4 is longitude and 5 latitude, and
                        // they are passed to setProximityAlert in latitude, longitude order.
                        float longitud = cursor.getFloat(4);
                        float latitud = cursor.getFloat(5);
                        String nombre = cursor.getString(3);

                        // The station id becomes both the request code and the
                        // EventIDIntentExtraKey extra, and the name goes into the keyword extra.
                        setProximityAlert(latitud, longitud,  (int) identidad, nombre);

                        if (cursor.isLast()){
                            db_Estaciones.close();
                            break;
                        }

                    } while (cursor.moveToNext());
                }

                db_Estaciones.close();
            }
            return null;
        }

        protected void onPostExecute(String file_url) {
            // Clearing the flag here, on the main thread after all rows are registered, stops
            // later onResume calls from registering the alerts again.
            onresume = "no";
        }
    }





}
