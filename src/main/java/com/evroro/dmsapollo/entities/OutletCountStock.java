/*
 * Immutable record set once through its eight-string constructor, with getters for reading it back
 * and no setters.
 */
package com.evroro.dmsapollo.entities;

/**
 * A shelf stock count waiting for upload, read from the OutletCountStock table.
 */
public class OutletCountStock {

    private String cpnyCode;

    private String custCode;

    private String userCode;

    private String productCode;

    private String qty;

    private String note;

    private String status;

    private String visitDate;

    /**
     * All eight parameters are strings, so passing userCode where custCode belongs compiles
     * silently. Here custCode comes before userCode, unlike in DisplayTracking and POSMTracking.
     * The qty stays text, so a value such as "12" must be parsed before arithmetic.
     */
    public OutletCountStock(String cpnyCode, String custCode, String userCode, String productCode, String qty, String note, String status, String visitDate) {
        this.cpnyCode = cpnyCode;
        this.custCode = custCode;
        this.userCode = userCode;
        this.productCode = productCode;
        this.qty = qty;
        this.note = note;
        this.status = status;
        this.visitDate = visitDate;
    }

    public String getCpnyCode() {
        return cpnyCode;
    }

    public String getCustCode() {
        return custCode;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getQty() {
        return qty;
    }

    public String getStatus() {
        return status;
    }

    public String getVisitDate() {
        return visitDate;
    }
}
