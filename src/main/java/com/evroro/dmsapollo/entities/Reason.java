/*
 * A reason item read by Gson from the Reasons array, each field bound to the JSON key in its
 * @SerializedName. The setters let code also build or change an item by hand.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

public class Reason {

    @SerializedName("Code")
    private String code;

    @SerializedName("Descr")
    private String descr;

    @SerializedName("Type")
    private String type;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Status has a getter but no setter, so an item built by hand keeps status null unless Gson
     * filled it.
     */
    public String getStatus() {
        return status;
    }

    /**
     * Returns the descr, the text an ArrayAdapter shows for this item.
     */
    @Override
    public String toString() {
        return descr;
    }
}
