/*
 * Holds one display tracking history entry that links a display and its break code to a customer
 * and a result String. All five fields are set once by the constructor and only read afterwards,
 * since no setters exist.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

public class HistoryDisplayTracking {
    @SerializedName("DisplayCode")
    private String displayCode;
    @SerializedName("DisplayDescr")
    private String displayDescr;
    @SerializedName("DisplayBreakCode")
    private String displayBreakCode;
    @SerializedName("CustCode")
    private String custCode;
    /**
     * Kept as the raw String from the JSON "Result" key; nothing here interprets it.
     */
    @SerializedName("Result")
    private String result;

    public HistoryDisplayTracking(String displayCode, String displayDescr, String displayBreakCode,
                                  String custCode, String result) {
        this.displayCode = displayCode;
        this.displayDescr = displayDescr;
        this.displayBreakCode = displayBreakCode;
        this.custCode = custCode;
        this.result = result;
    }

    public String getDisplayCode() {
        return displayCode;
    }

    public String getCustCode() {
        return custCode;
    }

    public String getResult() {
        return result;
    }

    public String getDisplayBreakCode() {
        return displayBreakCode;
    }

    public String getDisplayDescr() {
        return displayDescr;
    }

}
