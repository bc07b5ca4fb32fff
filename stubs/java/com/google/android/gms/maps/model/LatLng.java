// Stand-in for play-services-maps' LatLng (see maps/MapView for why the library is replaced).
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Stored as given, unlike the library, which clamps latitude to ±90 and wraps longitude.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
