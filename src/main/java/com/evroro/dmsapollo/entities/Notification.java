/*
 * Holds one notice, either parsed by Gson from the annotated keys or filled through setters. Every
 * field is exposed through a getter and a setter. Nothing here parses the dates or checks them
 * against each other.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A notice for the salesman, read through Gson or from the Notice table.
 */
public class Notification {

    @SerializedName("Code")
    private String code;

    @SerializedName("Descr")
    private String descr;

    /**
     * The short text, column BriefDescr.
     */
    @SerializedName("BriefDescr")
    private String notification;

    @SerializedName("TotalDescr")
    private String totalDescr;

    /**
     * The dates are text, so comparing them as strings orders them correctly only if every value
     * uses the same zero-padded, year-first layout; otherwise month 9 sorts after month 10.
     */
    @SerializedName("FromDate")
    private String fromDate;

    @SerializedName("ToDate")
    private String toDate;

    /**
     * The picture of the notice, column Media.
     */
    @SerializedName("Media")
    private String image;

    /**
     * "true" or "false"; only kept locally.
     */
    private String isRead;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public String getTotalDescr() {
        return totalDescr;
    }

    public void setTotalDescr(String totalDescr) {
        this.totalDescr = totalDescr;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    /**
     * Null when the Media key was absent from the parsed data.
     */
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Returns text, so callers compare it with "true" rather than test a boolean; null means the
     * flag was never set.
     */
    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }
}
