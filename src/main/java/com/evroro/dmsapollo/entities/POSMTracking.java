/*
 * Immutable record filled once by its eleven-string constructor and read back through getters.
 * There are no setters, so a changed value needs a new instance.
 */
package com.evroro.dmsapollo.entities;

/**
 * A POSM photo waiting for upload, read from the POSMTracking table.
 */
public class POSMTracking {

    private String cpnyCode;

    private String userCode;

    private String custCode;

    private String productCode;

    /**
     * The quantity is text, so parse it before arithmetic.
     */
    private String qty;

    private String imageName;

    private String sessionTime;

    private String position;

    private String description;

    private String status;

    private String visitDate;

    /**
     * The order puts userCode before custCode, as in DisplayTracking but not OutletCountStock.
     * Since all eleven parameters are strings, a swapped pair such as description and position
     * compiles without error.
     */
    public POSMTracking(String cpnyCode, String userCode, String custCode, String productCode, String qty, String imageName, String sessionTime, String position, String description, String status, String visitDate) {
        this.cpnyCode = cpnyCode;
        this.userCode = userCode;
        this.custCode = custCode;
        this.productCode = productCode;
        this.qty = qty;
        this.imageName = imageName;
        this.sessionTime = sessionTime;
        this.position = position;
        this.description = description;
        this.status = status;
        this.visitDate = visitDate;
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

    public String getProductCode() {
        return productCode;
    }

    public String getQty() {
        return qty;
    }

    public String getImageName() {
        return imageName;
    }

    public String getSessionTime() {
        return sessionTime;
    }

    public String getPosition() {
        return position;
    }

    public String getDescription() {
        return description;
    }

    public String getVisitDate() {
        return visitDate;
    }
}
