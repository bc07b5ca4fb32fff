// Stand-in for play-services-maps' MarkerOptions (see maps/MapView for why the library is replaced).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;
    String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    // Visibility and icon only change what a renderer draws.
    public MarkerOptions visible(boolean visible) {
        // Ignored here; the library keeps it for isVisible().
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
