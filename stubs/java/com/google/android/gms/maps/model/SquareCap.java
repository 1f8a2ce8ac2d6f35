// Stand-in for Google Play services' maps SquareCap: a squared-off Polyline end.
package com.google.android.gms.maps.model;

public final class SquareCap extends Cap {

    public SquareCap() {
    }
}
