/*
 * Holds one display detail row that Gson maps from JSON, linking a company, customer, display and
 * display break code with a status, all as Strings.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Has only the implicit empty constructor, so fields start null and are filled by Gson or the
 * setters.
 */
public class DisplayDetail {

    @SerializedName("CpnyCode")
    private String cpnyCode;
    /**
     * Read from the "CustomerCode" key, while HistoryAccumulate and HistoryDisplayTracking use the
     * key "CustCode" for their custCode fields.
     */
    @SerializedName("CustomerCode")
    private String custCode;
    @SerializedName("DisplayCode")
    private String displayCode;
    @SerializedName("DisplayBreakCode")
    private String displayBreakCode;
    @SerializedName("Status")
    private String status;

    public String getDisplayBreakCode() {
        return displayBreakCode;
    }

    public void setDisplayBreakCode(String displayBreakCode) {
        this.displayBreakCode = displayBreakCode;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public String getDisplayCode() {
        return displayCode;
    }

    public void setDisplayCode(String displayCode) {
        this.displayCode = displayCode;
    }

    public String getCustCode() {
        return custCode;
    }

    public void setCustCode(String custCode) {
        this.custCode = custCode;
    }

    public void setCpnyCode(String cpnyCode) {
        this.cpnyCode = cpnyCode;
    }

    public String getCpnyCode() {
        return cpnyCode;
    }


}
