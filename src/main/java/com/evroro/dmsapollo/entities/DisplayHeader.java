/*
 * Describes one display header read from JSON by Gson: its code, description, name, break code and
 * two date ranges, all as Strings.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

public class DisplayHeader {

    @SerializedName("DisplayCode")
    private String displayCode;
    @SerializedName("DisplayDescr")
    private String displayDescr;
    @SerializedName("DisplayName")
    private String displayName;
    /**
     * The four date fields have getters but no setters or constructor, so in this code only Gson,
     * writing fields by reflection, fills them; they are never parsed here.
     */
    @SerializedName("DisplayStartDate")
    private String displayStartDate;
    @SerializedName("DisplayEndDate")
    private String displayEndDate;
    /**
     * The only field besides code, description and name with a setter, letting callers change the
     * break code after deserialisation.
     */
    @SerializedName("DisplayBreakCode")
    private String displayBreakCode;
    @SerializedName("RegEndDate")
    private String regEndDate;
    @SerializedName("RegStartDate")
    private String regStartDate;

    public String getDisplayBreakCode() {
        return displayBreakCode;
    }

    public void setDisplayBreakCode(String displayBreakCode) {
        this.displayBreakCode = displayBreakCode;
    }

    public String getDisplayCode() {
        return displayCode;
    }

    public void setDisplayCode(String displayCode) {
        this.displayCode = displayCode;
    }

    public String getDisplayDescr() {
        return displayDescr;
    }

    public void setDisplayDescr(String displayDescr) {
        this.displayDescr = displayDescr;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayStartDate() {
        return displayStartDate;
    }

    public String getDisplayEndDate() {
        return displayEndDate;
    }

    public String getRegEndDate() {
        return regEndDate;
    }

    public String getRegStartDate() {
        return regStartDate;
    }
}
