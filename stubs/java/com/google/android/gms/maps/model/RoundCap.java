// Stand-in for Google Play services' maps RoundCap: a rounded Polyline end.
package com.google.android.gms.maps.model;

public final class RoundCap extends Cap {

    public RoundCap() {
    }
}
