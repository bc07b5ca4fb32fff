/*
 * Records a product's available quantity for a company, mapped from JSON by Gson, plus a
 * conversion factor that carries no annotation.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

public class ItemSite {
    private int cnvtFact;
    @SerializedName("CpnyCode")
    private String cpnyCode;
    @SerializedName("ProductCode")
    private String productCode;
    @SerializedName("QtyAvail")
    private int qtyAvail;

    public ItemSite() {
    }

    public ItemSite(String cpnyCode, String productCode, int qtyAvail) {
        this.cpnyCode = cpnyCode;
        this.productCode = productCode;
        this.qtyAvail = qtyAvail;
    }

    public int getCnvtFact() {
        return cnvtFact;
    }

    public void setCnvtFact(int cnvtFact) {
        this.cnvtFact = cnvtFact;
    }

    public String getCpnyCode() {
        return cpnyCode;
    }

    public void setCpnyCode(String cpnyCode) {
        this.cpnyCode = cpnyCode;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public int getQtyAvail() {
        return qtyAvail;
    }

    public void setQtyAvail(int qtyAvail) {
        this.qtyAvail = qtyAvail;
    }
}
