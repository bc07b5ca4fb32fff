/*
 * Holds one promotion detail row: breakAmt and discAmt as doubles, breakQty as an int, and the
 * remaining identifiers and text as Strings, each with a plain getter and setter.
 */
package com.evroro.dmsapollo.entities;

public class PromotionDetail {
    private String discSeqID;
    private String descr;
    /**
     * Numeric fields start at 0 or 0.0 under the implicit constructor, so an unset break cannot be
     * told apart from a zero one.
     */
    private double breakAmt;
    private double discAmt;
    private String discFor;
    private String proAplForItem;
    private String discID;
    private String lineRef;
    private int breakQty;

    public String getDiscFor() {
        return discFor;
    }

    public void setDiscFor(String discFor) {
        this.discFor = discFor;
    }

    public String getProAplForItem() {
        return proAplForItem;
    }

    public void setProAplForItem(String proAplForItem) {
        this.proAplForItem = proAplForItem;
    }

    public double getBreakAmt() {
        return breakAmt;
    }

    public void setBreakAmt(double breakAmt) {
        this.breakAmt = breakAmt;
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

    public String getLineRef() {
        return lineRef;
    }

    public void setLineRef(String lineRef) {
        this.lineRef = lineRef;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    /**
     * breakQty is an int while breakAmt is a double, so a fractional quantity cannot be stored
     * here.
     */
    public int getBreakQty() {
        return breakQty;
    }

    public void setBreakQty(int breakQty) {
        this.breakQty = breakQty;
    }

    public double getDiscAmt() {
        return discAmt;
    }

    public void setDiscAmt(double discAmt) {
        this.discAmt = discAmt;
    }
}
