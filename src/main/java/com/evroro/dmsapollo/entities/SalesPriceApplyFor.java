/*
 * A read-only record Gson fills from JSON, binding each field to the key in its @SerializedName. A
 * missing ID key leaves ID at 0, and a missing text key leaves its field null.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

public class SalesPriceApplyFor {

    @SerializedName("SalesPriceCode")
    private String salesPriceCode;

    @SerializedName("ObjCode")
    private String objCode;

    @SerializedName("Type")
    private String type;

    @SerializedName("ID")
    private long ID;

    public String getSalesPriceCode() {
        return salesPriceCode;
    }

    public String getObjCode() {
        return objCode;
    }

    public String getType() {
        return type;
    }

    public long getID() {
        return ID;
    }
}
