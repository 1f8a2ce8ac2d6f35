// Stand-in for Google Play services' maps CameraUpdate: a change to the camera, made by CameraUpdateFactory and
// applied by GoogleMap.moveCamera / animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    /** A whole new position, or null. */
    final CameraPosition position;
    /** A new target keeping the rest, or null. */
    final LatLng target;
    /** A new zoom keeping the rest, or NaN. */
    final float zoom;

    CameraUpdate(CameraPosition position, LatLng target, float zoom) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition current) {
        if (position != null) {
            return position;
        }
        return new CameraPosition.Builder()
                .target(target != null ? target : current.target)
                .zoom(Float.isNaN(zoom) ? current.zoom : zoom)
                .tilt(current.tilt)
                .bearing(current.bearing)
                .build();
    }
}
