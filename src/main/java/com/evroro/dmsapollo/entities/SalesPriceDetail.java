/*
 * Maps one price-list line from JSON: company, price code, product, unit, validity dates and
 * several price amounts. Every amount and date is held as a String exactly as received, and
 * nothing here computes one price from another, so setting price does not change priceVAT,
 * wholePriceVAT or closedPrice. Only iD is numeric. The class declares no constructor, so Gson
 * uses the implicit one and fields whose keys are absent stay null.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

public class SalesPriceDetail {
    @SerializedName("CpnyCode")
    private String cpnyCode;

    /**
     * The key is "SalePriceCode", with singular Sale, and Gson matches that exact spelling; the
     * field follows it too.
     */
    @SerializedName("SalePriceCode")
    private String salePriceCode;

    @SerializedName("Category")
    private String category;

    @SerializedName("Type")
    private String type;

    /**
     * startDate and endDate are plain text; any check that a date falls in the range must parse
     * them first, since string order matches date order only for fixed-width year-first formats.
     */
    @SerializedName("StartDate")
    private String startDate;

    @SerializedName("EndDate")
    private String endDate;

    @SerializedName("ProductCode")
    private String productCode;

    @SerializedName("Unit")
    private String unit;

    @SerializedName("Price")
    private String price;

    /**
     * The field and its accessors keep the lower-case v, so the getter is getvAT and the setter
     * setvAT, while the JSON key is still "VAT".
     */
    @SerializedName("VAT")
    private String vAT;

    @SerializedName("PriceVAT")
    private String priceVAT;

    @SerializedName("ClosedPrice")
    private String closedPrice;

    @SerializedName("WholePrice")
    private String wholePrice;

    @SerializedName("WholePriceVAT")
    private String wholePriceVAT;

    @SerializedName("Notes")
    private String notes;

    /**
     * A long, so an absent "ID" key leaves it at 0 rather than null; callers cannot tell a missing
     * ID from a real 0 by this field alone.
     */
    @SerializedName("ID")
    private long iD;

    public String getWholePrice() {
        return wholePrice;
    }

    public void setWholePrice(String wholePrice) {
        this.wholePrice = wholePrice;
    }

    public String getWholePriceVAT() {
        return wholePriceVAT;
    }

    public void setWholePriceVAT(String wholePriceVAT) {
        this.wholePriceVAT = wholePriceVAT;
    }

    public String getCpnyCode() {
        return cpnyCode;
    }

    public void setCpnyCode(String cpnyCode) {
        this.cpnyCode = cpnyCode;
    }

    public String getSalePriceCode() {
        return salePriceCode;
    }

    public void setSalePriceCode(String salePriceCode) {
        this.salePriceCode = salePriceCode;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getvAT() {
        return vAT;
    }

    public void setvAT(String vAT) {
        this.vAT = vAT;
    }

    public String getPriceVAT() {
        return priceVAT;
    }

    public void setPriceVAT(String priceVAT) {
        this.priceVAT = priceVAT;
    }

    public String getClosedPrice() {
        return closedPrice;
    }

    public void setClosedPrice(String closedPrice) {
        this.closedPrice = closedPrice;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public long getiD() {
        return iD;
    }

    public void setiD(long iD) {
        this.iD = iD;
    }
}
