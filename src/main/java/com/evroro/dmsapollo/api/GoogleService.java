/*
 * Tracks the device position through the fused location provider, keeps the latest fix in fields
 * and in GlobaDataHolder, and batches fixes into the RealTimeGPS table. It needs the
 * three-argument constructor, because the no-argument one leaves the context and LocationManager
 * null. startLocationUpdates registers a callback that picks the best fix from each delivery and
 * buffers it. When ten fixes are buffered, saveToDatabase writes them in one transaction, clears
 * the buffer and asks MainActivity to sync. A mocked fix makes MainActivity log out, at most once
 * per instance.
 */
package com.evroro.dmsapollo.api;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evroro.dmsapollo.GlobaDataHolder;
import com.evroro.dmsapollo.MainActivity;
import com.evroro.dmsapollo.utils.Utils;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

import java.lang.reflect.Method;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class GoogleService extends Service {
    /**
     * Cast to MainActivity for the logout and sync calls, so those paths need a MainActivity here
     * or the cast throws ClassCastException.
     */
    public Context maContext;
    protected LocationManager mLocationManager;
    boolean isGPSEnabled = false;
    public boolean isLocationAvailable = false;
    private boolean isShowDialogMock = false;
    /**
     * Best fixes waiting to be inserted. The location callback fills it, and saveToDatabase
     * empties it whether the inserts succeed or not.
     */
    private final List<Location> listSaveLocation = new ArrayList<>();
    /**
     * 0.1 is the value before any fix, and the getters return it until the first callback arrives.
     */
    double mLatitude = 0.1;
    double mLongitude = 0.1;

    private SQLiteDatabase database;
    private String userCode;
    double accuracy = 0.1;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;

    public GoogleService() {
    }

    public GoogleService(Context _maContext, SQLiteDatabase _database, String _userCode) {
        maContext = _maContext;
        database = _database;
        userCode = _userCode;
        mLocationManager = (LocationManager) maContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Only reads whether the GPS provider is enabled and starts no updates. When GPS is off it
     * shows the settings dialog and returns false.
     */
    public boolean getLocation() {
        isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!isGPSEnabled) {
            askUserToOpenGPS();
        }
        return isGPSEnabled;
    }

    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(maContext);

        // Asks for high-accuracy fixes every 3000 ms, accepts them as often as every 1000 ms, and
        // lets delivery be batched for up to 5000 ms. One callback may therefore carry several
        // locations.
        LocationRequest locationRequest = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 3000)
                .setWaitForAccurateLocation(true)
                .setMinUpdateIntervalMillis(1000)
                .setMaxUpdateDelayMillis(5000)
                .build();

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                // Reduces the batch to one fix by comparing each location with the current best
                // through isBetterLocation. For example, fixes with 12 m and then 8 m accuracy a
                // few seconds apart keep the 8 m one.
                Location bestLocation = null;
                for (Location location : locationResult.getLocations()) {
                    if (bestLocation == null || isBetterLocation(location, bestLocation)) {
                        bestLocation = location;
                    }
                }
                if (bestLocation != null) {
                    isLocationAvailable = true;
                    listSaveLocation.add(bestLocation);
                    // Reaching ten buffered fixes flushes them. saveToDatabase always clears the
                    // list, so the next flush comes after ten more fixes.
                    if (listSaveLocation.size() >= 10) {
                        saveToDatabase();
                    }
                    mLatitude = bestLocation.getLatitude();
                    mLongitude = bestLocation.getLongitude();
                    accuracy = bestLocation.getAccuracy();

                    GlobaDataHolder.lat = mLatitude;
                    GlobaDataHolder.lng = mLongitude;
                    GlobaDataHolder.accuracy = accuracy;

                    // isShowDialogMock is never reset, so the logout fires only for the first
                    // mocked fix this instance sees.
                    boolean isMock = checkMock(bestLocation);
                    Timber.d(String.format("Lat %f --- Lng %f --- Accuracy %f --- isMock %s", mLatitude, mLongitude, accuracy, isMock ? "true" : "false"));
                    if (isMock && !isShowDialogMock) {
                        isShowDialogMock = true;
                        ((MainActivity) maContext).logoutFakeGPS();
                    }
                }
            }
        };

        try {
            // Callbacks run on the main looper, so buffer updates and saveToDatabase's database
            // work happen on the main thread. Without location permission a SecurityException is
            // printed, no updates arrive, and the fields keep their initial values.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, maContext.getMainLooper());
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }


    /**
     * A fix more than 60 s newer always wins and one more than 60 s older always loses. Otherwise
     * the smaller accuracy radius wins, or else the newer fix wins if it is not less accurate. The
     * accuracy difference is truncated to int, so 10.4 m against 10.9 m gives (int)(-0.5) = 0.
     * Neither counts as more accurate, and the result falls to isNewer.
     */
    private boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) return true;

        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > 1000 * 60;
        boolean isSignificantlyOlder = timeDelta < -1000 * 60;
        boolean isNewer = timeDelta > 0;

        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        if (isMoreAccurate) {
            return true;
        } else return isNewer && !isLessAccurate;
    }

    /**
     * Does nothing before startLocationUpdates has run. It leaves buffered fixes unsaved.
     */
    public void stopLocationUpdates() {
        if (fusedLocationClient != null && locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    public double getLatitude() {
        return mLatitude;
    }

    /**
     * Uses reflection to call isFromMockProvider up to API 30 and isMock after it.
     * getDeclaredMethod searches only the runtime class itself. A failed lookup or invoke, or a
     * null result, counts as not mocked.
     */
    boolean checkMock(@NonNull Location v) {
        String methodName = android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.R ? "isFromMockProvider" : "isMock";
        Boolean isMock = false;
        try {
            Method m = v.getClass().getDeclaredMethod(methodName);
            Object invoke = m.invoke(v);
            isMock = (Boolean) invoke;
            if (isMock == null) isMock = false;
        } catch (Exception ex) {
            isMock = false;
        }
        return Boolean.TRUE.equals(isMock);
    }


    public double getLongitude() {
        return mLongitude;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void askUserToOpenGPS() {
        new AlertDialog.Builder(maContext)
                .setTitle("Location not available, Open GPS?")
                .setMessage("Activate GPS to use use location services?")
                .setPositiveButton("Open Settings", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    maContext.startActivity(intent);
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.cancel()).show();
    }

    /**
     * Writes each buffered fix as one RealTimeGPS row inside a non-exclusive transaction, with
     * every value stored as a string and IsSync set to "false". Battery percentage and network
     * status are read at save time, not at the time of each fix.
     */
    void saveToDatabase() {
        try {
            database.beginTransactionNonExclusive();
            for (var item : listSaveLocation) {

                String address = Utils.getAddressString(maContext, item.getLatitude(), item.getLongitude());
                ContentValues cv = new ContentValues();
                cv.put("UserCode", userCode);
                cv.put("BatteryPercent", String.valueOf(Utils.getBatteryPercentage(maContext)));
                cv.put("NetworkStatus", Utils.checkNetworkStatus(maContext));
                cv.put("Lat", String.valueOf(item.getLatitude()));
                cv.put("Lng", String.valueOf(item.getLongitude()));
                cv.put("Accuracy", String.valueOf(item.getAccuracy()));
                cv.put("Address", address);
                cv.put("IsSync", "false");
                cv.put("IsMock", checkMock(item) ? "True" : "False");
                cv.put("TimeTracking", dayFromUnixEpoch(item.getTime()));
                database.insert("RealTimeGPS", null, cv);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(maContext, e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            // Runs on success and failure alike: it ends the transaction, discards the buffer even
            // after a rollback, and triggers MainActivity's sync.
            database.endTransaction();
            listSaveLocation.clear();
            ((MainActivity) maContext).syncRealtimeGPS();
        }
    }

    /**
     * Truncates epoch milliseconds to whole seconds, so 1000 ms and 1999 ms format as the same
     * second. It then renders local time in the Asia/Ho_Chi_Minh zone.
     */
    private String dayFromUnixEpoch(long epoch) {
        Instant instant = Instant.ofEpochSecond(epoch / 1000);
        ZoneId zoneId = ZoneId.of("Asia/Ho_Chi_Minh");
        ZonedDateTime zonedDateTime = instant.atZone(zoneId);
        return zonedDateTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
