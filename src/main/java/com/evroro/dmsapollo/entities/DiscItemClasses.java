/*
 * Holds one parsed DiscItemClasses record tying discount and sequence codes to a product group and
 * unit. Gson fills the fields from the annotated keys, and with only getters the values stay as
 * parsed.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

public class DiscItemClasses {

    @SerializedName("ID")
    private long ID;

    @SerializedName("DiscID")
    private String discID;

    @SerializedName("DiscSeqID")
    private String discSeqID;

    @SerializedName("ProductGroup")
    private String productGroup;

    @SerializedName("Unit")
    private String unit;

    public long getID() {
        return ID;
    }

    public String getDiscID() {
        return discID;
    }

    public String getDiscSeqID() {
        return discSeqID;
    }

    public String getProductGroup() {
        return productGroup;
    }

    public String getUnit() {
        return unit;
    }
}
