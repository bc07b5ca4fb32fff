/*
 * Holds each value as plain text or a long, with no Gson names, so whatever fills it must copy
 * every key across through the setters.
 */
package com.evroro.dmsapollo.entities;

/**
 * A price list header, filled by hand from the "lstOM_SalesPriceStore" JSON array.
 */
public class SalesPrices {

    /**
     * The ID is stored through setiD but has no getter, so nothing reads it back through this
     * class.
     */
    private long iD;

    private String cpnyCode;

    private String code;

    /**
     * contractCode has a getter but no setter, so a header filled through the setters always
     * returns null here.
     */
    private String contractCode;

    /**
     * supplierCode, like contractCode, has no setter and stays null on every header filled through
     * the setters.
     */
    private String supplierCode;

    private String descr;

    private String category;

    private String applyFor;

    /**
     * Both dates are kept as the text they were given and never parsed here, so checking a date
     * range needs the caller to parse them.
     */
    private String startDate;

    private String endDate;

    private String status;

    public void setiD(long iD) {
        this.iD = iD;
    }

    public String getCpnyCode() {
        return cpnyCode;
    }

    public void setCpnyCode(String cpnyCode) {
        this.cpnyCode = cpnyCode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getContractCode() {
        return contractCode;
    }

    public String getSupplierCode() {
        return supplierCode;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getApplyFor() {
        return applyFor;
    }

    public void setApplyFor(String applyFor) {
        this.applyFor = applyFor;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
