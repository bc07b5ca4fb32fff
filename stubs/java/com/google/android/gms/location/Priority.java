// Stand-in for play-services-location's Priority (see LocationServices for why the library is
// replaced).
package com.google.android.gms.location;

public final class Priority {
    /**
     * Only this priority is defined here, unlike the library's class.
     */
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private Priority() {
    }
}
