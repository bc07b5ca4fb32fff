// Stand-in for play-services-location's LocationCallback (see LocationServices for why the library
// is replaced).
package com.google.android.gms.location;

/**
 * There is no onLocationAvailability here, unlike the library's callback.
 */
public abstract class LocationCallback {
    public void onLocationResult(LocationResult locationResult) {
    }
}
