/*
 * A read-only link between a discount sequence (discID and discSeqID) and a class ID, filled only
 * by Gson from server JSON.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

public class DiscCustClasses {

    /**
     * A missing "ID" key leaves this at 0.
     */
    @SerializedName("ID")
    private long ID;

    @SerializedName("DiscID")
    private String discID;

    @SerializedName("DiscSeqID")
    private String discSeqID;

    @SerializedName("ClassID")
    private String classID;

    public long getID() {
        return ID;
    }

    public String getDiscID() {
        return discID;
    }

    public String getDiscSeqID() {
        return discSeqID;
    }

    public String getClassID() {
        return classID;
    }
}
