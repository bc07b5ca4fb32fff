/*
 * Wraps a single RevenuesSalesman object, not a list, read from the "RevenueSalesman" key; the
 * getter returns null when that key is missing.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

public class RevenuesSalesmanResponse {
    @SerializedName("RevenueSalesman")
    private RevenuesSalesman revenuesSalesman;

    public RevenuesSalesman getRevenuesSalesman() {
        return revenuesSalesman;
    }

    public void setRevenuesSalesman(RevenuesSalesman revenuesSalesman) {
        this.revenuesSalesman = revenuesSalesman;
    }
}
