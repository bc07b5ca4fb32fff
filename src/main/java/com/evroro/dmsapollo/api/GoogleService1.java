/*
 * Reads the device location through the platform LocationManager. getLocation registers this
 * object as a listener and also fetches an immediate fix, the current fix on API 30 and later or
 * the last known fix before it. It copies the fix into fields and GlobaDataHolder.
 * onLocationChanged then keeps those values updated no more often than every 30 s or 20 m. The
 * getters prefer the stored Location over the cached doubles, and closeGPS unregisters the
 * listener. A mocked initial fix makes MainActivity log out once per instance, so the context must
 * be a MainActivity for that cast.
 */
package com.evroro.dmsapollo.api;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import androidx.annotation.Nullable;

import com.evroro.dmsapollo.GlobaDataHolder;
import com.evroro.dmsapollo.MainActivity;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;

import java.lang.reflect.Method;

import timber.log.Timber;

public class GoogleService1 extends Service implements LocationListener {
    public Context maContext;
    protected LocationManager mLocationManager;
    /**
     * Null until getCurrentLocation, getLastKnownLocation or onLocationChanged supplies a fix.
     */
    Location mLocation;// Location
    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    public boolean isLocationAvailable = false;
    private boolean isShowDialogMock = false;
    double mLatitude = 0.1;
    double mLongitude = 0.1;
    double accuracy = 0.1;
    /**
     * Both limits are passed to requestLocationUpdates in getLocation.
     */
    private static final long DISTANCE = 20; // 20 meters
    private static final long TIME = 1000 * 30; // 30 sec
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;

    public GoogleService1() {
    }

    public GoogleService1(Context _maContext) {
        maContext = _maContext;
        mLocationManager = (LocationManager) maContext.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public boolean getLocation() {
        try {
            isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // Network is chosen when enabled, otherwise GPS. If neither is on, the default stays
            // network. For example, with GPS and network both on, updates come from the network
            // provider.
            String locationProvider = LocationManager.NETWORK_PROVIDER;
            if (isNetworkEnabled) {
                locationProvider = LocationManager.NETWORK_PROVIDER;
            } else if (isGPSEnabled) {
                locationProvider = LocationManager.GPS_PROVIDER;
            }
            // Nothing is registered unless GPS is enabled, even when network is the chosen
            // provider.
            if (isGPSEnabled) {
                mLocationManager.requestLocationUpdates(
                        locationProvider,
                        TIME,
                        DISTANCE, this);

                if (mLocationManager != null) {
                    final String finalProvider = locationProvider;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // On API 30 and above the fix arrives asynchronously, so the 0.1 check
                        // further down leaves it out.
                        mLocationManager.getCurrentLocation(locationProvider, null, maContext.getMainExecutor(), mLocation -> {
                            // The lambda's parameter shadows the field, so this.mLocation means
                            // the field. A null current fix falls back to the provider's last
                            // known location.
                            if (mLocation == null) {
                                this.mLocation = mLocationManager.getLastKnownLocation(finalProvider);
                            } else {
                                this.mLocation = mLocation;
                            }
                            if (this.mLocation != null) {
                                isLocationAvailable = true;
                                mLatitude = this.mLocation.getLatitude();
                                mLongitude = this.mLocation.getLongitude();
                                accuracy = this.mLocation.getAccuracy();
                                GlobaDataHolder.lat = mLatitude;
                                GlobaDataHolder.lng = mLongitude;
                                GlobaDataHolder.accuracy = accuracy;
                            } else {
                                // With no fix at all, the fields are reset to their initial 0.1
                                // values, and isLocationAvailable keeps its earlier value.
                                mLatitude = 0.1;
                                mLongitude = 0.1;
                                accuracy = 0.1;
                            }
                            // A null location gives false here, because checkMock catches the
                            // resulting exception.
                            boolean isMock = checkMock(this.mLocation);
                            Timber.d("Lat %f --- Lng %f --- isMock %s", mLatitude, mLongitude, isMock ? "true" : "false");
                            if (isMock && !isShowDialogMock) {
                                isShowDialogMock = true;
                                ((MainActivity) maContext).logoutFakeGPS();
                            }
                        });
                    } else {
                        // Before API 30 only the cached last known location is used. If it is
                        // null, the fields keep their earlier values and no mock check runs.
                        mLocation = mLocationManager.getLastKnownLocation(locationProvider);
                        if (mLocation != null) {
                            mLatitude = mLocation.getLatitude();
                            mLongitude = mLocation.getLongitude();
                            accuracy = mLocation.getAccuracy();
                            isLocationAvailable = true;
                            GlobaDataHolder.lat = mLatitude;
                            GlobaDataHolder.lng = mLongitude;
                            GlobaDataHolder.accuracy = accuracy;

                            boolean isMock = checkMock(mLocation);
                            Timber.d("Lat %f --- Lng %f --- isMock %s", mLatitude, mLongitude, isMock ? "true" : "false");
                            if (isMock && !isShowDialogMock) {
                                isShowDialogMock = true;
                                ((MainActivity) maContext).logoutFakeGPS();
                            }
                        }
                    }
                }
            }
            // Returns false when GPS is off, or before API 30 when no real latitude has been
            // stored, detected by the 0.1 placeholder. From API 30 on, the fix is still on its way
            // at this point, so the placeholder does not mean GPS is off. An exception also
            // returns false.
            if (!isGPSEnabled || (mLatitude == 0.1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.R)) {
                askUserToOpenGPS();
                return false;
            }
        } catch (Exception e) {
            // A missing location permission surfaces here as a SecurityException from
            // requestLocationUpdates.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * When a Location is stored, the cached latitude is refreshed from it, so after a fix it
     * follows the latest onLocationChanged value.
     */
    public double getLatitude() {
        if (mLocation != null) {
            mLatitude = mLocation.getLatitude();
        }
        return mLatitude;
    }

    /**
     * Reflectively calls isFromMockProvider up to API 30 and isMock after it. A null location, a
     * failed lookup or invoke, or a null result all count as not mocked.
     */
    boolean checkMock(Location v) {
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
        if (mLocation != null) {
            mLongitude = mLocation.getLongitude();
        }
        return mLongitude;
    }

    /**
     * Uses the same pattern as getLatitude, returning the initial 0.1 until a Location is stored.
     */
    public double getAccuracy() {
        if (mLocation != null) {
            accuracy = mLocation.getAccuracy();
        }
        return accuracy;
    }

    /**
     * Only removes the listener. mLocation and the cached values stay, so the getters keep
     * returning the last fix.
     */
    public void closeGPS() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(GoogleService1.this);
        }
    }

    /**
     * Shown by getLocation when GPS is off, or before API 30 when no fix was found. The positive
     * button opens location settings, but no result comes back, so a change is only seen when
     * getLocation is called again.
     */
    public void askUserToOpenGPS() {
        new AlertDialog.Builder(maContext)
                .setTitle("Location not available, Open GPS?")
                .setMessage("Activate GPS to use use location services?")
                .setPositiveButton("Open Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        maContext.startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
        accuracy = location.getAccuracy();
        GlobaDataHolder.lat = mLatitude;
        GlobaDataHolder.lng = mLongitude;
        GlobaDataHolder.accuracy = accuracy;
    }

    /**
     * The provider callbacks are empty, so isGPSEnabled keeps the value read in getLocation until
     * it is called again.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
