/*
 * Holds one discount definition mapped from JSON keys by Gson, all five values as Strings, with a
 * getter and setter for each.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

public class Discounts {
    @SerializedName("DiscID")
    private String discID;
    @SerializedName("Descr")
    private String descr;
    @SerializedName("DiscClass")
    private String discClass;
    @SerializedName("DiscType")
    private String discType;
    @SerializedName("ID")
    private String ID;

    /**
     * The only constructor, taking every field; with no empty constructor, Gson by default builds
     * instances without calling it, so fields missing from the JSON stay null.
     */
    public Discounts(String discID, String descr, String discClass, String discType, String id) {
        this.discID = discID;
        this.descr = descr;
        this.discClass = discClass;
        this.discType = discType;
        // The lowercase parameter id is written to the field ID, which is why no this prefix is
        // needed.
        ID = id;
    }

    public String getDiscID() {
        return discID;
    }

    public void setDiscID(String discID) {
        this.discID = discID;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getDiscClass() {
        return discClass;
    }

    public void setDiscClass(String discClass) {
        this.discClass = discClass;
    }

    public String getDiscType() {
        return discType;
    }

    public void setDiscType(String discType) {
        this.discType = discType;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }
}
