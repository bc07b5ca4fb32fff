/*
 * Plain mutable holder with a getter and a setter for each of its ten string fields and only the
 * default constructor, so instances start empty and are filled step by step. Timestamps,
 * coordinates, status and message are all kept as text, so nothing checks their format or order.
 */
package com.evroro.dmsapollo.entities;

/**
 * A sync log entry waiting for upload, read from the OM_CheckSync table.
 */
public class OM_CheckSync {

    private String salesmanCode;

    private String cpnyCode;

    /**
     * There is no check that the start comes before the end. A caller that sets only startSync
     * leaves endSync null.
     */
    private String startSync;

    private String endSync;

    private String networkStatus;

    /**
     * Coordinates are strings here, unlike the doubles in LocationTracking, so moving values
     * between the two needs explicit parsing or formatting.
     */
    private String lat;

    private String lng;

    private String status;

    private String message;

    private String version;

    public String getSalesmanCode() {
        return salesmanCode;
    }

    public void setSalesmanCode(String salesmanCode) {
        this.salesmanCode = salesmanCode;
    }

    public String getCpnyCode() {
        return cpnyCode;
    }

    public void setCpnyCode(String cpnyCode) {
        this.cpnyCode = cpnyCode;
    }

    public String getStartSync() {
        return startSync;
    }

    public void setStartSync(String startSync) {
        this.startSync = startSync;
    }

    public String getEndSync() {
        return endSync;
    }

    public void setEndSync(String endSync) {
        this.endSync = endSync;
    }

    public String getNetworkStatus() {
        return networkStatus;
    }

    public void setNetworkStatus(String networkStatus) {
        this.networkStatus = networkStatus;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
