/*
 * Describes one product row with its quantity, stock and suggest figures, bound to JSON keys
 * through @SerializedName. All values except cnvtFact are strings taken as received, so
 * quantities, prices and the suggest value need parsing before any arithmetic. The class has no
 * constructor, so Gson uses the implicit one, and absent keys leave strings null and cnvtFact at
 * 0.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

public class StockVansale {
    private int cnvtFact;

    /**
     * qty, stock and suggest each have their own key; Gson throws on a class whose serialized
     * names repeat.
     */
    @SerializedName("Qty")
    private String qty;

    @SerializedName("Code")
    private String code;

    @SerializedName("Name")
    private String name;

    /**
     * name and name1 come from two separate keys, "Name" and "Name1"; nothing here copies one into
     * the other when either is empty.
     */
    @SerializedName("Name1")
    private String name1;

    @SerializedName("UnitPrice")
    private String unitPrice;

    @SerializedName("ProductGroup")
    private String productGroup;

    /**
     * dfltSOUnit, dfltPOUnit and dfltStkUnit come from three separate keys, so one product can
     * report a different unit for each; no conversion between them happens here.
     */
    @SerializedName("DfltSOUnit")
    private String dfltSOUnit;

    @SerializedName("DfltPOUnit")
    private String dfltPOUnit;

    @SerializedName("DfltStkUnit")
    private String dfltStkUnit;

    @SerializedName("DfltSiteCode")
    private String dfltSiteCode;

    @SerializedName("Stock")
    private String stock;

    @SerializedName("Suggest")
    private String suggest;

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName1() {
        return name1;
    }

    public void setName1(String name1) {
        this.name1 = name1;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getProductGroup() {
        return productGroup;
    }

    public void setProductGroup(String productGroup) {
        this.productGroup = productGroup;
    }

    public String getDfltSOUnit() {
        return dfltSOUnit;
    }

    public void setDfltSOUnit(String dfltSOUnit) {
        this.dfltSOUnit = dfltSOUnit;
    }

    public String getDfltPOUnit() {
        return dfltPOUnit;
    }

    public void setDfltPOUnit(String dfltPOUnit) {
        this.dfltPOUnit = dfltPOUnit;
    }

    public String getDfltStkUnit() {
        return dfltStkUnit;
    }

    public void setDfltStkUnit(String dfltStkUnit) {
        this.dfltStkUnit = dfltStkUnit;
    }

    public String getDfltSiteCode() {
        return dfltSiteCode;
    }

    public void setDfltSiteCode(String dfltSiteCode) {
        this.dfltSiteCode = dfltSiteCode;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getSuggest() {
        return suggest;
    }

    public void setSuggest(String suggest) {
        this.suggest = suggest;
    }
    public int getCnvtFact() {
        return cnvtFact;
    }

    public void setCnvtFact(int cnvtFact) {
        this.cnvtFact = cnvtFact;
    }
}
