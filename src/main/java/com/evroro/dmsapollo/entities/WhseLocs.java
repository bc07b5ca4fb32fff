/*
 * Maps one location record: code, Descr, site code, three allow flags and a status, each bound to
 * its JSON key. The class declares no constructor, so Gson uses the implicit one, and any key
 * absent from the JSON leaves its field null.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

public class WhseLocs {
    @SerializedName("Code")
    private String code;

    @SerializedName("Descr")
    private String descr;

    @SerializedName("SiteCode")
    private String siteCode;

    /**
     * allowSales, allowExp and allowPromotion are strings, not booleans; any test of them is a
     * text comparison against whatever values the server sends, and a null field must be handled
     * before calling equals on it.
     */
    @SerializedName("AllowSales")
    private String allowSales;

    @SerializedName("AllowExp")
    private String allowExp;

    @SerializedName("AllowPromotion")
    private String allowPromotion;

    @SerializedName("Status")
    private String status;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public String getAllowSales() {
        return allowSales;
    }

    public void setAllowSales(String allowSales) {
        this.allowSales = allowSales;
    }

    public String getAllowExp() {
        return allowExp;
    }

    public void setAllowExp(String allowExp) {
        this.allowExp = allowExp;
    }

    public String getAllowPromotion() {
        return allowPromotion;
    }

    public void setAllowPromotion(String allowPromotion) {
        this.allowPromotion = allowPromotion;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
