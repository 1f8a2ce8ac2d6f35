// Stand-in for Google Play services' location LocationRequest: how often updates are wanted (the fastest
// interval and the precision asked for are not kept: the LocationManager is given the interval alone).
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    /** Milliseconds between updates; FusedLocationProviderApi passes it on as the minimum time. */
    long interval;

    public LocationRequest() {
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
