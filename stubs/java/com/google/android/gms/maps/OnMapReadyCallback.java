// Stand-in for Google Play services' maps OnMapReadyCallback: hears when a map is ready to use.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
