/*
 * Carries one salesman's revenue record as three strings bound to the JSON keys Salesman, Cycle
 * and Total; Total stays text, so any sum or comparison needs parsing first.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

public class RevenuesSalesman {
    @SerializedName("Salesman")
    private String salesman;

    @SerializedName("Cycle")
    private String cycle;

    @SerializedName("Total")
    private String total;

    /**
     * All three parameters are String, so passing them in the wrong order still compiles; the
     * order is salesman, cycle, total.
     */
    public RevenuesSalesman(String salesman, String cycle, String total) {
        this.salesman = salesman;
        this.cycle = cycle;
        this.total = total;
    }

    public String getSalesman() {
        return salesman;
    }

    public void setSalesman(String salesman) {
        this.salesman = salesman;
    }

    public String getCycle() {
        return cycle;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
