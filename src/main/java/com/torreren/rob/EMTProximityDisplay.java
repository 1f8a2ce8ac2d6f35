/*
 * Shows the EMT stops near the device on a map, once. onCreate seeds the address table and asks
 * for the map; onMapReady sets the info window click handler and, given location permission,
 * connects a Google API client, which then requests location updates. The first fix stops the
 * updates, marks the device, scans every stop in the paradas database, marks those within RADIO
 * metres, shows their count and centres the camera. Tapping an info window reads the link kept in
 * row 1 of the address table and opens that stop's arrival times.
 */
package com.torreren.rob;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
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
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;

/**
 * The EMT stops around the device on a map: after one location fix, every stop of DBAdapter_Paradas
 * within RADIO metres gets a marker; its info window tells the distance and opens the stop's arrivals.
 */
public class EMTProximityDisplay extends FragmentActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Distance limit in metres, compared with Location.distanceTo: a stop 850 m away gets a
     * marker, one exactly 1000 m away does not.
     */
    static final float RADIO = 1000;
    /**
     * Request code passed to requestPermissions; the result handler only looks at the first grant
     * result.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    private GoogleMap mMap;
    GoogleApiClient mGoogleApiClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emt_map_display);
        ((TextView) findViewById(R.id.infoaddress)).setText(getString(R.string.loading_map));

        // fila 1: la parada cuyo info window se ve (CustomInfoWindowAdapterEmt)
        DBAdapterAddress db = new DBAdapterAddress(this);
        // Inserted before the map loads so that getTitle(1) in the click handler finds a row; on a
        // new database file this insert gets _id 1.
        db.open();
        db.insertTitle("sin", 1.1, 1.1, "Acacias", "http://");
        db.close();

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.MapDisplayMapView)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                DBAdapterAddress dba = new DBAdapterAddress(EMTProximityDisplay.this);
                dba.open();
                // Column 5 is the link column; the check below skips an empty value and the
                // "invalido" value.
                String parada = dba.getTitle(1).getString(5);
                dba.close();
                if (!parada.equals("") && !parada.equals("invalido")) {
                    Intent tiempos = new Intent(EMTProximityDisplay.this, TiemposUrbanos.class);
                    tiempos.putExtra("parada1", parada);
                    tiempos.putExtra("activity", "emt");
                    startActivity(tiempos);
                }
            }
        });
        // Without permission the client is built only once onRequestPermissionsResult reports a
        // grant; a refusal leaves the map with no markers.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            buildGoogleApiClient();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            buildGoogleApiClient();
        } else {
            Toast.makeText(this, getString(R.string.permisos_gps), Toast.LENGTH_LONG).show();
        }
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
    public void onConnected(Bundle bundle) {
        // Asks for a fix every second with balanced accuracy; only the first one is used, since
        // onLocationChanged removes the request straight away.
        LocationRequest request = new LocationRequest();
        request.setInterval(1000);
        request.setFastestInterval(1000);
        request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, request, this);
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // Removing the updates first keeps a later fix from adding a second set of markers.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        LatLng yo = new LatLng(location.getLatitude(), location.getLongitude());
        // The info window adapter is handed the device position.
        mMap.setInfoWindowAdapter(new CustomInfoWindowAdapterEmt(this, yo));
        mMap.addMarker(new MarkerOptions().position(yo).title(getString(R.string.tu_ubicacion))
                .snippet(getString(R.string.tu_ubicacion))
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));

        DBAdapter_Paradas paradas = DBAdapter_Paradas.getDBAdapterInstance(this);
        try {
            // Creates an empty database if none has been downloaded yet; the loop then finds no
            // rows and the count shown is 0.
            paradas.createDataBase();
        } catch (IOException ioe) {
            Log.i("*** select ", ioe.getMessage());
        }
        paradas.openDataBase();
        Cursor c = paradas.getAllTitles();
        int cerca = 0;
        while (c.moveToNext()) {
            Location parada = new Location("");
            // Columns 3 and 4 are lat and lon; column 1, the stop code, becomes the title, column
            // 2, the name, goes in brackets, and column 5, the lines, follows.
            parada.setLatitude(c.getDouble(3));
            parada.setLongitude(c.getDouble(4));
            if (location.distanceTo(parada) < RADIO) {
                cerca++;
                mMap.addMarker(new MarkerOptions().position(new LatLng(c.getDouble(3), c.getDouble(4)))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.bustop_mid))
                        .title(c.getString(1))
                        .snippet(getString(R.string.emt_d) + " " + c.getString(1) + " (" + c.getString(2) + ") "
                                + getString(R.string.emt_e) + " " + c.getString(5)));
            }
        }
        c.close();
        paradas.close();
        ((TextView) findViewById(R.id.infoaddress)).setText(getString(R.string.paradas_cerca, cerca));
        // Moves to the device first, then animates the zoom to level 15 around it.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(yo));
        mMap.animateCamera(CameraUpdateFactory.zoomTo(15));
    }
}
