/*
 * Carries one gift-promotion entry as eight String fields with plain getters and setters, all null
 * until set, since the class has only the implicit no-arg constructor.
 */
package com.evroro.dmsapollo.entities;

public class ProductGift {
    /**
     * Several names here, such as discID, discFor and proAplForItem, also appear as fields of the
     * promotion classes, but nothing in this class links them.
     */
    private String breakby;
    private String code;
    private String discSeqID;
    private String discID;
    private String discClass;
    private String discType;
    private String proAplForItem;
    private String discFor;

    public String getProAplForItem() {
        return proAplForItem;
    }

    public void setProAplForItem(String proAplForItem) {
        this.proAplForItem = proAplForItem;
    }

    public String getDiscFor() {
        return discFor;
    }

    public void setDiscFor(String discFor) {
        this.discFor = discFor;
    }

    public String getBreakby() {
        return breakby;
    }

    public void setBreakby(String breakby) {
        this.breakby = breakby;
    }

    public String getDiscID() {
        return discID;
    }

    public void setDiscID(String discID) {
        this.discID = discID;
    }

    /**
     * Spelled discSeqID here while Product uses discSeqId; name-based mapping must match each
     * spelling exactly.
     */
    public String getDiscSeqID() {
        return discSeqID;
    }

    public void setDiscSeqID(String discSeqID) {
        this.discSeqID = discSeqID;
    }

    public String getDiscClass() {
        return discClass;
    }

    public void setDiscClass(String discClass) {
        this.discClass = discClass;
    }

    public String getDiscType() {
        return discType;
    }

    public void setDiscType(String discType) {
        this.discType = discType;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

}
