/*
 * Holds one accumulation history entry for a display and customer, mapped from JSON by Gson, with
 * quantity and amount totals as ints. It is read-only: the constructor sets every field and only
 * getters follow, so changing a value means building a new object.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

public class HistoryAccumulate {
    @SerializedName("DisplayCode")
    private String displayCode;
    @SerializedName("CustCode")
    private String custCode;
    /**
     * The four counters are primitive ints, so a key missing from the JSON leaves 0, and a value
     * with a fractional part such as 1.5 makes Gson fail rather than round.
     */
    @SerializedName("QtyAccumulated")
    private int qtyAccumulated;
    @SerializedName("Remain")
    private int remain;
    @SerializedName("TotalAmt")
    private int totalAmt;
    @SerializedName("TotalQty")
    private int totalQty;
    @SerializedName("DisplayBreakCode")
    private String displayBreakCode;
    @SerializedName("DisplayDescr")
    private String displayDescr;
    @SerializedName("SchemaNbr")
    private String schemaNbr;
    /**
     * JSON key "isAmount" maps here; the getter is also named isAmount, the usual form for a
     * boolean, and a missing key leaves false.
     */
    @SerializedName("isAmount")
    private boolean isAmount;

    public HistoryAccumulate(String displayCode, String custCode, int qtyAccumulated, int remain,
                             int totalAmt, int totalQty, String displayBreakCode, String displayDescr, String schemaNbr, boolean isAmount) {
        this.displayCode = displayCode;
        this.custCode = custCode;
        this.qtyAccumulated = qtyAccumulated;
        this.remain = remain;
        this.totalAmt = totalAmt;
        this.totalQty = totalQty;
        this.displayBreakCode = displayBreakCode;
        this.displayDescr = displayDescr;
        this.schemaNbr = schemaNbr;
        this.isAmount = isAmount;
    }

    public String getDisplayCode() {
        return displayCode;
    }

    public String getCustCode() {
        return custCode;
    }

    public int getQtyAccumulated() {
        return qtyAccumulated;
    }

    public int getRemain() {
        return remain;
    }

    public int getTotalAmt() {
        return totalAmt;
    }

    public int getTotalQty() {
        return totalQty;
    }

    public String getDisplayBreakCode() {
        return displayBreakCode;
    }

    public String getDisplayDescr() {
        return displayDescr;
    }

    public String getSchemaNbr() {
        return schemaNbr;
    }

    public boolean isAmount() {
        return isAmount;
    }

}
