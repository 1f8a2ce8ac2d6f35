// Stand-in for Google Play services' location FusedLocationProviderApi (LocationServices.FusedLocationApi):
// hands location updates on to the framework's LocationManager (GPS and network providers, on the main
// looper), so a run sets the device's location the Android way.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FusedLocationProviderApi {

    private static final String[] PROVIDERS = {
        LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER
    };

    /** The framework listener standing for each gms listener while it is registered. */
    private final Map<LocationListener, android.location.LocationListener> registered =
            new HashMap<LocationListener, android.location.LocationListener>();

    FusedLocationProviderApi() {
    }

    /**
     * Registers the listener with the LocationManager for each provider it has (GPS, network), at the
     * request's interval. As on Android, the caller must hold a location permission.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            final LocationListener listener) {
        LocationManager manager = locationManager(client);
        android.location.LocationListener forward;
        synchronized (registered) {
            forward = registered.get(listener);
            if (forward == null) {
                forward = new android.location.LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        listener.onLocationChanged(location);
                    }
                };
                registered.put(listener, forward);
            }
        }
        List<String> providers = manager.getAllProviders();
        for (String provider : PROVIDERS) {
            if (providers.contains(provider)) {
                manager.requestLocationUpdates(provider, request.interval, 0f, forward,
                        Looper.getMainLooper());
            }
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward;
        synchronized (registered) {
            forward = registered.remove(listener);
        }
        if (forward != null) {
            locationManager(client).removeUpdates(forward);
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
