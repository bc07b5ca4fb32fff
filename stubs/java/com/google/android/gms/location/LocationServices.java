// Stand-in for play-services-location's LocationServices: the real one needs the Google Play
// services app, which Robolectric does not have (every request fails with ApiException 17). See
// FusedLocationProviderClient.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
