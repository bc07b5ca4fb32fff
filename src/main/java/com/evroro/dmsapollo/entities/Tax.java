/*
 * A tax row read by Gson from the Taxes array, each field bound to the key in its @SerializedName
 * and exposed through getters only.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

public class Tax {

    @SerializedName("Code")
    private String code;

    @SerializedName("Descr")
    private String descr;

    @SerializedName("TaxCateCode")
    private String taxCateCode;

    /**
     * The rate is kept as text, so it must be parsed before any arithmetic; a missing key leaves
     * it null.
     */
    @SerializedName("TaxRate")
    private String taxRate;

    @SerializedName("Type")
    private String type;

    /**
     * A missing ID key leaves this at 0.
     */
    @SerializedName("ID")
    private long id;

    @SerializedName("Status")
    private String status;

    public String getCode() {
        return code;
    }

    public String getDescr() {
        return descr;
    }

    public String getTaxCateCode() {
        return taxCateCode;
    }

    public String getTaxRate() {
        return taxRate;
    }

    public String getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }
}
