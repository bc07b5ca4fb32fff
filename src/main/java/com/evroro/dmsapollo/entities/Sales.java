/*
 * Pairs a sales price code with an applyFor value; unlike the other entities it has no
 * @SerializedName, so Gson would match keys by field name. The no-argument constructor leaves both
 * fields null.
 */
package com.evroro.dmsapollo.entities;

public class Sales {
    private String salesPriceCode;
    private String applyFor;

    public Sales() {
    }

    public Sales(String salesPriceCode, String applyFor) {
        this.salesPriceCode = salesPriceCode;
        this.applyFor = applyFor;
    }

    public String getSalesPriceCode() {
        return salesPriceCode;
    }

    public void setSalesPriceCode(String salesPriceCode) {
        this.salesPriceCode = salesPriceCode;
    }

    public String getApplyFor() {
        return applyFor;
    }

    public void setApplyFor(String applyFor) {
        this.applyFor = applyFor;
    }
}
