/*
 * One break of a discount sequence. The discID and discSeqID pair ties it to its sequence. Gson
 * fills it from server JSON, and the setters let table-reading code rebuild it. ID and descr have
 * no setters, so only Gson writes them. Amounts stay as text.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A break (threshold) line of a discount sequence, read through Gson or from the DiscBreak table.
 */
public class DiscBreaks {

    /**
     * A primitive long, so it is 0 when the JSON has no "ID" and when a break is built by hand.
     */
    @SerializedName("ID")
    private long ID;

    @SerializedName("DiscID")
    private String discID;

    @SerializedName("DiscSeqID")
    private String discSeqID;

    /**
     * Read-only: no setter, so a break built by hand keeps descr null.
     */
    @SerializedName("Descr")
    private String descr;

    @SerializedName("LineRef")
    private String lineRef;

    /**
     * Amounts and quantities are kept as text; callers parse them.
     */
    @SerializedName("BreakAmt")
    private String breakAmt;

    @SerializedName("BreakQty")
    private String breakQty;

    @SerializedName("DiscAmt")
    private String discAmt;

    /**
     * The sole way to read ID, as nothing outside Gson can change it.
     */
    public long getID() {
        return ID;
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

    public String getDescr() {
        return descr;
    }

    public String getLineRef() {
        return lineRef;
    }

    public void setLineRef(String lineRef) {
        this.lineRef = lineRef;
    }

    public String getBreakAmt() {
        return breakAmt;
    }

    public void setBreakAmt(String breakAmt) {
        this.breakAmt = breakAmt;
    }

    public String getBreakQty() {
        return breakQty;
    }

    public void setBreakQty(String breakQty) {
        this.breakQty = breakQty;
    }

    public String getDiscAmt() {
        return discAmt;
    }

    public void setDiscAmt(String discAmt) {
        this.discAmt = discAmt;
    }
}
