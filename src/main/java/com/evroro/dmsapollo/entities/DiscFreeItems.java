/*
 * Holds one parsed DiscFreeItems record: the discount and sequence codes, a product, line
 * reference, quantity, unit, site and location. Gson fills every field from the annotated keys,
 * and only getters exist, so the values stay as parsed.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

public class DiscFreeItems {

    @SerializedName("ID")
    private long ID;

    @SerializedName("DiscID")
    private String discID;

    @SerializedName("DiscSeqID")
    private String discSeqID;

    @SerializedName("ProductCode")
    private String productCode;

    @SerializedName("LineRef")
    private String lineRef;

    /**
     * The quantity arrives as text, so callers parse it before any arithmetic; a missing key
     * leaves it null rather than 0.
     */
    @SerializedName("Qty")
    private String qty;

    @SerializedName("Unit")
    private String unit;

    @SerializedName("SiteFreeItem")
    private String siteFreeItem;

    @SerializedName("WhseLocFreeItem")
    private String whseLocFreeItem;

    public long getID() {
        return ID;
    }

    public String getDiscID() {
        return discID;
    }

    public String getDiscSeqID() {
        return discSeqID;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getLineRef() {
        return lineRef;
    }

    public String getQty() {
        return qty;
    }

    public String getUnit() {
        return unit;
    }

    public String getSiteFreeItem() {
        return siteFreeItem;
    }

    public String getWhseLocFreeItem() {
        return whseLocFreeItem;
    }
}
