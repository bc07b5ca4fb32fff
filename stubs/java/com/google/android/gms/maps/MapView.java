// Stand-in for play-services-maps' MapView: the real one needs the Google Play services app, which
// Robolectric does not have, so getMapAsync never calls back. This one draws nothing; it hands its
// GoogleMap, which keeps what the app puts on it, to every getMapAsync callback.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * onMapReady is posted to the main looper, so it runs after the caller returns, as with the
     * real map; the same map is handed to every callback.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        handler.post(() -> callback.onMapReady(map));
    }

    // Nothing is rendered, so the lifecycle calls have nothing to start or stop, except that no
    // callback runs after onDestroy.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }

    public void onLowMemory() {
    }
}
