// Stand-in for Google Play services' maps Cap: the shape at an end of a Polyline (see RoundCap, SquareCap).
package com.google.android.gms.maps.model;

public class Cap {

    Cap() {
    }
}
