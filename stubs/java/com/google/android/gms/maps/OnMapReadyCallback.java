// Stand-in for play-services-maps' OnMapReadyCallback (see MapView for why the library is replaced).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
