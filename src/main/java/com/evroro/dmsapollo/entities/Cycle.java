/*
 * One read-only cycle row filled by Gson from capitalised keys. With no setters, only Gson writes
 * these private fields. Dates stay as the text the server sent, and any parsing is left to
 * callers.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

/**
 * One row of SI_Cycle or SI_WeekCycle; Week is only sent for week cycles.
 */
public class Cycle {

    @SerializedName("Year")
    private String year;

    @SerializedName("Cycle")
    private String cycle;

    @SerializedName("Week")
    private String week;

    @SerializedName("FromDate")
    private String fromDate;

    @SerializedName("ToDate")
    private String toDate;

    /**
     * A primitive long: a missing "ID" key reads as 0.
     */
    @SerializedName("ID")
    private long ID;

    public String getYear() {
        return year;
    }

    public String getCycle() {
        return cycle;
    }

    public String getWeek() {
        return week;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public long getID() {
        return ID;
    }
}
