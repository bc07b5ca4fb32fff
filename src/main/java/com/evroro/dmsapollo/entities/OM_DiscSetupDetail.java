/*
 * Holds one line of a discount setup, which Gson reads from the JSON keys SetupCode, LineRef and
 * Descr plus ten fixed slots DiscID01 to DiscID10. An object comes either from Gson, which can use
 * the empty constructor and then fill the fields from JSON, or from the full constructor in code.
 * After that, each field is read or replaced on its own through getters and setters. A slot holds
 * whatever the source gave, or null when its key is absent.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

public class OM_DiscSetupDetail {
    @SerializedName("SetupCode")
    private String setupCode;

    @SerializedName("LineRef")
    private String lineRef;
    @SerializedName("Descr")
    private String descr;

    /**
     * The ten discount ID slots are separate fields rather than a list. A setup line can therefore
     * reference at most ten discount IDs, and code that reads them must visit each getter in turn.
     */
    @SerializedName("DiscID01")
    private String discID01;
    @SerializedName("DiscID02")
    private String discID02;
    @SerializedName("DiscID03")
    private String discID03;
    @SerializedName("DiscID04")
    private String discID04;
    @SerializedName("DiscID05")
    private String discID05;
    @SerializedName("DiscID06")
    private String discID06;
    @SerializedName("DiscID07")
    private String discID07;
    @SerializedName("DiscID08")
    private String discID08;
    @SerializedName("DiscID09")
    private String discID09;
    @SerializedName("DiscID10")
    private String discID10;

    /**
     * Takes thirteen strings in field order: setupCode, lineRef, descr, then discID01 to discID10.
     * Since every argument is a String, swapping two of them still compiles, so call sites must
     * keep this order.
     */
    public OM_DiscSetupDetail(String setupCode, String lineRef, String descr, String discID01, String discID02, String discID03, String discID04, String discID05, String discID06, String discID07, String discID08, String discID09, String discID10) {
        this.setupCode = setupCode;
        this.lineRef = lineRef;
        this.descr = descr;
        this.discID01 = discID01;
        this.discID02 = discID02;
        this.discID03 = discID03;
        this.discID04 = discID04;
        this.discID05 = discID05;
        this.discID06 = discID06;
        this.discID07 = discID07;
        this.discID08 = discID08;
        this.discID09 = discID09;
        this.discID10 = discID10;
    }

    /**
     * Leaves every field null, so a record built this way has no values until setters run or Gson
     * fills it.
     */
    public OM_DiscSetupDetail() {

    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public void setDiscID01(String discID01) {
        this.discID01 = discID01;
    }

    public void setDiscID02(String discID02) {
        this.discID02 = discID02;
    }

    public void setDiscID03(String discID03) {
        this.discID03 = discID03;
    }

    public void setDiscID04(String discID04) {
        this.discID04 = discID04;
    }

    public void setDiscID05(String discID05) {
        this.discID05 = discID05;
    }

    public void setDiscID06(String discID06) {
        this.discID06 = discID06;
    }

    public void setDiscID07(String discID07) {
        this.discID07 = discID07;
    }

    public void setDiscID08(String discID08) {
        this.discID08 = discID08;
    }

    public void setDiscID09(String discID09) {
        this.discID09 = discID09;
    }

    public void setDiscID10(String discID10) {
        this.discID10 = discID10;
    }

    public void setLineRef(String lineRef) {
        this.lineRef = lineRef;
    }

    public void setSetupCode(String setupCode) {
        this.setupCode = setupCode;
    }

    public String getSetupCode() {
        return setupCode;
    }


    public String getDescr() {
        return descr;
    }

    public String getDiscID01() {
        return discID01;
    }

    public String getDiscID02() {
        return discID02;
    }

    public String getDiscID03() {
        return discID03;
    }

    public String getDiscID04() {
        return discID04;
    }

    public String getDiscID05() {
        return discID05;
    }

    public String getDiscID06() {
        return discID06;
    }

    public String getDiscID07() {
        return discID07;
    }

    public String getDiscID08() {
        return discID08;
    }

    public String getDiscID09() {
        return discID09;
    }

    public String getDiscID10() {
        return discID10;
    }

    public String getLineRef() {
        return lineRef;
    }
}
