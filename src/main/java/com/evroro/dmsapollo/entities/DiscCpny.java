/*
 * A read-only link between a discount sequence (discID and discSeqID) and a company code, filled
 * only by Gson from the "DiscCpnys" entries.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

public class DiscCpny {

    /**
     * A missing "ID" key leaves this at 0.
     */
    @SerializedName("ID")
    private long ID;

    @SerializedName("DiscID")
    private String discID;

    @SerializedName("DiscSeqID")
    private String discSeqID;

    @SerializedName("CpnyCode")
    private String cpnyCode;

    public long getID() {
        return ID;
    }

    public String getDiscID() {
        return discID;
    }

    public String getDiscSeqID() {
        return discSeqID;
    }

    public String getCpnyCode() {
        return cpnyCode;
    }
}
