/*
 * Shows one direction of a bus line on a Google Map. onCreate reads the line and direction from
 * the launching intent and resolves the line's number and code from the routes database.
 * onMapReady then calls cogerdb, which reads the route's shape rows for its length and starts the
 * Dialogo task. Dialogo downloads the line's Wikipedia article, collects stop codes from the stop
 * table for the chosen direction, matches them against the stops database and adds a marker for
 * each match through addPositionOverlays, which reads the lat_def, lon_def, codigo_parada and
 * nombre_de_parada fields set just before each call. A typed address is geocoded by the device
 * Geocoder, or by GetLatLngAsyncTask when none is present, marked in red and written to row 1 of
 * the address table. Fused location updates place one blue marker for the user's position and are
 * then removed.
 */
package com.torreren.rob;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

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
import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Implements the map-ready callback, the Play services client's connection callbacks and the fused
 * location listener, so this activity itself receives the map, the client's connection result and
 * each location fix.
 */
public class EMT_Mapa_Ida extends FragmentActivity implements
        OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Assigned only in onMapReady; the click listeners, the location callback and the async tasks
     * all draw on this map, so they depend on onMapReady having run first.
     */
    private GoogleMap mMap;
    private Button myAddressButton;
    private Button otherAddress;
    String locationName_async;
    private Button lineaEMT;
    private CheckBox mySatellite;
    private CheckBox myTraffic;
    GoogleApiClient mGoogleApiClient;
    Location mLastLocation;
    Marker mCurrLocationMarker;
    LocationRequest mLocationRequest;
    /**
     * Request code passed to requestPermissions in checkLocationPermission and matched again in
     * onRequestPermissionsResult to recognise the answer.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    Double ubicacion_lat, ubicacion_long;

    int ident;
    String sin_location = "ok";
    /**
     * Overwritten from the "ida_vuelta" extra in onCreate; the value "ida" selects the shape
     * suffix "_A" and the first stop table of the article, and any other value selects "_B" and
     * the second table.
     */
    String ida_vuelta = "ida";
    String addressString;
    static String ok = "ko";
    String alertas = "si";
    /**
     * Snippet text for a stop marker, rebuilt by addPositionOverlays from codigo_parada,
     * nombre_de_parada and linea_info before each marker is added.
     */
    String descrip;
    /**
     * Passed as the last column whenever row 1 of the address table is updated after a successful
     * geocode.
     */
    String enlacedb = "";
    Context cotexto;
    String nombre;
    String toasthecho = "no";
    /**
     * Icon switch for addPositionOverlays: "blank" draws the placeholder marker with the blank
     * drawable, and any other value draws the bus stop icon; Dialogo.onPostExecute sets it before
     * each marker.
     */
    String blank = "";
    String animate = "si";
    int aguarda = 0;
    String provider;
    TextView nota;
    private ProgressDialog pDialog;
    long expiracionbd;
    long radiobd;
    long ordendb;
    String correspondenciadb;
    String lineadb;
    long identidad;
    double lat_mi_ubicacion;
    double lng_mi_ubicacion;
    double lat_other_address;
    double lng_other_address;
    float latitud_map;
    float longitud_map;
    String nombredb;
    String obrasdb;
    String subterraneodb;

    private LocationManager locationManagers;
    double lat_async;
    double lng_async;
    String areadb;
    /**
     * Address-table adapter used to write row 1 after a search is geocoded; it is opened and
     * closed around each single write.
     */
    DBAdapterAddress db;
    DBAdapter_Polyline db_poly;
    long rowid;
    long int_lineadb = 0;
    String nunca;
    private Criteria criteria;
    LatLng other_address;
    LatLng mi_ubicacion;
    private static final int AYUDA = Menu.FIRST;
    private static final int ADDRESSES = Menu.FIRST + 1;
    ArrayAdapter<String> adapter;
    private SQLiteCountryAssistant sqlliteCountryAssistant;
    AutoCompleteTextView textView;
    Marker AddressMarker;
    /**
     * Second address-table adapter; the info-window click handler reassigns it and reads row 1
     * through it to find the stop whose arrival times are opened.
     */
    DBAdapterAddress dba;
    TextView nombre_linea;
    /**
     * num_linea and codigo_linea are filled from the routes table in onCreate and stay "" when no
     * row matches; num_linea builds the article name in Dialogo, and codigo_linea builds the
     * shape_id in cogerdb.
     */
    String nombre_largo_linea = "";
    String num_linea = "";
    String codigo_linea = "";
    /**
     * Line label from the "linea_mapa" extra; its text before the first space selects the route
     * row, and the whole label appears in the header and in each stop snippet.
     */
    String linea_info = "--";
    String la_direccion;
    /**
     * Route length in metres, taken from the sixth column of the last shape row in cogerdb and
     * formatted for the header.
     */
    long int_total_metros = 0;
    private static final String PROXIMITY_INTENT_ACTION = new String("com.torreren.rob.action.PROXIMITY_ALERT");
    /**
     * Position read by addPositionOverlays; cogerdb leaves the last shape row's point here, and
     * Dialogo.onPostExecute overwrites it with each matched stop, or with its fixed placeholder
     * point, just before adding that marker.
     */
    float lat_def;
    float lon_def;
    int aguarda1;
    String nombre_de_parada = "--";
    String codigo_parada = "--";
    /**
     * Outcome flag of the current Dialogo run: reset to "" in onPreExecute, set to "--" when the
     * download or table parsing fails, and to "dummy" when the placeholder path is taken.
     */
    String num_de_la_parada;
    /**
     * Stop codes appended by Dialogo.doInBackground in table order and consumed one by one in
     * Dialogo.onPostExecute; the value "dummy" marks the placeholder entry.
     */
    ArrayList<String> codigoparadas=new ArrayList<>();
    ArrayList<String> nombreparadas=new ArrayList<>();

    String linea_de_emt="1";
    Geocoder geocoder = null;
    /**
     * Camera target for the center-on-line button and for the final camera move after the stops
     * load; addPositionOverlays sets it to each new marker, so it ends at the last one added.
     */
    LatLng puntoenmapa;
    String distancia = "sin";
    LatLng latiLng;
    ArrayList puntosDecodificados;
    String puntosCodificados = "";
    /**
     * puntosRuta and puntosTramo are recreated empty at the start of cogerdb; onLocationChanged
     * walks puntosRuta, and Dialogo.onPostExecute tests whether it is empty.
     */
    ArrayList<LatLng> puntosRuta;
    ArrayList<LatLng> puntosTramo;


    private ArrayList<LatLng> obtenPuntosTramo(Float latitud, Float longitud) {
        ArrayList<LatLng> posicionMapa = new ArrayList<>();
        // Collapses each doubled backslash in puntosCodificados into a single one before further
        // use.
        puntosCodificados = puntosCodificados.replace("\\\\", "\\");  //quitamos la barra doble

        // Both coordinates are multiplied by 1E6 and cast to int before building the point, so
        // latitud 40.5f gives the integer 40500000 as the first argument.
        LatLng p = new LatLng((int) (latitud * 1E6),
                (int) (longitud * 1E6));
        posicionMapa.add(p);

        // The list here holds exactly the one point added above, so listSize is 1 and the else
        // branch stores index 0 in puntoenmapa; for a list of 5 points the first branch would pick
        // index 2, the middle one.
        int listSize = posicionMapa.size();
        //Si mide al menos 2 puntos:
        if (listSize >= 2) {
            puntoenmapa = posicionMapa.get(listSize / 2);
        } else {
            puntoenmapa = posicionMapa.get(0);
        }
        return posicionMapa;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emt_map_display_linea);
        aguarda1 = 0;
        Intent i = getIntent();

        mySatellite = findViewById(R.id.satellite);
        myTraffic = findViewById(R.id.trafico);

        mySatellite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Perform action on clicks
                if (mySatellite.isChecked()) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                } else {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            }
        });

        myTraffic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Perform action on clicks
                if (myTraffic.isChecked()) {
                    mMap.setTrafficEnabled(true);
                } else {
                    mMap.setTrafficEnabled(false);
                }
            }
        });

        linea_de_emt = i.getStringExtra("linea");
        // Keeps the three characters at indexes 2 to 4, so an extra of "xx123abc" becomes "123";
        // the extra must be at least five characters long, or substring throws.
        linea_de_emt = linea_de_emt.substring(2,5);

        linea_info = i.getStringExtra("linea_mapa");

        ida_vuelta = i.getStringExtra("ida_vuelta");
        String title1 = "";
        // title1 takes the label text before the first space, so "27 Sol - Plaza" gives "27"; a
        // label without a space leaves title1 as "", which matches a route row only if its code
        // column is empty.
        if (linea_info.contains(" ")) {
            int space_in_title = linea_info.indexOf(" ");
            title1 = linea_info.substring(0, space_in_title);
        }

        //caso especial nomenclatura
        if (title1.contains("S.E")){
            // Rewrites the label prefix into the form stored in the routes table, so "S.E.1" is
            // looked up as "SE1".
            title1 =  title1.replace("S.E.", "SE");
        }

        //aquí averiguamos el num de linea y su código (son distintos en algunos casos):
        DBAdapter_Routes myDBHelper = DBAdapter_Routes.getDBAdapterInstance(this);
        try {
            // A failure of createDataBase is only logged, so openDataBase still runs against
            // whatever database file is already in place.
            myDBHelper.createDataBase();
        } catch (IOException ioe) {
            Log.i("*** select ", ioe.getMessage());
        }
        myDBHelper.openDataBase();
        Cursor cursor_r = myDBHelper.getAllTitles();
        // Scans the routes rows in order and stops at the first one whose third column equals
        // title1; that column becomes num_linea and the second column becomes codigo_linea, which
        // can differ for some lines.
        if (cursor_r.moveToFirst())
            do {
                String codigoLineaCursor = cursor_r.getString(2);
                if (title1.equals(codigoLineaCursor)) {
                    num_linea = cursor_r.getString(2);
                    codigo_linea = cursor_r.getString(1);
                    myDBHelper.close();
                    break;
                }
            } while (cursor_r.moveToNext());
        cursor_r.close();
        myDBHelper.close();

        db = new DBAdapterAddress(this);
        textView = (AutoCompleteTextView) findViewById(R.id.location);
        nombre_linea = findViewById(R.id.infoaddress);
        //Insertamos valor "dummy" en id "1"
        db.open();
        // Inserts a placeholder address row; later code reads and updates row 1, so a row with
        // that id must exist before any search or info-window click.
        db.insertTitle("sin", 1.1, 1.1, "Acacias", "http://");
        db.close();
        //Insertamos valor "dummy" en id "1"
        dba = new DBAdapterAddress(this);
        dba.open();
        dba.insertTitle("sin", 1.1, 1.1, "Acacias", "http://");
        dba.close();

        myAddressButton = (Button) findViewById(R.id.direccion);
        otherAddress = (Button) findViewById(R.id.go);
        lineaEMT = (Button) findViewById(R.id.linea_emt);

        geocoder = new Geocoder(this);

        // create SQLite object
        sqlliteCountryAssistant = new SQLiteCountryAssistant(EMT_Mapa_Ida.this);

        // open db connection
        sqlliteCountryAssistant.openDB();

        // Every address typed in earlier is stored by SQLiteCountryAssistant and fed into the
        // autocomplete adapter here.
        String[] results = sqlliteCountryAssistant.getAllCountries(); // direcciones usadas anteriormente
        for (int ii = 0; ii < results.length; ii++) {
        }


        adapter = new ArrayAdapter<>(this, R.layout.list_item, results);
        textView.setAdapter(adapter);

        //Buscar la dirección escrita
        otherAddress.setOnClickListener(new View.OnClickListener() {
            // Runs on each press of the search button: saves the typed text if it is new, hides
            // the keyboard, geocodes the text and, on success, drops a red marker, moves the
            // camera there and stores the result in row 1 of the address table.
            public void onClick(View v) {
                try {
                    String locationName = textView.getText().toString();
                    //Añade poi a la BD de direcciones usadas
                    String[] explodedCountryQuery = sqlliteCountryAssistant.getAllCountries();
                    String existe = "no";

                    // An exact, case-sensitive comparison against every stored entry, so an
                    // address already saved is not inserted a second time.
                    for (int ii = 0; ii < explodedCountryQuery.length; ii++) {
                        if ((locationName).equals(explodedCountryQuery[ii])) {
                            existe = "si";
                        }
                    }

                    if (existe.equals("no")) {
                        // After inserting, the helper is reopened and the adapter rebuilt, so the
                        // new entry shows up in the suggestions straight away.
                        sqlliteCountryAssistant.insertCountry(locationName);
                        sqlliteCountryAssistant = new SQLiteCountryAssistant(EMT_Mapa_Ida.this);
                        sqlliteCountryAssistant.openDB();
                        String[] results = sqlliteCountryAssistant.getAllCountries(); // direcciones usadas anteriormente
                        for (int ii = 0; ii < results.length; ii++) {
                        }
                        adapter = new ArrayAdapter<>(EMT_Mapa_Ida.this, R.layout.list_item, results);
                        textView.setAdapter(adapter);
                    }

                    if (locationName != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);  //ocultar teclado
                        // Without a Geocoder backend on the device, the text is handed to
                        // GetLatLngAsyncTask through locationName_async; marking and storing then
                        // happen in that task's onPostExecute instead of here.
                        if (!Geocoder.isPresent()) {
                            // we have an adress, needs to be transformed into lat/lng coordinates
                            //usamos geocoder de google (si no hay dispositivo con geocoder):
                            locationName_async = locationName;
                            GetLatLngAsyncTask getLatLngAsyncTask = new GetLatLngAsyncTask();
                            getLatLngAsyncTask.execute();
                        } else {
                            // A blocking lookup on the UI thread that asks for at most 5
                            // candidates; only the first one is used below.
                            List<Address> addressListLoc = geocoder
                                    .getFromLocationName(locationName, 5);
                            if (addressListLoc != null && addressListLoc.size() > 0) {
                                Address addressLoc = addressListLoc.get(0);
                                LatLng markerAddress = new LatLng(addressLoc.getLatitude(),
                                        addressLoc.getLongitude());

                                lat_other_address = addressLoc.getLatitude();
                                lng_other_address = addressLoc.getLongitude();

                                Double lati = addressListLoc.get(0).getLatitude();
                                Double longi = addressListLoc.get(0).getLongitude();

                                //Marcar destino
                                mi_ubicacion = null;
                                other_address = null;
                                MarkerOptions markerOptionsAdd = new MarkerOptions();
                                markerOptionsAdd.position(markerAddress);
                                markerOptionsAdd.title(locationName);
                                markerOptionsAdd.snippet(locationName + "\n" + getString(R.string.tu_direccion_seleccionadad));
                                markerOptionsAdd.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                                AddressMarker = mMap.addMarker(markerOptionsAdd);
                                mMap.moveCamera(CameraUpdateFactory.newLatLng(markerAddress));

                                //Insertamos  nueva posición
                                db.open();
                                // Overwrites row 1 with the searched name and coordinates, keeping
                                // "Acacias" in the same column as the placeholder row.
                                db.updateTitle(1, locationName, lati, longi, "Acacias", enlacedb);
                                db.close();


                            } else {
                                //No se ha podido localizar
                                Toast toast = Toast.makeText(EMT_Mapa_Ida.this, getString(R.string.geocoder), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);

                                toast.show();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure, including an IOException from the geocoder, ends with the same
                    // "not found" toast as an empty result.
                    e.printStackTrace();
                    Toast.makeText(EMT_Mapa_Ida.this, getString(R.string.geocoder), Toast.LENGTH_LONG).show();
                }


            }
        });

        //Localizarme
        myAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationManager locManager;
                // Getting LocationManager object from System Service LOCATION_SERVICE
                locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                // Creating a criteria object to retrieve provider
                Criteria criteria = new Criteria();
                // With enabledOnly set to true, only enabled providers are considered; when none
                // is enabled bestProvider is null, so myLocation stays null below and no dialog is
                // shown.
                final String bestProvider = locManager.getBestProvider(criteria, true);
                if (ActivityCompat.checkSelfPermission(EMT_Mapa_Ida.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(EMT_Mapa_Ida.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // sin permisos de localización no hacemos nada
                    return;
                }
                // Default text shown whenever reverse geocoding gives no address or fails.
                addressString = getString(R.string.o);
                Location myLocation = bestProvider == null ? null : locManager.getLastKnownLocation(bestProvider);
                List<String> llistaproviders = locManager.getAllProviders();
                if (myLocation != null && llistaproviders != null) {
                    if (llistaproviders.size() > 0){

                        double longitude = myLocation.getLongitude();
                        double latitude = myLocation.getLatitude();
                        Geocoder gcd = new Geocoder(getApplicationContext(), Locale.getDefault());
                        List<Address> addresses;
                        try {
                            // Asks for a single address; its first address line is appended under
                            // the R.string.q heading in the dialog.
                            addresses = gcd.getFromLocation(latitude, longitude, 1);

                            if (addresses != null && addresses.size() > 0) {

                                StringBuilder salida;
                                salida = new StringBuilder();
                                String calle = addresses.get(0).getAddressLine(0);

                                addressString = getString(R.string.q) + "\n" +calle;
                                // show the alert
                                AlertDialog.Builder builder = new AlertDialog.Builder(EMT_Mapa_Ida.this);
                                builder.setTitle(getString(R.string.tit_direccion));
                                builder.setIcon(R.drawable.icon);

                                builder.setMessage(addressString)
                                        .setCancelable(false)
                                        .setNegativeButton(getString(R.string.volver), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                                builder.show();
                            } else {
                                addressString = getString(R.string.o);
                                // alerta
                                AlertDialog.Builder builder = new AlertDialog.Builder(EMT_Mapa_Ida.this);
                                builder.setTitle(getString(R.string.tit_direccion));
                                builder.setIcon(R.drawable.icon);
                                builder.setMessage(addressString)
                                        .setCancelable(false)
                                        .setNegativeButton(getString(R.string.volver), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                                builder.show();
                            }
                        } catch (IOException e) {

                            // A geocoder IOException still shows the dialog, with the default text
                            // set on the next line.
                            e.printStackTrace();
                            addressString = getString(R.string.o);
                            // alerta
                            AlertDialog.Builder builder = new AlertDialog.Builder(EMT_Mapa_Ida.this);
                            builder.setTitle(getString(R.string.tit_direccion));
                            builder.setIcon(R.drawable.icon);
                            builder.setMessage(addressString)
                                    .setCancelable(false)
                                    .setNegativeButton(getString(R.string.volver), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            builder.show();
                        }
                    }
                }
            }
        });

        //Centrar en la línea
        lineaEMT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until puntoenmapa has been set by addPositionOverlays or by the
                // placeholder path in Dialogo.onPostExecute.
                if (puntoenmapa != null) mMap.moveCamera(CameraUpdateFactory.newLatLng(puntoenmapa));
            }
        });

        // Get the location manager
        locationManagers = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Only warns with a toast when the GPS provider is off; the screen keeps working and
        // toasthecho records that the warning was shown.
        boolean enabled = locationManagers
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Check if enabled and if not warn the user
        if (!enabled) {
            // Build an alert user no GPS
            Toast toast = Toast.makeText(EMT_Mapa_Ida.this, getString(R.string.nogps), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            toast.show();
            toasthecho = "si";
        }
        nota = (TextView) findViewById(R.id.notainfo);

        // Start from 0.0 so that addPositionOverlays builds (0,0) points for the user and searched
        // positions until a fix or a search replaces them.
        lat_mi_ubicacion = 0.0;
        lng_mi_ubicacion = 0.0;
        lat_other_address = 0.0;
        lng_other_address = 0.0;

        if (Build.VERSION.SDK_INT >= 23) {
            // From API 23 on, location access must be granted at runtime; the answer arrives in
            // onRequestPermissionsResult, which builds the client when it was not built earlier.
            checkLocationPermission();
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.MapDisplayMapView);
        // Loads the map asynchronously; onMapReady receives it later on the main thread.
        mapFragment.getMapAsync(this);
    }



    @Override
    @SuppressLint("MissingPermission")
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map, turns on zoom controls, zoom gestures and the compass, registers the
        // info-window handler, starts location when permitted, then loads the route and its stops
        // through cogerdb.
        mMap = googleMap;

        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setZoomGesturesEnabled(true);
        mMap.getUiSettings().setCompassEnabled(true);


        // Tapping any marker's info window reads row 1 of the address table, taking column 5 as a
        // stop code and column 4 as its name, and opens TiemposUrbanos for that stop unless the
        // code is "" or "invalido".
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker arg0) {
                dba = new DBAdapterAddress(EMT_Mapa_Ida.this);
                dba.open();
                Cursor cursor_ = dba.getTitle(1);//id
                String parada1 = cursor_.getString(5); //cod parada 1
                String nombre_p1 = cursor_.getString(4); //nombre parada 1
                cursor_.close();
                dba.close();
                if (!parada1.equals("")) {
                    if (!parada1.equals("invalido")) {
                        Intent tiempos = new Intent().setClass(EMT_Mapa_Ida.this, TiemposUrbanos.class);
                        tiempos.putExtra("parada1", parada1);
                        tiempos.putExtra("activity", "emt");
                        tiempos.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(tiempos);
                        //Aviso Emergente
                        Toast toast = Toast.makeText(EMT_Mapa_Ida.this, nombre_p1, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                        toast.show();
                    }
                }
            }
        });

        // Below API 23 permissions are granted at install, so the client is built right away; on
        // newer versions without fine location it is built only after a grant.
        if (Build.VERSION.SDK_INT >= 23) {
            //Pedir permisos en el "runtime":
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                buildGoogleApiClient();
                mMap.setMyLocationEnabled(true);
            }
        } else { buildGoogleApiClient();
            mMap.setMyLocationEnabled(true);}

        // cogerdb runs here, not in onCreate, because the Dialogo task it starts adds markers to
        // mMap, which exists only from this point on.
        cogerdb();
        //Zoom inicial
        mMap.animateCamera(CameraUpdateFactory.zoomTo(14));
    }

    protected synchronized void buildGoogleApiClient() {
        // The client connects asynchronously and reports to onConnected or onConnectionFailed on
        // this activity.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Asks for a fix every 1000 ms at balanced power; each fix goes to onLocationChanged,
        // which removes the request after the first one.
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

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    @Override
    public void onLocationChanged(Location location) {


        mLastLocation = location;
        if(mCurrLocationMarker != null){
            mCurrLocationMarker.remove();
        }
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        latiLng = latLng;

        List<LatLng> list = puntosRuta;
        for(int i=0; i<list.size()-1; i++){
            LatLng p1 = list.get(i);
            LatLng p2 = list.get(i+1);
        }

        //Place current location marker
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);

        LocationManager locManager;
        // Getting LocationManager object from System Service LOCATION_SERVICE
        locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Creating a criteria object to retrieve provider
        Criteria criteria = new Criteria();
        final String bestProvider = locManager.getBestProvider(criteria, true);
         // Without either location permission the method returns before any marker is added,
         // although the old marker has already been removed above.
         if (ActivityCompat.checkSelfPermission(EMT_Mapa_Ida.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(EMT_Mapa_Ida.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // sin permisos de localización no hacemos nada
            return;
        }

        Location myLocation = locManager.getLastKnownLocation(bestProvider);
        List<String> llistaproviders = locManager.getAllProviders();

        if (myLocation != null && llistaproviders != null) {
            if (llistaproviders.size() > 0) {

                double longitude = myLocation.getLongitude();
                double latitude = myLocation.getLatitude();
                Geocoder gcd = new Geocoder(getApplicationContext(), Locale.getDefault());
                List<Address> addresses = null;
                try {
                    addresses = gcd.getFromLocation(latitude, longitude, 1);

                    // Only the street line is used for the title and snippet; the city, country
                    // and sub-locality values read with it go into no marker text.
                    if (addresses != null && addresses.size() > 0) {

                        String city = addresses.get(0).getAdminArea();
                        String country = addresses.get(0).getCountryName();
                        String calle = addresses.get(0).getAddressLine(0);
                        String reg = addresses.get(0).getSubLocality();

                        mi_ubicacion = null;
                        other_address = null;
                        markerOptions.title("" + calle);
                        markerOptions.snippet(calle + "\n" + getString(R.string.tu_ubicacion));
                    }
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
        }
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)); //color azul
        mCurrLocationMarker = mMap.addMarker(markerOptions);
        // These coordinates feed mi_ubicacion in addPositionOverlays, which passes it to the
        // custom info-window adapter.
        lat_mi_ubicacion = latLng.latitude;
        lng_mi_ubicacion = latLng.longitude;

        if (mGoogleApiClient != null) {
            // Removing updates after the first fix keeps a single position marker instead of
            // redrawing it every second.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    public boolean checkLocationPermission() {
        // Both branches send the same fine-location request without showing a rationale first; the
        // return value reports only whether the permission was already granted at the time of the
        // call.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);


            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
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
            // An empty grantResults array means the request was cancelled and takes the denied
            // path. On a grant the client is built only if onMapReady did not already build it,
            // and the my-location layer is switched on.
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {

                        if (mGoogleApiClient == null) {
                            buildGoogleApiClient();
                        }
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

    public void reload() {
        // Restarts this activity with its original intent and extras; passing 0 to both
        // overridePendingTransition calls and adding FLAG_ACTIVITY_NO_ANIMATION suppresses the
        // exit and entry animations.
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();

        overridePendingTransition(0, 0);
        startActivity(intent);
    }



    private void cogerdb() {

        puntosRuta =  new ArrayList<>();
        puntosTramo =  new ArrayList<>();

        DBAdapter_Shapes myDBHelperL = DBAdapter_Shapes.getDBAdapterInstance(this);
        try {
            myDBHelperL.createDataBase();
        } catch (IOException ioe) {
            Log.i("*** select ", ioe.getMessage());
        }
        myDBHelperL.openDataBase();
        String query = "SELECT * FROM shapes_table WHERE shape_id='";
        // Builds the shape id from codigo_linea and the direction, so code "027" gives shape_id
        // '027_A' for "ida" and '027_B' for any other value.
        query = query + (ida_vuelta.equals("ida") ? (codigo_linea + "_A" ) : (codigo_linea + "_B")) + "'";

        Cursor cursorS = myDBHelperL.selectRecordsFromDB(query, null);
        if (cursorS.moveToFirst())
            do {

                identidad = cursorS.getLong(0);
                lat_def = cursorS.getFloat(2);
                lon_def = cursorS.getFloat(3);
                puntosRuta.addAll(puntosTramo);

            } while (cursorS.moveToNext());
        // The sixth column of the last row is taken as the route's total length in metres; with no
        // rows at all, int_total_metros keeps its previous value.
        if (cursorS.moveToLast()) {
            int_total_metros = cursorS.getLong(5);
        }
        cursorS.close();
        myDBHelperL.close();


        //int_total_metros covertido a km si mas de 1000:
        String int_total_metros_salida = "";
        // Converts to kilometres with one decimal from 1000 m up: 12340 gives "12.3 km.", exactly
        // 1000 gives "1.0 km." and 850 stays "850 m."; the decimal separator follows the default
        // locale.
        if (int_total_metros >= 1000) {
            DecimalFormat precision = new DecimalFormat("0.0");
            float x= ((float) int_total_metros/1000);
            int_total_metros_salida = precision.format(x) + " km.";
        } else {
            int_total_metros_salida = String.valueOf(int_total_metros) + " m.";
        }

        if (ida_vuelta.equals("ida")) {
            nombre_linea.setText(linea_info + ", " + int_total_metros_salida + " (" + getString(R.string.ida) + ")");
        } else {
            nombre_linea.setText(linea_info + ", " + int_total_metros_salida + " (" + getString(R.string.vuelta) + ")");
        }

        Dialogo  nDialog = new Dialogo ();
        // Started last, so that codigo_linea, ida_vuelta and the header are ready before the stop
        // download begins.
        nDialog.execute();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the loading dialog when the activity stops, so it does not outlive the visible
        // screen.
        if (pDialog != null) pDialog.dismiss();
    }


    private void addPositionOverlays() {
        // Adds one stop marker from the current lat_def, lon_def, codigo_parada and
        // nombre_de_parada fields, so callers must set those first. It also moves puntoenmapa to
        // this stop and replaces the info-window adapter on each call.
        Log.i("METROXIX", "addpositionOverlays");
        LatLng point1 = new LatLng(lat_def, lon_def);
        puntoenmapa = new LatLng(lat_def, lon_def);
        //snippet
        descrip = getString(R.string.emt_d) + " " + codigo_parada + " (" + nombre_de_parada + ") " + getString(R.string.emt_e) + " " + linea_info;

        BitmapDescriptor b = BitmapDescriptorFactory.fromResource(R.drawable.bustop_mid);
        if (blank.equals("blank")) {
            b = BitmapDescriptorFactory.fromResource(R.drawable.blank);
        } else {
            b = BitmapDescriptorFactory.fromResource(R.drawable.bustop_lower);
        }

        // Rebuilt on every call from the last stored fix and the last geocoded address, both (0,0)
        // until one is known.
        mi_ubicacion = new LatLng(lat_mi_ubicacion, lng_mi_ubicacion);
        other_address = new LatLng(lat_other_address, lng_other_address);

        mMap.setInfoWindowAdapter(new CustomInfoWindowAdapterEmt(EMT_Mapa_Ida.this, mi_ubicacion));

        mMap.addMarker(new MarkerOptions()
                .position(point1)
                .icon(b)
                .title(codigo_parada)
                .snippet(descrip));

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The help item gets the id Menu.FIRST and the clear-addresses item Menu.FIRST + 1;
        // onOptionsItemSelected dispatches on these ids.
        menu.add(0, AYUDA, 0, getString(R.string.menu_ayuda));
        menu.add(0, ADDRESSES, 0, getString(R.string.menu_addresses));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case ADDRESSES:
                // Closes the helper before deleting its database file "usingsqlite.db" and reopens
                // it afterwards. The toast appears before the delete runs, and the menu call
                // returns the result of the delete.
                sqlliteCountryAssistant.closeDB();
                try {
                    final File dboldfile = new File(getDatabasePath("usingsqlite.db").toString());
                    Toast toast = Toast.makeText(EMT_Mapa_Ida.this, getString(R.string.borrado_emt), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    boolean success = dboldfile.delete();
                    sqlliteCountryAssistant.openDB();
                    return success;
                } catch (Exception e) {
                }
                // si falla el borrado se muestra la ayuda

            case AYUDA:
                // show the alert
                AlertDialog.Builder builder = new AlertDialog.Builder(EMT_Mapa_Ida.this);
                // Shows a help dialog that only closes through its back button; any other menu id
                // falls through to return false.
                builder.setTitle(getString(R.string.ayuda_title_emt));
                builder.setIcon(R.drawable.emt);
                builder.setMessage(getString(R.string.ayuda_emt_linea))
                        .setCancelable(false)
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


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the address-history database and the loading dialog together with the activity.
        sqlliteCountryAssistant.closeDB();

        if (pDialog != null) {
            pDialog.dismiss();
        }
    }


    ////-----------------AsyncTask------------------------///////////////////
    class Dialogo extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(EMT_Mapa_Ida.this);
            pDialog.setMessage(getString(R.string.loading));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
            num_de_la_parada = "";
        }

        @Override
        protected String doInBackground(String... Params) {
            try {
                String url = "https://es.wikipedia.org/wiki/Línea_" + num_linea + "_(EMT_Madrid)";
                // Timeout of 70000 ms, that is 70 seconds, for both the connection and the read.
                int timeout = 70000;

                Document doc = Jsoup.connect(url).timeout(timeout).get();
                if (ida_vuelta.equals("ida")) {
                    // first() returns null when the page has no such table, so the next line
                    // throws a NullPointerException that the last catch handles.
                    Element h = doc.select("table[class=wikitable center]").first();
                    Elements rows = h.getElementsByTag("td");
                    for (Element row : rows) {
                        Elements linksYspan = row.getElementsByTag("span");
                        for (Element element : linksYspan) {

                            // solo se mira el primer atributo del primer span
                            Attributes atr = linksYspan.get(0).attributes();
                            List<Attribute> listatrib = atr.asList();
                            if (listatrib.isEmpty()) continue;
                            Attribute at = listatrib.get(0);

                            if (at.getKey().equals("style")) {
                                String values = at.getValue();
                                values = values.trim();
                                // The style is split on ";" so each declaration is tested on its
                                // own.
                                String[] line = values.split(";");
                                for (String li : line) {
                                    if (li.contains("background:#000080")) {
                                        String numParada = element.text();
                                        // The text must consist of letters only to match, so "Sol"
                                        // is skipped while "1234" and "12A" are kept as stop
                                        // codes.
                                        if(!Pattern.matches("[a-zA-Z]+", numParada)) {
                                            codigoparadas.add(numParada);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // The return direction uses the second matching table; a page with fewer than
                    // two throws IndexOutOfBoundsException, handled in the last catch.
                    Element h = doc.select("table[class=wikitable center]").get(1);
                    Elements rows = h.getElementsByTag("td");
                    for (Element row : rows) {
                        Elements linksYspan = row.getElementsByTag("span");
                        for (Element element : linksYspan) {

                            // solo se mira el primer atributo del primer span
                            Attributes atr = linksYspan.get(0).attributes();
                            List<Attribute> listatrib = atr.asList();
                            if (listatrib.isEmpty()) continue;
                            Attribute at = listatrib.get(0);

                            if (at.getKey().equals("style")) {
                                String values = at.getValue();
                                values = values.trim();
                                String[] line = values.split(";");
                                for (String li : line) {
                                    if (li.contains("background:#000080")) {
                                        String numParada = element.text();
                                        if(!Pattern.matches("[a-zA-Z]+", numParada)) {
                                            codigoparadas.add(numParada);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (MalformedURLException e) {
                num_de_la_parada = "--";
                e.printStackTrace();
            } catch (
                    IOException e) {
                num_de_la_parada = "--";
                e.printStackTrace();
            } catch (NullPointerException | IndexOutOfBoundsException e)  // si la web no tiene la tabla esperada
            {
                num_de_la_parada = "--";
                Log.e("Metro", "prob: ", e);
            }

            // Results travel through fields rather than through the return value, which is always
            // null.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();

            // puntosRuta gets its entries only from puntosTramo, which cogerdb leaves empty, so in
            // the code shown this branch runs whenever the download or parsing failed; it queues a
            // "dummy" code and points the camera target at (0,0).
            if (num_de_la_parada.equals("--") && puntosRuta.isEmpty()) {
                Toast toast =
                        Toast.makeText(EMT_Mapa_Ida.this, getString(R.string.no_hay_paradas),
                                Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                num_de_la_parada = "dummy";
                codigoparadas.add(num_de_la_parada);
                blank = "blank";
                puntoenmapa = new LatLng(0, 0);
            }


            DBAdapter_Paradas myDBHelper = DBAdapter_Paradas.getDBAdapterInstance(EMT_Mapa_Ida.this);
            try {
                myDBHelper.createDataBase();
            } catch (IOException ioe) {
                Log.i("*** select ", ioe.getMessage());
            }
            myDBHelper.openDataBase();
            Cursor cursor = myDBHelper.getAllTitles();

            for (int i = 0; i < codigoparadas.size(); i++) {
                String cod_buscado = codigoparadas.get(i);

                // With a "dummy" code, or with at most one code in the list, a blank placeholder
                // marker goes at a fixed point. The row scan below still runs for the same code,
                // so a single real code such as "1234" also gets its own visible marker when the
                // table holds it, and the camera then ends on that stop.
                if (cod_buscado.equals("dummy") || (codigoparadas.size() <= 1)) {
                    codigo_parada = "dummy";
                    nombre_de_parada = "dummy";
                    lat_def = 40.46689f;
                    lon_def = -3.81318f;
                    blank = "blank";
                    Toast toast =
                            Toast.makeText(EMT_Mapa_Ida.this, getString(R.string.linea_sin_no_hay_paradas),
                                    Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    addPositionOverlays();
                }
                // Full scan of the stops table for each code; columns 1 to 4 hold the code, name,
                // latitude and longitude, and each match adds a marker with the visible icon.
                if (cursor.moveToFirst())
                    do {
                        String numeroParada = cursor.getString(1);
                        if (cod_buscado.equals(numeroParada)) {
                            Log.i("YES Metro-Paradas", cursor.getString(3) + " " + cursor.getString(4));


                            codigo_parada = cursor.getString(1);
                            nombre_de_parada = cursor.getString(2);
                            lat_def = cursor.getFloat(3);
                            lon_def = cursor.getFloat(4);
                            blank = "";

                            addPositionOverlays();
                        }

                    } while (cursor.moveToNext());
            }
            cursor.close();
            myDBHelper.close();
            // Moves the camera to the last marker added, or to (0,0) after the placeholder path.
            if (puntoenmapa != null) mMap.moveCamera(CameraUpdateFactory.newLatLng(puntoenmapa));
        }
    }

    ////-----------------AsyncTask------------------------///////////////////
    class Maps_ extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            la_direccion = "";
        }

        @Override
        protected String doInBackground(String... args) {
            // Locale.ENGLISH keeps a decimal point in the coordinates, so 1.5 and -2.25 are sent
            // as "1.500000,-2.250000"; the language parameter is the default locale's country
            // code.
            String enlace = String.format(Locale.ENGLISH,
                    "https://maps.googleapis.com/maps/api/geocode/json?latlng=%1$f,%2$f&sensor=false&language=" + Locale.getDefault().getCountry(), lat_async, lng_async);
            HttpGet httpGet = new HttpGet(enlace);
            HttpClient client = new DefaultHttpClient();
            HttpResponse response;

            try {
                client.getParams()
                        .setParameter(CoreProtocolPNames.USER_AGENT,
                                "Mozilla/5.0 (Java) Gecko/20081007 java-geocoder");
                response = client.execute(httpGet);
                HttpEntity entity = response.getEntity();
                String html = EntityUtils.toString(entity, "UTF-8");
                JSONObject jsonObject = new JSONObject(html);
                String status = jsonObject.getString("status");
                // Any status other than OK, compared without regard to case, leaves la_direccion
                // empty.
                if ("OK".equalsIgnoreCase(status)) {
                    JSONArray results = jsonObject.getJSONArray("results");

                    int max_index = 1;
                    if (results.length() > 0) {
                        for (int i = 0; i < results.length(); i++) {
                            if (i >= max_index) break;
                            JSONObject result = results.getJSONObject(i);
                            String direccion = ((JSONArray) jsonObject.get("results")).getJSONObject(0).getString("formatted_address");
                            la_direccion = direccion;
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
        protected void onPostExecute(String result) {

            if (la_direccion.equals("")) {
                la_direccion = getString(R.string.o);
            }
            // show the alert
            AlertDialog.Builder builder = new AlertDialog.Builder(EMT_Mapa_Ida.this);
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
     * Forward geocodes the typed text for devices without a Geocoder backend, then marks and
     * stores the result exactly as the device-geocoder branch of the search button does.
     */
    class GetLatLngAsyncTask extends AsyncTask<String, String, String> {

        String lat;
        JSONObject jObject;
        double lati_async;
        double long_async;
        JSONObject places = null;

        /**
         * Zero is the failure sentinel checked in onPostExecute, so both values start at 0.
         */
        protected void onPreExecute() {
            lati_async = 0;
            long_async = 0;
        }

        protected String doInBackground(String... args) {
            try {
                //Here we will call ParseLatitudeLng class passing address to it.
                places = ParseLatitudeLng.getLocationInfo(locationName_async);
                // Reads geometry.location of the first result; any exception, such as an empty
                // results array or a null response, is logged and leaves both values at 0.
                long_async = ((JSONArray)places.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
                lati_async = ((JSONArray)places.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
            return lat;
        }

        protected void onPostExecute(String result) {
            // A result with either coordinate exactly 0 is treated as a failure and ends with the
            // "not found" toast instead of a marker.
            if (lati_async != 0 && long_async != 0) {

                LatLng markerAddress = new LatLng(lati_async, long_async);

                //Adding the marker to the map
                MarkerOptions markerOptionsAdd = new MarkerOptions();
                lat_other_address = lati_async;
                lng_other_address = long_async;
                mi_ubicacion = null;
                other_address = null;
                markerOptionsAdd.position(markerAddress);
                markerOptionsAdd.title(locationName_async);
                markerOptionsAdd.snippet(locationName_async + "\n" + getString(R.string.tu_direccion_seleccionadad));
                markerOptionsAdd.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                AddressMarker = mMap.addMarker(markerOptionsAdd);


                //Center the map to the point
                mMap.moveCamera(CameraUpdateFactory.newLatLng(markerAddress));
                db.open();
                // Writes the geocoded search to row 1, which the info-window handler reads later.
                db.updateTitle(1, locationName_async, lati_async, long_async, "Acacias", enlacedb);
                db.close();

            } else {
                //No se ha podido localizar
                Toast toast = Toast.makeText(EMT_Mapa_Ida.this, getString(R.string.geocoder), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);

                toast.show();

            }
        }
    }
}
