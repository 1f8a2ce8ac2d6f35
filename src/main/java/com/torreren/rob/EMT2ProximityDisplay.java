/*
 * Shows one bus stop, passed in through the launching intent, on a Google map with the user's
 * position and any typed address, and offers stop details, favourites and a proximity alert.
 * onCreate reads the stop extras, wires the buttons and asks for the map. onMapReady then draws
 * the stop marker and, when permission allows, builds the location client, after which onConnected
 * and onLocationChanged take one position fix. That fix sets mCurrentlocation and locationstr,
 * which the stop marker's dialog reads to show a distance. Typed addresses are geocoded on the
 * device, or by a background web lookup when no Geocoder exists, and saved to the address table.
 * Proximity alerts are added in onResume and removed in onDestroy when the alert preference is on.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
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
import android.widget.EditText;
import android.widget.ImageView;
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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class EMT2ProximityDisplay extends FragmentActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Options menu item ids. Menu.FIRST is 1, so help is item 1 and the address-history reset is
     * item 2.
     */
    private static final int AYUDA = Menu.FIRST;
    private static final int ADDRESSES = Menu.FIRST + 1;
    Context cotexto;
    static String ok = "ko";
    private SQLiteCountryAssistant sqlliteCountryAssistant;
    private AdView adView;
    private Button myAddressButton;
    private Button thebusstop;
    private CheckBox mySatellite;
    private CheckBox myTrafico;
    private Button otherAddress;
    private GoogleMap mMap;
    String locationName_async;
    private LocationManager locationManagers;
    double lng_mi_ubicacion;
    double lat_mi_ubicacion;
    double lat_other_address;
    double lng_other_address;
    LatLng other_address;
    /**
     * AddressMarker holds the last geocoded address. marker_parada_bus is the stop marker, which
     * the click listener compares against. mCurrLocationMarker is the user's fix and is removed
     * before each new one is drawn.
     */
    Marker AddressMarker, marker_parada_bus, mCurrLocationMarker;
    ArrayAdapter<String> adapter;
    AutoCompleteTextView textView;
    TextView header,header2;
    LatLng mi_ubicacion;
    LatLng puntoenmapa;
    double lng_async;
    double lat_async;
    DBAdapterAddress db;
    DBAdapterAddress dba;
    String texto_distancia = "";
    float latitud_map, longitud_map;
    Double ubicacion_lat;
    Double ubicacion_long;
    GoogleApiClient mGoogleApiClient;
    Location mLastLocation;
    private IntentFilter mIntentFilter;
    /**
     * setProximityAlert and removeProximityAlert both use this action. Their intents must share
     * this action and the same request code, or the removal will not match the registered
     * PendingIntent.
     */
    static private final String PROXIMITY_INTENT_ACTION = new String(
            "com.torreren.rob.action.PROXIMITY_ALERT");
    String la_direccion;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * Set to "ok" only in onLocationChanged, after a successful reverse geocode. The marker click
     * handler calls distancia only in that state, which also guarantees that mCurrentlocation has
     * been set.
     */
    String locationstr = "ko";
    private Criteria criteria;
    String provider;

    //variables que traigo de otra activity
    String codigo_parada = "";
    String nombre_de_parada = "";
    String latitud_parada = "";
    String longitud_parada = "";
    /**
     * Parsed copies of the stop coordinates. Every marker, camera move, distance and proximity
     * alert uses these floats rather than the extra strings.
     */
    float lati_parada = 0f;
    float longi_parada = 0f;

    //Preferencias de usuario
    String alertas = "si";
    /**
     * Becomes "si" once onCreate has shown the GPS-disabled toast.
     */
    String toasthecho = "no";

    int aguarda = 0;

    //distancia
    Location mCurrentlocation;

    //Geocoder
    String addressString;
    String enlacedb = "";
    LocationRequest mLocationRequest;
    Geocoder geocoder = null;

    String nombre;
    long expiracionbd, radiobd, ordendb;
    String areadb, correspondenciadb, lineadb, subterraneodb, nombredb, obrasdb;
    long identidad;
    String descrip;
    int ident;

    //para el popUP de la parada
    TextView nota;
    String fav_nombre = "";
    DBAdapter_Fav_EMT db_fav;
    /**
     * Set to "si" when popup finds the stop among the favourites. It decides which dialog button
     * is enabled, and it is reset to "no" after each dialog and each save.
     */
    String parada_existe = "no";
    /**
     * Row id of the matching favourite, read by the delete button. It only has meaning while
     * parada_existe is "si".
     */
    long rowid;

    String num_parada = "";
    String nunca;
    //distancia
    String distancia = "sin";
    float distancia_km1, distancia_km, lat_def, lon_def;

    /**
     * Builds the screen in this order: reads the stop extras, wires the buttons, loads the
     * autocomplete list, warns if GPS is off, loads the ad, requests permission on API 23+ and
     * asks for the map. mMap stays null until onMapReady runs, which is why the map listeners
     * check it first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emt2_map_display);

        //para que no salte el teclado
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        getActionBar().setTitle("Metro+");
        adView = (AdView) findViewById(R.id.adView);

        // The ad view is hidden unless an ad loads. A failed load sets it to GONE so it takes no
        // layout space.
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

        header2 = (TextView) findViewById(R.id.infoaddress);
        header = (TextView) findViewById(R.id.notainfo);
        header2.setText(getString(R.string.nota_emt));

        texto_distancia = "";
        locationstr = "ko";

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        final SharedPreferences metroPrefs = this.getApplicationContext().getSharedPreferences("metroPrefs", Context.MODE_PRIVATE);

        // The alertBus preference, false by default, decides whether onResume and onDestroy add
        // and remove the proximity alert.
        if (prefs.getBoolean("alertBus", false)) {
            alertas = "si";
        } else {
            alertas = "no";
        }

        // The caller must supply key1 to key4 as strings. key3 and key4 must parse as floats, or
        // parseFloat throws and the activity fails to start.
        Bundle bundle = getIntent().getExtras();
        codigo_parada = (String) bundle.get("key1");
        nombre_de_parada = (String) bundle.get("key2");
        latitud_parada = (String) bundle.get("key3");
        longitud_parada = (String) bundle.get("key4");
        lati_parada = Float.parseFloat(latitud_parada);
        longi_parada = Float.parseFloat(longitud_parada);

        header.setText(getString(R.string.num_parada) + " " + codigo_parada + ", " + nombre_de_parada);

        db = new DBAdapterAddress(this);
        textView = (AutoCompleteTextView) findViewById(R.id.location);

        // Inserts a row with fixed values every time the screen is created. Address searches later
        // overwrite row id 1 through updateTitle rather than adding rows.
        db.open();
        db.insertTitle("sin", 1.1, 1.1, "Acacias", "http://");
        db.close();

        myAddressButton = (Button) findViewById(R.id.direccion);
        otherAddress = (Button) findViewById(R.id.go);
        thebusstop = (Button)findViewById(R.id.the_bus_stop);
        mySatellite = (CheckBox) findViewById(R.id.satellite);
        myTrafico = (CheckBox) findViewById(R.id.trafico);

        // The map type and traffic toggles do nothing until onMapReady has set mMap.
        mySatellite.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (mMap == null) return;
                if (mySatellite.isChecked()) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                } else {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            }
        });

        myTrafico.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (mMap == null) return;
                if (myTrafico.isChecked()) {
                    mMap.setTrafficEnabled(true);
                } else {
                    mMap.setTrafficEnabled(false);
                }
            }
        });

        geocoder = new Geocoder(this);

        // The assistant stays open for the activity's whole life and is closed in onDestroy. Its
        // stored entries feed the autocomplete suggestions.
        sqlliteCountryAssistant = new SQLiteCountryAssistant(this);
        sqlliteCountryAssistant.openDB();
        String[] paths = sqlliteCountryAssistant.getAllCountries();
        for (int i = 0; i < paths.length; i++) {
        }
        adapter = new ArrayAdapter<String>(this, R.layout.list_item, paths);
        textView.setAdapter(adapter);

        // Recentres the map on the stop at the current zoom. moveCamera with only a LatLng keeps
        // the zoom, tilt and bearing unchanged.
        thebusstop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                LatLng latLdist;

                Float f_lat = new Float(lati_parada);
                Float f_lon = new Float(longi_parada);

                latLdist = new LatLng(f_lat, f_lon);
                if (mMap == null) return;
                mMap.moveCamera(CameraUpdateFactory.newLatLng(latLdist));
            }
        });

        // Search flow: store the entry for autocomplete if it is new, hide the keyboard, then
        // geocode. The result becomes a red marker, the camera target and row 1 of the address
        // table.
        otherAddress.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    String getLocation = textView.getText().toString();
                    String[] paths = sqlliteCountryAssistant.getAllCountries();
                    String existe = "no";

                    // Exact, case-sensitive comparison with the stored entries. Only text not
                    // already stored is inserted, so repeated searches add no duplicates.
                    for (int i = 0; i < paths.length; i++) {
                        if (getLocation.equals(paths[i])) {
                            existe = "si";
                        }
                    }

                    //testeo si existe en la base de datos
                    if (existe.equals("no")) {
                        sqlliteCountryAssistant.insertCountry(getLocation);
                        // After the insert, the assistant is reopened and the adapter rebuilt so
                        // the new entry appears in later suggestions.
                        sqlliteCountryAssistant = new SQLiteCountryAssistant(EMT2ProximityDisplay.this);
                        sqlliteCountryAssistant.openDB();
                        paths = sqlliteCountryAssistant.getAllCountries();
                        for (int i = 0; i < paths.length; i++) {
                        }

                        adapter = new ArrayAdapter<String>(EMT2ProximityDisplay.this, R.layout.list_item, paths);
                        textView.setAdapter(adapter);
                    }

                    if (getLocation != null) {

                        // Hide Keyboard
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);

                        // Without a platform geocoder, the lookup runs in GetLatLngAsyncTask,
                        // which reads locationName_async. That field must therefore be set before
                        // execute is called.
                        if (!Geocoder.isPresent()) {
                            locationName_async = getLocation;
                            new GetLatLngAsyncTask().execute();
                        } else {
                            // Synchronous lookup on the UI thread for up to five matches, of which
                            // only the first is used. Any exception goes to the catch below, which
                            // shows the same geocoder toast as an empty result.
                            List<Address> fromLocation = geocoder.getFromLocationName(getLocation, 5);
                            if (fromLocation != null && fromLocation.size() > 0) {
                                Address address = fromLocation.get(0);
                                LatLng r;
                                r = new LatLng(address.getLatitude(), address.getLongitude());
                                lat_other_address = address.getLatitude();
                                lng_other_address = address.getLongitude();
                                Double lat, lon;
                                lat = fromLocation.get(0).getLatitude();
                                lon = fromLocation.get(0).getLongitude();
                                mi_ubicacion = null;
                                other_address = null;
                                MarkerOptions options = new MarkerOptions();
                                options.position(r);
                                options.title(getLocation);
                                options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                                AddressMarker = mMap.addMarker(options);
                                mMap.moveCamera(CameraUpdateFactory.newLatLng(r));

                                //updateo valus
                                db.open();
                                // Saves the query text and its coordinates over row 1, with the
                                // same fixed category value and the current enlacedb.
                                db.updateTitle(1, getLocation, lat, lon, "Acacias",enlacedb);
                                db.close();
                            } else {
                                Toast toast= Toast.makeText(EMT2ProximityDisplay.this ,getString(R.string.geocoder), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(EMT2ProximityDisplay.this, getString(R.string.geocoder), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Shows the street address of the device's last known position in a dialog. If there is no
        // location permission or no provider has a last fix, the click does nothing.
        myAddressButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                //Getting LocationManager object from System Service LOCATION_SERVICE
                LocationManager locationmanager = (LocationManager) getSystemService(EMT2ProximityDisplay.this.LOCATION_SERVICE);

                //Creating a criteria object to retrieve provider
                Criteria criteria = new Criteria();

                //Getting the name of the best provider
                String provider = locationmanager.getBestProvider(criteria, true);

                // getBestProvider(criteria, true) returns null when no provider is enabled, which
                // is why the lookup below is guarded by a null check.
                if (ActivityCompat.checkSelfPermission(EMT2ProximityDisplay.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(EMT2ProximityDisplay.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    return;

                }

                addressString = getString(R.string.o);

                //Getting Current Location
                Location location = provider == null ? null : locationmanager.getLastKnownLocation(provider);

                List<String> providerList = locationmanager.getAllProviders();

                // A null location (no fix yet) skips the dialog entirely. The provider list only
                // needs at least one entry.
                if (null != location && null != providerList && providerList.size() > 0) {

                    double longitude = location.getLongitude();

                    double latitude = location.getLatitude();

                    Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());

                    try {
                        // Reverse geocodes to a single result and shows its first address line. An
                        // empty list or an IOException falls back to the R.string.o text in an
                        // identical dialog.
                        List<Address> listAddresses = geocoder.getFromLocation(latitude, longitude, 1);

                        if (null != listAddresses && listAddresses.size() > 0) {

                            StringBuilder output = new StringBuilder();

                            String subLocality = listAddresses.get(0).getAddressLine(0);

                            addressString = getString(R.string.q) + "\n" + subLocality;

                            AlertDialog.Builder builder1 = new AlertDialog.Builder(EMT2ProximityDisplay.this);
                            builder1.setTitle(getString(R.string.tit_direccion));
                            builder1.setIcon(R.drawable.icon);
                            builder1.setMessage(addressString).setCancelable(false)
                                    .setNegativeButton(getString(R.string.volver), new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            dialog.cancel();
                                        }
                                    });
                            // show alert
                            AlertDialog alert1 = builder1.show();

                        } else {
                            // Same dialog as above, with the fallback text.
                            addressString = getString(R.string.o);
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(EMT2ProximityDisplay.this);
                            builder1.setTitle(getString(R.string.tit_direccion));
                            builder1.setIcon(R.drawable.icon);
                            builder1.setMessage(addressString).setCancelable(false)
                                    .setNegativeButton(getString(R.string.volver), new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert1 = builder1.show();
                        }

                    } catch (IOException e) {

                        e.printStackTrace();
                        addressString = getString(R.string.o);
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(EMT2ProximityDisplay.this);
                        builder1.setTitle(getString(R.string.tit_direccion));
                        builder1.setIcon(R.drawable.icon);
                        builder1.setMessage(addressString).setCancelable(false)
                                .setNegativeButton(getString(R.string.volver), new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert1 = builder1.show();
                    }

                }

            }
        });

        // Only the GPS provider is checked here. When it is disabled the user gets a toast, but
        // the screen keeps working with other providers.
        locationManagers = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (!locationManagers.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            Toast toast = Toast.makeText(this, getString(R.string.nogps), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
            toasthecho = "si";
        }

        mIntentFilter = new IntentFilter(PROXIMITY_INTENT_ACTION);

        nota = (TextView) findViewById(R.id.notainfo);

        //ANUNCIO
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        //Marshmallow permisos
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23+ a runtime grant is needed. The answer arrives later through
            // onRequestPermissionsResult, possibly after onMapReady has already run.
            checkLocationPermission();
        }

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.MapDisplayMapView)).getMapAsync(this);

    }


    /**
     * Runs once the map fragment is ready. It stores the map, enables zoom and compass, starts the
     * location client if permission is already granted, draws the stop marker and animates the
     * camera to the stop.
     */
    @Override
    public void onMapReady(GoogleMap googleMap){
        mMap = googleMap;

        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        mMap.getUiSettings().setZoomControlsEnabled(true);

        mMap.getUiSettings().setZoomGesturesEnabled(true);

        mMap.getUiSettings().setCompassEnabled(true);

        //este if es necesario para marsmallow
        if (Build.VERSION.SDK_INT < 23) {
            // Below API 23, permissions are granted at install time, so the client is built
            // without a check.
            buildGoogleApiClient();
            mMap.setMyLocationEnabled(true);
        } else {
            //marshmallow code
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {

                buildGoogleApiClient();
                mMap.setMyLocationEnabled(true);
            }
        }

        // Must run after mMap is set, because it adds the stop marker and installs the marker
        // click listener.
        addPositionOverlays();

        double latitud = lati_parada;
        double longitud = longi_parada;

        LatLng myLatLng = new LatLng(latitud, longitud);

        // The camera is centred on the stop coordinates from the intent, at zoom 16 with a 30
        // degree tilt.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(myLatLng)      // Sets the center of the map to the bus stop
                .zoom(16)                   // Sets the zoom
                .bearing(0)                // Sets the orientation of the camera to north
                .tilt(30)                   // Sets the tilt of the camera to 30 degrees
                .build();                   // Creates a CameraPosition from the builder

        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

    }

    /**
     * Builds a location-services client and starts an asynchronous connect. Success is reported to
     * onConnected and failure to onConnectionFailed, both on this activity.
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
     * Connection failures are ignored, so in that case no position marker or distance ever
     * appears.
     */
    public void onConnectionFailed(ConnectionResult connectionResult){
        //Nothing
    }

    //Requests location updates once the client is connected
    @Override
    public void onConnected(Bundle bundle) {

        Toast toast = Toast.makeText(this, getString(R.string.loading_map), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();

        // Requests fixes every 1000 ms (fastest 1000 ms) at balanced power accuracy.
        // onLocationChanged removes this request once it has drawn a marker, so normally one fix
        // is handled per connection.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        //Request Location Updates
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Only fine location is checked here, so with coarse permission alone no updates are
            // requested.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }

    }

    @Override
    public void onConnectionSuspended(int i) {
      //Nothing
    }

    /**
     * Handles a fused-location fix. It replaces the green marker, stores the fix for distancia,
     * titles the marker with a reverse-geocoded address and unregisters further updates.
     */
    @Override
    public void onLocationChanged(Location location){

        mLastLocation = location;
        // Removing the old marker first keeps a single current-position marker on the map.
        if(mCurrLocationMarker != null){
            mCurrLocationMarker.remove();
        }
        //Place current location marker
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        LatLng latLngs = new LatLng(location.getLatitude(), location.getLongitude());
        puntoenmapa = latLngs;

        mCurrentlocation = new Location("point A");
        mCurrentlocation = location;

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);

        LocationManager locationmanager = (LocationManager) getSystemService(EMT2ProximityDisplay.this.LOCATION_SERVICE);

        //Creating a criteria object to retrieve provider
        Criteria criteria = new Criteria();

        //Getting the name of the best provider
        String provider = locationmanager.getBestProvider(criteria, true);

        // If neither permission is granted, the method returns here, before a new marker is drawn
        // and before updates are removed.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;

        }

        //Getting Current Location
        Location lastlocation = locationmanager.getLastKnownLocation(provider);

        // The marker title comes from the best provider's last known fix, not from the fused
        // location passed in, so the two positions can differ.
        List<String> providerList = locationmanager.getAllProviders();

        if (null != lastlocation && null != providerList && providerList.size() > 0) {

            double longitude = lastlocation.getLongitude();

            double latitude = lastlocation.getLatitude();

            Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());

            try {

                List<Address> listAddresses = geocoder.getFromLocation(latitude, longitude, 1);

                if (null != listAddresses && listAddresses.size() > 0) {

                    String state = listAddresses.get(0).getAdminArea();

                    String country = listAddresses.get(0).getCountryName();

                    String subLocality = listAddresses.get(0).getAddressLine(0);

                    String subLocality1 = listAddresses.get(0).getSubLocality();

                    mi_ubicacion = null;
                    other_address = null;

                    // locationstr becomes "ok" only when reverse geocoding returns an address.
                    // Without it, the stop dialog shows no distance even though mCurrentlocation
                    // is set.
                    locationstr = "ok";
                    markerOptions.title("" + subLocality);

                }

            } catch (IOException e) {

                e.printStackTrace();
            }

        }

        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
        mCurrLocationMarker = mMap.addMarker(markerOptions);

        // These coordinates come from the fused fix, not from lastlocation.
        lat_mi_ubicacion = latLng.latitude;
        lng_mi_ubicacion = latLng.longitude;

        //If you only need one location, unregister the listener
        if(mGoogleApiClient != null){
            // Stops further callbacks. Another fix needs a new request, for example after a
            // reconnect.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    //Marshmallow
    public boolean checkLocationPermission()
    {
        // Returns true only if fine location is already granted. Otherwise it starts an
        // asynchronous request and returns false. Both rationale branches make the same request
        // without showing any explanation.
        if ( ContextCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED )
        {

            // Should we show an explanation?
            if ( ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.ACCESS_FINE_LOCATION ) )
            {

                ActivityCompat.requestPermissions( this,
                        new String[]{ Manifest.permission.ACCESS_FINE_LOCATION },
                        MY_PERMISSIONS_REQUEST_LOCATION );
            }
            else
            {

                ActivityCompat.requestPermissions( this,
                        new String[]{ Manifest.permission.ACCESS_FINE_LOCATION },
                        MY_PERMISSIONS_REQUEST_LOCATION );
            }

            return false;

        }
        else
        {

            return true;
        }

    }

    // Marshmallow
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults)
    {

        // Only MY_PERMISSIONS_REQUEST_LOCATION is handled. A cancelled or denied request shows the
        // permisos_gps toast.
        switch ( requestCode )
        {

            case MY_PERMISSIONS_REQUEST_LOCATION:
            {

                // If request is cancelled, the result arrays are empty.
                if ( grantResults.length > 0
                        && grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED )
                {

                    // permission was granted, yay! Do the
                    // location-related task you need to do.
                    if ( ContextCompat.checkSelfPermission( this,
                            Manifest.permission.ACCESS_FINE_LOCATION )
                            == PackageManager.PERMISSION_GRANTED )
                    {

                        // The client is built only when none exists, so a grant that arrives after
                        // onMapReady already built one does not open a second connection.
                        if ( mGoogleApiClient == null )
                        {

                            buildGoogleApiClient();

                        }

                        // Relies on onMapReady having set mMap before the user answers the
                        // permission prompt.
                        mMap.setMyLocationEnabled( true );

                    }

                }
                else
                {

                    // permission denied, boo! Disable the
                    // functionality that depends on this permission.
                    Toast.makeText( this, getString( R.string.permisos_gps ), Toast.LENGTH_LONG ).show();
                }

                return;

            }

        }

    }

    /**
     * Restarts this activity with the same intent and extras. Transitions are disabled on both
     * finish and start, so the swap is not animated.
     */
    public void reload() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();

        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /**
     * Resumes the ad and, when alerts are on, registers the proximity alert again on every resume.
     * FLAG_CANCEL_CURRENT in setProximityAlert replaces the earlier PendingIntent for the same
     * stop.
     */
    @Override
    protected void onResume() {
        super.onResume();

        adView.resume();

        if (aguarda == 0) {
        }

        if (alertas.equals("si")) {
            Log.i("METRO - Prefs", "sí hay alertas");
            registerIntents();
        }
    }

    /**
     * Pauses the ad before the superclass pause.
     */
    @Override
    protected void onPause() {

        adView.pause();

        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * The stop code must be a decimal integer, or parseInt throws. The parsed value is both the
     * alert's event id and the PendingIntent request code. For example, code "1234" gives request
     * code 1234, and ident keeps it for unregisterIntents.
     */
    private void registerIntents() {
        ident = Integer.parseInt(codigo_parada);
        setProximityAlert(lati_parada, longi_parada, ident);
    }

    private void unregisterIntents() {
        removeProximityAlert(ident);

    }

    /**
     * Rebuilds an intent with the same action and request code as setProximityAlert. Extras are
     * not compared when PendingIntents are matched, so only the event id extra is added here.
     */
    private void removeProximityAlert(int evento) {
        LocationManager locMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        Intent intent = new Intent(PROXIMITY_INTENT_ACTION);
        intent.putExtra("EventIDIntentExtraKey", evento);

        PendingIntent proximityIntent = PendingIntent.getBroadcast(
                getApplicationContext(), evento, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        locMgr.removeProximityAlert(proximityIntent);

    }

    /**
     * Registers a 100 m circle around the stop, with its coordinates taken from lati_parada and
     * longi_parada. An expiration of -1 means LocationManager never expires the alert.
     */
    private void setProximityAlert(double latitude, double longitude, int evento) {

        double lato = lati_parada;
        double lngo = longi_parada;

        LocationManager locMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Receivers of PROXIMITY_INTENT_ACTION get keyword (the stop name), keyword1 (100, the
        // same value as the radius below) and keyword2 (the stop code).
        Intent intent = new Intent(PROXIMITY_INTENT_ACTION);
        intent.putExtra("EventIDIntentExtraKey", evento);
        intent.putExtra("keyword", nombre_de_parada);
        intent.putExtra("keyword1", 100);
        intent.putExtra("keyword2", codigo_parada);

        PendingIntent proximityIntent = PendingIntent.getBroadcast(
                getApplicationContext(), evento, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        locMgr.addProximityAlert(lato, lngo, 100, -1, proximityIntent);

    }

    /**
     * Adds the stop marker and a listener that opens the stop dialog. The returned marker is kept
     * so that clicks can be matched to it.
     */
    private void addPositionOverlays() {

        descrip = getString(R.string.emt_b) + " '" + codigo_parada + "':\n" + getString(R.string.emt_c) + " " + nombre_de_parada + ".";

        BitmapDescriptor icono_urbanos = BitmapDescriptorFactory.fromResource(R.drawable.bustop);

        String nombre_definitivo = descrip;
        Float d_lati_parada = lati_parada;
        Float d_longi_parada = longi_parada;

        LatLng temp = new LatLng(d_lati_parada, d_longi_parada);
        MarkerOptions options = new MarkerOptions();
        options.position(temp).icon(icono_urbanos);
        options.title(codigo_parada);
        options.snippet(nombre_de_parada);
        marker_parada_bus = mMap.addMarker(options);

        // The listener returns true for every marker, which suppresses the default camera centring
        // and info window even for the address and position markers.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker arg0) {

                // if marker source is clicked
                if (arg0.equals(marker_parada_bus))
                {

                    // popup must run first, because it sets parada_existe, fav_nombre and rowid,
                    // which the buttons below read.
                    popup();

                    // distancia needs mCurrentlocation, which the "ok" state guarantees. Otherwise
                    // any old distance text is cleared, so the dialog falls back to the plain
                    // message.
                    if (locationstr.equals("ok")) {
                        distancia();
                    } else {
                        texto_distancia = "";
                    }

                    // Tapping the image in the dialog opens the waiting-time screen for this stop,
                    // with activity set to "emt".
                    ImageView view = new ImageView(EMT2ProximityDisplay.this);
                    view.setImageResource(R.drawable.panel_new);
                    AlertDialog.Builder info = new AlertDialog.Builder(EMT2ProximityDisplay.this);
                    info.setView(view);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent myIntent = new Intent().setClass(EMT2ProximityDisplay.this, TiemposUrbanos.class);
                            myIntent.putExtra("parada1", codigo_parada);
                            myIntent.putExtra("activity", "emt");
                            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(myIntent);

                        }
                    });

                    info.setIcon(R.drawable.emt);
                    info.setTitle(getString(R.string.num_parada) + " " + codigo_parada);
                    if (texto_distancia.equals("")) {
                        info.setMessage("\n" + getString(R.string.tiempo_de_espera_emt_));
                    } else {
                        info.setMessage("\n" + texto_distancia + "\n" + getString(R.string.desde_emt) + " " + getString(R.string.hasta_emt) + " " + codigo_parada + " (" + nombre_de_parada + ")\n\n" + getString(R.string.tiempo_de_espera_emt_));
                    }
                    // The positive button opens Foto_Tab with an empty line, a title built from
                    // the stop code, and the float coordinates.
                    info.setPositiveButton(R.string.h, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent myIntent = new Intent().setClass(EMT2ProximityDisplay.this, Foto_Tab.class);
                            myIntent.putExtra("key1", ""); //la línea EMT
                            myIntent.putExtra("key2", getString(R.string.menu_stop) + ": " + codigo_parada); //título de la parada por ejemplo
                            myIntent.putExtra("key3", lati_parada);
                            myIntent.putExtra("key4", longi_parada);
                            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(myIntent);

                            parada_existe = "no";
                        }
                    });
                    // Deletes the favourite that popup found, using rowid. deleteTitle's boolean
                    // result picks the success or failure toast, and both branches close the
                    // adapter.
                    info.setNegativeButton(getString(R.string.eliminar_fav), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            DBAdapter_Fav_EMT db_fav_delete = new DBAdapter_Fav_EMT(EMT2ProximityDisplay.this);
                            db_fav_delete.open();

                            if (db_fav_delete.deleteTitle(rowid)) {
                                Toast toast = Toast.makeText(EMT2ProximityDisplay.this, getString(R.string.emt_db_eliminado) + " " + fav_nombre + " (" + getString(R.string.la_parada) + " " + codigo_parada + ") " + getString(R.string.emt_db_eliminado1), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.BOTTOM, 0, 0);
                                toast.show();
                                db_fav_delete.close();
                            } else {
                                Toast toast = Toast.makeText(EMT2ProximityDisplay.this, getString(R.string.emt_db_eliminado2), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.BOTTOM, 0, 0);
                                toast.show();
                                db_fav_delete.close();
                            }

                        }
                    });
                    // Add-to-favourites flow: a second dialog, prefilled with the stop code and
                    // limited to 22 characters by a LengthFilter, saves the stop under the typed
                    // name.
                    info.setNeutralButton(getString(R.string.agregar_favs_emt), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();

                            AlertDialog.Builder alert = new AlertDialog.Builder(EMT2ProximityDisplay.this);
                            final EditText input_alert = new EditText(EMT2ProximityDisplay.this);

                            InputFilter[] FilterArray = new InputFilter[1];
                            FilterArray[0] = new InputFilter.LengthFilter(22);
                            alert.setView(input_alert);
                            input_alert.setHint(getString(R.string.hint_fav));
                            input_alert.setText(codigo_parada);
                            input_alert.setFilters(FilterArray);
                            // Places the cursor after the prefilled code, so typing appends to it.
                            input_alert.setSelection(codigo_parada.length());
                            alert.setTitle(getString(R.string.titulo_alert2));
                            alert.setCancelable(false);
                            alert.setIcon(R.drawable.emt);
                            alert.setMessage(getString(R.string.anleitung) + " " + codigo_parada + ". " + getString(R.string.anleitung1));
                            alert.setPositiveButton(getString(R.string.cancelar), null);
                            alert.setNeutralButton(getString(R.string.grabar_emt), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // Overwrites the shared stop name, so a later proximity
                                    // registration in onResume also uses the new name. For
                                    // example, typing "  Home " stores "Home", and an empty entry
                                    // stores the code itself.
                                    nombre_de_parada = input_alert.getText().toString().trim();

                                    if (nombre_de_parada.equals("")) {
                                        nombre_de_parada = codigo_parada;

                                        agregardb_emt();

                                    } else {

                                        agregardb_emt();

                                    }

                                }
                            });
                            alert.show();

                        }
                    });

                    // The dialog buttons exist only after show, so the enable toggling below must
                    // come after this call.
                    AlertDialog infoDialog = info.create();
                    infoDialog.show();

                    //deshabilita botón

                    if (parada_existe.equals("si")) {
                        // A stop already in the favourites can only be deleted, and a stop not yet
                        // in them can only be added.
                        infoDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(false);
                        infoDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
                    } else {
                        infoDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(true);
                        infoDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                    }

                    // Reset so that the next click starts from a fresh popup scan.
                    parada_existe = "no";


                }

                return true;
            }
        });
    }


    //menu "info" arriba a la dcha
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        // Both items use order 0 and appear in insertion order. Their ids, 1 and 2, are what
        // onOptionsItemSelected switches on.
        menu.add(0, AYUDA, 0, getString(R.string.menu_ayuda));
        menu.add(0, ADDRESSES, 0, getString(R.string.menu_addresses));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case ADDRESSES:

                // Clears the search history by deleting the database file. The assistant is closed
                // first and reopened afterwards, and the delete result becomes the return value.
                // The toast is shown before the delete, whatever its result.
                sqlliteCountryAssistant.closeDB();
                try {
                    String filepath = getDatabasePath("usingsqlite.db").toString();

                    File f = new File(filepath);

                    Toast toast = Toast.makeText(this, getString(R.string.borrado_emt), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    boolean borrado = f.delete();
                    sqlliteCountryAssistant.openDB();
                    return borrado;

                } catch (Exception e) {

                }

                // on an error, falls through to the help dialog
            case AYUDA:

                //Le paso el texto para que se defina en cada idioma
                String ayuda1 = getString(R.string.ayuda1_emtmap2);
                String ayuda2 = getString(R.string.ayuda2_emtmap2);
                String ayuda3 = getString(R.string.ayuda3_emtmap2);
                String ayuda5 = getString(R.string.ayuda5_emtmap2);

                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setTitle(getString(R.string.ayuda_title_emt));
                builder1.setIcon(R.drawable.emt);
                // The help text shows parts 1, 2, 5 and 3, in that order, separated by blank
                // lines.
                builder1.setMessage(ayuda1 +"\n\n"+ayuda2+"\n\n"+ayuda5+"\n\n"+ayuda3).setCancelable(false)
                        .setNegativeButton(getString(R.string.volver), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });
                // show alert
                AlertDialog alert1 = builder1.show();

                return true;
        }
        // Any other id returns false so the framework can handle it.
        return false;
    }

    //Busca las coordenadas de un lugar cuando no hay Geocoder
    class GetLatLngAsyncTask extends AsyncTask<String, String, String> {

        /**
         * doInBackground fills lati_async and long_async, and onPostExecute reads those fields
         * rather than the task's returned result.
         */
        JSONObject jObject;
        JSONObject places = null;
        String lat;
        double long_async;
        double lati_async;


        @Override
        protected void onPreExecute() {
            // Zero in either coordinate is the not-found signal that onPostExecute checks.
            lati_async = 0;
            long_async = 0;
        }

        @Override
        protected String doInBackground(String... arg0) {

            try {
                // Reads results[0].geometry.location from the JSON. An empty results array, a
                // missing key or a network error throws, which leaves both values at 0.
                places = ParseLatitudeLng.getLocationInfo(locationName_async);
                long_async = ((JSONArray) places.get("results")).getJSONObject(0)
                        .getJSONObject("geometry").getJSONObject("location")
                        .getDouble("lng");
                lati_async = ((JSONArray) places.get("results")).getJSONObject(0)
                        .getJSONObject("geometry").getJSONObject("location")
                        .getDouble("lat");
            } catch (Exception e) {

                Log.d("Exception", e.toString());
            }
            return lat;
        }

        @Override
        protected void onPostExecute(String result) {

            // A zero in either coordinate counts as no result, so a place lying exactly on the
            // equator or the prime meridian is reported as not found.
            if (lati_async != 0 && long_async != 0) {
                LatLng r;
                r = new LatLng(lati_async, long_async);
                MarkerOptions options = new MarkerOptions();
                lat_other_address = lati_async;
                lng_other_address = long_async;
                mi_ubicacion = null;
                other_address = null;

                options.position(r);
                options.title(locationName_async);
                options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                // Same handling as the on-device geocoder path: a red marker, a camera move and an
                // update of row 1.
                AddressMarker = mMap.addMarker(options);
                mMap.moveCamera(CameraUpdateFactory.newLatLng(r));


                //updateo valus
                db.open();
                db.updateTitle(1, locationName_async, lati_async, long_async, "Acacias",enlacedb);
                db.close();
            } else {

                Toast toast = Toast.makeText(EMT2ProximityDisplay.this, getString(R.string.geocoder), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }


        }
    }

    /**
     * Releases the ad and the autocomplete database. When alerts are on, it also removes the
     * proximity alert registered in onResume, using ident.
     */
    @Override
    public void onDestroy() {
        super.onDestroy(); //always call the superclass method first
        if (adView != null) {
            adView.destroy();
        }
        sqlliteCountryAssistant.closeDB();
        if (alertas.equals("si")) {
            Log.i("METRO - Prefs", "sí hay alertas");
            unregisterIntents();
        }
    }

    //Comprueba si hay conexión
    public static boolean IsReachable(Context context) {

        // Returns true only when a network is connected and a test request returns one of the
        // listed codes. With no network, no request is made.
        boolean status = false;

        // Get Reference to Connectivity Manager
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Get netInfo from manager
        NetworkInfo netInfo = manager.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnected()) {

            try {

                // Opens a blocking HTTP connection with a 30 s connect timeout (30 × 1000 ms).
                // Callers must run this off the main thread, where Android throws
                // NetworkOnMainThreadException.
                URL url = new URL("http://www.citram.es");
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                urlc.setRequestProperty("User-Agent", "Android Application");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(30 * 1000);
                urlc.connect();

                // The accepted codes are 200 to 208, 226 and 501. Any other code, including
                // redirects, gives false.
                if ((urlc.getResponseCode() == 200) || (urlc.getResponseCode() == 226) || (urlc.getResponseCode() == 501)
                        || (urlc.getResponseCode() == 201) || (urlc.getResponseCode() == 202) || (urlc.getResponseCode() == 203)
                        || (urlc.getResponseCode() == 204) || (urlc.getResponseCode() == 205) || (urlc.getResponseCode() == 206)
                        || (urlc.getResponseCode() == 207) || (urlc.getResponseCode() == 208) || (urlc.getResponseCode() == 226)) {
                    status = true;
                } else {
                    status = false;
                }
            } catch (IOException e) {
                // Connection or read failures count as unreachable.
                status = false;
            }

        }

        return status;

    }

    //función para saber si una parada ya está en fav
    private void popup() {

        // Starts from "no", so a stop removed from the favourites since the last dialog no longer
        // shows as one.
        parada_existe = "no";

        db_fav = new DBAdapter_Fav_EMT(this);
        db_fav.open();
        // Linear scan of all favourites. Column 2 is compared with the stop code, column 1 gives
        // the saved name and column 0 the row id. If there are duplicates, the last match wins.
        Cursor c = db_fav.getAllTitles();
        if (c.moveToFirst()) {

            do {

                if (codigo_parada.equals(c.getString(2))) {
                    parada_existe = "si";
                    fav_nombre = c.getString(1);
                    rowid = c.getLong(0);
                    db_fav.close();
                }

            } while (c.moveToNext());

        }
        c.close();
        db_fav.close();
    }

    //agregador de fav
    private void agregardb_emt() {

        // Inserts without checking. Duplicates are avoided only because the dialog disables the
        // add button when popup has found the stop.
        db_fav = new DBAdapter_Fav_EMT(this);
        db_fav.open();
        db_fav.insertTitle(nombre_de_parada, codigo_parada);
        Toast toast = Toast.makeText(EMT2ProximityDisplay.this, getString(R.string.emt_db_agregado1) + " " + nombre_de_parada + " " + getString(R.string.emt_db_agregado), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
        db_fav.close();

        parada_existe = "no";

    }

    /**
     * Fills texto_distancia with the straight-line distance from mCurrentlocation to the stop, in
     * km with one decimal. A time note from distance / 66 is added when that quotient is at most
     * 110.
     */
    private void distancia() {

        Location locationB = new Location("point B");

        locationB.setLatitude(lati_parada);
        locationB.setLongitude(longi_parada);

        // distanceTo returns metres as a float, and the cast truncates it. For example, 1234.9 m
        // becomes 1234.
        int distance = (int) mCurrentlocation.distanceTo(locationB);

        // This is integer division. 1320 m gives 20, which uses the first note with the number 20.
        // 4620 m gives 70 and the second note. 7260 m gives 110, the last value of the third band.
        // 8000 m gives 121 and no note.
        int hora = distance / 66;
        String pasadoelrato = null;

        if (hora < 60) {
            pasadoelrato = "(" + hora + " " + getString(R.string.menosdeunahora) + ")";
        } else if ((hora >= 60) && (hora < 80)) {
            pasadoelrato = "(" + getString(R.string.unahoraycuarto) + ")";
        } else if ((hora >= 80) && (hora <= 110)) {
            pasadoelrato = "(" + getString(R.string.algomasdeunahoraymedia) + ")";
        }

        // 1320 m / 1000 gives 1.32, which the "0.0" pattern formats as 1.3. The decimal separator
        // follows the default locale.
        distancia_km1 = distance / 1000.0F;

        DecimalFormat df1 = new DecimalFormat("0.0");

        String distance_final = df1.format(distancia_km1);

        // With no time note, only the distance line is built.
        if (pasadoelrato == null) {
            texto_distancia = getString(R.string.to) + " " + distance_final + " " + getString(R.string.away);
        } else {
            texto_distancia = getString(R.string.to) + " " + distance_final + " " + getString(R.string.away) + "\n" + pasadoelrato;
        }
    }


}
