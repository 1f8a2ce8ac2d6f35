// Stand-in for Google Play services' maps BitmapDescriptor: names a marker image (a drawable resource or a
// default pin of a given hue). Nothing is drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    /** The drawable resource id, or 0 for a default pin. */
    final int resourceId;
    /** The hue of a default pin, in degrees. */
    final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }
}
