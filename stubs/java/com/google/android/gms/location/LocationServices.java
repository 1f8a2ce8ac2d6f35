// Stand-in for Google Play services' location LocationServices: the API token for GoogleApiClient.Builder and
// the FusedLocationApi, which hands on to the framework's LocationManager.
package com.google.android.gms.location;

public final class LocationServices {

    /** Token passed to GoogleApiClient.Builder.addApi. */
    public static final Object API = new Object();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
