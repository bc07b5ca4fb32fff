/*
 * Holds one row of a per-product sell-out comparison: quantity and sales for a previous and a
 * current period, all kept as Strings, read from or written to JSON under keys equal to the field
 * names.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

public class ReportSellOut {
    /**
     * Fields start with a capital, so the lowercase constructor and setter parameters never shadow
     * them, and plain assignment without this reaches the field.
     */
    @SerializedName("ProductCode")
    private String ProductCode ;

    @SerializedName("ProductName")
    private String ProductName ;


    @SerializedName("PrevQuantity")
    private String PrevQuantity ;

    @SerializedName("PrevSales")
    private String PrevSales ;

    @SerializedName("CurQuantity")
    private String CurQuantity ;

    @SerializedName("CurSales")
    private String CurSales ;

    /**
     * The only constructor needs all six values; code building a row by hand must supply each,
     * though null is accepted for any.
     */
    public ReportSellOut(String productCode, String productName, String prevQuantity, String prevSales, String curQuantity, String curSales) {
        ProductCode = productCode;
        ProductName = productName;
        PrevQuantity = prevQuantity;
        PrevSales = prevSales;
        CurQuantity = curQuantity;
        CurSales = curSales;
    }

    public String getCurQuantity() {
        return CurQuantity;
    }

    public String getPrevQuantity() {
        return PrevQuantity;
    }

    public String getCurSales() {
        return CurSales;
    }

    public String getPrevSales() {
        return PrevSales;
    }

    public String getProductCode() {
        return ProductCode;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setCurQuantity(String curQuantity) {
        CurQuantity = curQuantity;
    }

    public void setCurSales(String curSales) {
        CurSales = curSales;
    }

    public void setPrevQuantity(String prevQuantity) {
        PrevQuantity = prevQuantity;
    }

    public void setPrevSales(String prevSales) {
        PrevSales = prevSales;
    }

    public void setProductCode(String productCode) {
        ProductCode = productCode;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }
}
