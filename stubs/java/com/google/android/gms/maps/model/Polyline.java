// Stand-in for Google Play services' maps Polyline: a line on a map. Nothing is drawn, so the caps and joint
// type set on it are not kept.
package com.google.android.gms.maps.model;

public final class Polyline {

    /** Made by GoogleMap.addPolyline. */
    public Polyline() {
    }

    public void setStartCap(Cap startCap) {
    }

    public void setEndCap(Cap endCap) {
    }

    public void setJointType(int jointType) {
    }
}
