/*
 * Holds one discount sequence record as Gson maps it from JSON, each annotated field taking the
 * value of the key named in its annotation. Every attribute except ID is kept as a raw String, so
 * dates, flags and status codes reach callers unparsed and unchecked; the class only stores and
 * returns them.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

public class DiscSeqs {

    @SerializedName("DiscID")
    private String discID;
    @SerializedName("DiscSeqID")
    private String discSeqID;
    @SerializedName("Active")
    private String active;
    @SerializedName("BreakBy")
    private String breakBy;
    @SerializedName("Descr")
    private String descr;
    @SerializedName("DiscFor")
    private String discFor;
    @SerializedName("StartDate")
    private String startDate;
    @SerializedName("EndDate")
    private String endDate;
    @SerializedName("ProAplForItem")
    private String proAplForItem;
    @SerializedName("Status")
    private String status;
    /**
     * Unlike the other fields this is a primitive long, so a record whose JSON lacks "ID" keeps 0
     * rather than null, and a non-numeric value makes Gson fail instead of storing text.
     */
    @SerializedName("ID")
    private long ID;

    /**
     * Empty constructor Gson can use; every field starts null except ID, which starts at 0.
     */
    public DiscSeqs() {
    }

    /**
     * Builds a complete record in one step with no checks, so swapping two String arguments, such
     * as startDate and endDate, compiles and goes unnoticed.
     */
    public DiscSeqs(String discID, String discSeqID, String active, String breakBy,
                    String descr, String discFor, String startDate, String endDate,
                    String proAplForItem, String status, long ID) {
        this.discID = discID;
        this.discSeqID = discSeqID;
        this.active = active;
        this.breakBy = breakBy;
        this.descr = descr;
        this.discFor = discFor;
        this.startDate = startDate;
        this.endDate = endDate;
        this.proAplForItem = proAplForItem;
        this.status = status;
        this.ID = ID;
    }

    public String getDiscID() {
        return discID;
    }

    public void setDiscID(String discID) {
        this.discID = discID;
    }

    public String getDiscSeqID() {
        return discSeqID;
    }

    public void setDiscSeqID(String discSeqID) {
        this.discSeqID = discSeqID;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getBreakBy() {
        return breakBy;
    }

    public void setBreakBy(String breakBy) {
        this.breakBy = breakBy;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getDiscFor() {
        return discFor;
    }

    public void setDiscFor(String discFor) {
        this.discFor = discFor;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getProAplForItem() {
        return proAplForItem;
    }

    public void setProAplForItem(String proAplForItem) {
        this.proAplForItem = proAplForItem;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }
}
