// Stand-in for Google Play services' maps BitmapDescriptor: a marker image. Nothing is drawn, so it names none.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
