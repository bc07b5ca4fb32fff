/*
 * Carries one discount setup row read from JSON, with every value, including ID, held as a String.
 * Objects come either from Gson through the empty constructor or from the four-argument
 * constructor, and every field is reachable through plain getters and setters.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

public class DiscSetups {

    @SerializedName("DiscID")
    private String discID;
    @SerializedName("DiscType")
    private String discType;
    /**
     * A String here, whereas DiscSeqs keeps its ID as a long.
     */
    @SerializedName("ID")
    private String id;
    @SerializedName("Sorted")
    private String sorted;
    @SerializedName("Code")
    private String code;
    @SerializedName("StartDate")
    private String startDate;
    @SerializedName("EndDate")
    private String endDate;
    @SerializedName("Descr")
    private String descr;


    /**
     * Takes code, descr, startDate, endDate in that order, which differs from the field order;
     * discID, discType, id and sorted stay null until set.
     */
    public DiscSetups(String code, String descr, String startDate, String endDate) {
        this.code = code;
        this.startDate = startDate;
        this.endDate = endDate;
        this.descr = descr;
    }

    /**
     * Used when Gson builds the object; leaves every field null.
     */
    public DiscSetups() {
    }

    public String getCode() {
        return code;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getDiscID() {
        return discID;
    }

    public String getDiscType() {
        return discType;
    }

    public String getId() {
        return id;
    }

    public String getSorted() {
        return sorted;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setDiscID(String discID) {
        this.discID = discID;
    }

    public void setDiscType(String discType) {
        this.discType = discType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSorted(String sorted) {
        this.sorted = sorted;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }
}
