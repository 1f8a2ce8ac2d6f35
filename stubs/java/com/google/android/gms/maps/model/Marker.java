// Stand-in for Google Play services' maps Marker: a marker on a map, keeping the position, title and snippet it
// was added with. remove() takes it off the map's list of markers.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {

    private final LatLng position;
    private final String title;
    private final String snippet;
    private final Collection<Marker> onMap;

    /** Made by GoogleMap.addMarker; onMap is the map's list of markers, which holds this one. */
    public Marker(MarkerOptions options, Collection<Marker> onMap) {
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.onMap = onMap;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void remove() {
        onMap.remove(this);
    }
}
