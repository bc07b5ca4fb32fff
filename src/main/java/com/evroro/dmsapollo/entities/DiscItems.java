/*
 * Holds one discount item, filled either by Gson from the annotated keys or through setters when
 * built from local rows. The discount and sequence codes, product, bundle quantity and unit have
 * both getters and setters, so they can be copied in. bundleOrItem and bundleAmt have getters only
 * and can be set only through reflection. The three conversion fields carry no annotation, so Gson
 * would match them only by their own field names.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

/**
 * An item of a discount sequence, read through Gson or from the DiscItem table. FromUnit, ToUnit and
 * CnvtFact come only from the local queries.
 */
public class DiscItems {

    @SerializedName("ID")
    private long ID;

    @SerializedName("DiscID")
    private String discID;

    @SerializedName("DiscSeqID")
    private String discSeqID;

    @SerializedName("ProductCode")
    private String productCode;

    @SerializedName("BundleOrItem")
    private String bundleOrItem;

    /**
     * A missing key leaves 0, which callers cannot tell apart from an explicit zero.
     */
    @SerializedName("BundleQty")
    private int bundleQty;

    @SerializedName("Unit")
    private String unit;

    /**
     * Kept as text with no setter, unlike bundleQty, so callers parse it before use and cannot
     * change it after parsing.
     */
    @SerializedName("BundleAmt")
    private String bundleAmt;

    private String fromUnit;

    private String toUnit;

    /**
     * Defaults to 0 until setCnvtFact is called. A quantity multiplied by an unset factor yields
     * 0, for example 3 times 0, so set the factor before converting.
     */
    private int cnvtFact;

    public long getID() {
        return ID;
    }

    public String getDiscID() {
        return discID;
    }

    public void setDiscID(String discID) {
        this.discID = discID;
    }

    public String getDiscSeqID() {
        return discSeqID;
    }

    public void setDiscSeqID(String discSeqID) {
        this.discSeqID = discSeqID;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getBundleOrItem() {
        return bundleOrItem;
    }

    public int getBundleQty() {
        return bundleQty;
    }

    public void setBundleQty(int bundleQty) {
        this.bundleQty = bundleQty;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getBundleAmt() {
        return bundleAmt;
    }

    public void setFromUnit(String fromUnit) {
        this.fromUnit = fromUnit;
    }

    public void setToUnit(String toUnit) {
        this.toUnit = toUnit;
    }

    public int getCnvtFact() {
        return cnvtFact;
    }

    public void setCnvtFact(int cnvtFact) {
        this.cnvtFact = cnvtFact;
    }
}
