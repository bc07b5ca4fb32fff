/*
 * Holds a no-order record as seven strings. Each string is mapped by @SerializedName to a
 * capitalised key, so Gson uses those names both when reading and when writing. Each field also
 * has a getter and a setter for building the record by hand, and no field is validated or
 * defaulted.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A visit that ended without an order, read through Gson or from the OMNoOrder table for upload.
 */
public class OM_NoOrder {

    @SerializedName("CpnyCode")
    private String cpnyCode;

    @SerializedName("SalesmanCode")
    private String salesmanCode;

    @SerializedName("CustomerCode")
    private String customerCode;

    @SerializedName("VisitDate")
    private String visitDate;

    @SerializedName("Note")
    private String note;

    /**
     * The reason is kept as a code string. If it is null, Gson writes the key only when its
     * instance is configured to serialize nulls; otherwise the key is omitted.
     */
    @SerializedName("ReasonCode")
    private String reasonCode;

    @SerializedName("Status")
    private String status;

    public String getCpnyCode() {
        return cpnyCode;
    }

    public void setCpnyCode(String cpnyCode) {
        this.cpnyCode = cpnyCode;
    }

    public String getSalesmanCode() {
        return salesmanCode;
    }

    public void setSalesmanCode(String salesmanCode) {
        this.salesmanCode = salesmanCode;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public String getVisitDate() {
        return visitDate;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
