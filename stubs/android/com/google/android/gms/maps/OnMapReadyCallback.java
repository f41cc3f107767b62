// Stand-in for Google Play services' OnMapReadyCallback (map renderer): told when the map can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
