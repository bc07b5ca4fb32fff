/*
 * Immutable record filled once through its thirteen-argument constructor and read through getters;
 * with no setters, callers read back exactly what was passed. Coordinates and accuracy are
 * doubles, while battery level and network state stay as text.
 */
package com.evroro.dmsapollo.entities;

/**
 * A check-in or check-out record waiting for upload, read from the LocationTracking table.
 */
public class LocationTracking {

    private String cpnyCode;

    private String userCode;

    private String custCode;

    private String type;

    private String sessionNbr;

    private String sessionTime;

    /**
     * Kept as text, so a value such as "85" must be parsed before any numeric comparison.
     */
    private String batteryPercent;

    private String networkStatus;

    /**
     * A double, so 0.0 is an ordinary value and cannot by itself signal that no position was
     * taken.
     */
    private double lat;

    private double lng;

    /**
     * Passed through unchanged; no range is checked.
     */
    private double accuracy;

    private String note;

    private long id;

    /**
     * Rows are read from the not yet synced ones, so this stays false.
     */
    private boolean sync;

    /**
     * The first eight parameters are all strings and the next three are all doubles. A swap inside
     * either run, such as lat with lng, compiles silently, so keep the declared order.
     */
    public LocationTracking(String cpnyCode, String userCode, String custCode, String type, String sessionNbr, String sessionTime, String batteryPercent, String networkStatus, double lat, double lng, double accuracy, String note, long id) {
        this.cpnyCode = cpnyCode;
        this.userCode = userCode;
        this.custCode = custCode;
        this.type = type;
        this.sessionNbr = sessionNbr;
        this.sessionTime = sessionTime;
        this.batteryPercent = batteryPercent;
        this.networkStatus = networkStatus;
        this.lat = lat;
        this.lng = lng;
        this.accuracy = accuracy;
        this.note = note;
        this.id = id;
    }

    public String getCpnyCode() {
        return cpnyCode;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getCustCode() {
        return custCode;
    }

    public String getType() {
        return type;
    }

    public String getSessionTime() {
        return sessionTime;
    }

    public String getBatteryPercent() {
        return batteryPercent;
    }

    public String getNetworkStatus() {
        return networkStatus;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public String getNote() {
        return note;
    }

    public boolean isSync() {
        return sync;
    }
}
