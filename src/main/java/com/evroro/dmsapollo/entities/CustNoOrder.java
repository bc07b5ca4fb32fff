/*
 * Maps one JSON entry about a customer's last order, keyed by "CustCode", with the day count,
 * percentage and flag all kept as unparsed Strings.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

public class CustNoOrder
{


    @SerializedName("CustCode")
    private String custCode;

    @SerializedName("LastOrderDate")
    private String lastOrderDate;

    /**
     * The field name numOfDate differs from its key "NumberOfDate"; the accessors follow the field
     * name.
     */
    @SerializedName("NumberOfDate")
    private String numOfDate;
    @SerializedName("PercentDays")
    private String percentDays;

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    /**
     * Declared after its accessors; field order in the class does not affect Gson binding to
     * "Flag".
     */
    @SerializedName("Flag")
    private String flag;

    public String getCustCode() {
        return custCode;
    }

    public void setCustCode(String custCode) {
        this.custCode = custCode;
    }

    public String getLastOrderDate() {
        return lastOrderDate;
    }

    public void setLastOrderDate(String lastOrderDate) {
        this.lastOrderDate = lastOrderDate;
    }

    public String getNumOfDate() {
        return numOfDate;
    }

    public void setNumOfDate(String numOfDate) {
        this.numOfDate = numOfDate;
    }

    public String getPercentDays() {
        return percentDays;
    }

    public void setPercentDays(String percentDays) {
        this.percentDays = percentDays;
    }
}
