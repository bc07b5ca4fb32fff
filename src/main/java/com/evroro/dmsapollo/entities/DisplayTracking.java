/*
 * Immutable record built in one step by its eleven-argument constructor. There are no setters, so
 * each field keeps the value passed in and a changed value needs a new instance.
 */
package com.evroro.dmsapollo.entities;

/**
 * A display photo waiting for upload, read from the DisplayTracking table.
 */
public class DisplayTracking {

    private String cpnyCode;

    private String userCode;

    private String custCode;

    private String displayCode;

    /**
     * The quantity is text, so callers parse it before counting; nothing here checks that it is
     * numeric.
     */
    private String qty;

    private String note;

    private String imageName;

    /**
     * Session time and visit date are plain strings, and no format is enforced here.
     */
    private String sessionTime;

    private String status;

    private String visitDate;

    private String displayBreakCode;

    /**
     * All eleven parameters are strings passed by position, so swapping two of them compiles
     * without error, for example custCode and displayCode. Note that userCode comes before
     * custCode, as in POSMTracking but not OutletCountStock.
     */
    public DisplayTracking(String cpnyCode, String userCode, String custCode, String displayCode, String qty, String note, String imageName, String sessionTime, String status, String visitDate, String displayBreakCode) {
        this.cpnyCode = cpnyCode;
        this.userCode = userCode;
        this.custCode = custCode;
        this.displayCode = displayCode;
        this.qty = qty;
        this.note = note;
        this.imageName = imageName;
        this.sessionTime = sessionTime;
        this.status = status;
        this.visitDate = visitDate;
        this.displayBreakCode = displayBreakCode;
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

    public String getDisplayCode() {
        return displayCode;
    }

    public String getQty() {
        return qty;
    }

    public String getNote() {
        return note;
    }

    public String getImageName() {
        return imageName;
    }

    public String getSessionTime() {
        return sessionTime;
    }

    public String getVisitDate() {
        return visitDate;
    }

    public String getDisplayBreakCode() {
        return displayBreakCode;
    }
}
