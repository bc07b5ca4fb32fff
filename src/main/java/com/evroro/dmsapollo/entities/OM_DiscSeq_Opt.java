/*
 * Holds one discount-sequence option record that Gson maps from the JSON keys DiscID, DiscSeqID,
 * FirstOrder, NewCust, NotRunWith, OnlyOneOrder and SchemaNbr. Each value is kept as a raw string
 * and is read or replaced through plain getters and setters.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

public class OM_DiscSeq_Opt {
    @SerializedName("DiscID")
    private String DiscID;
    @SerializedName("DiscSeqID")
    private String DiscSeqID;
    /**
     * FirstOrder, NewCust and OnlyOneOrder are stored as strings, so any flag meaning is left to
     * callers to parse.
     */
    @SerializedName("FirstOrder")
    private String FirstOrder;
    @SerializedName("NewCust")
    private String NewCust;
    @SerializedName("NotRunWith")
    private String NotRunWith;
    @SerializedName("OnlyOneOrder")
    private String OnlyOneOrder;
    @SerializedName("SchemaNbr")
    private String SchemaNbr;

    /**
     * Parameters start lower-case while the fields start upper-case, so the bare assignment
     * reaches the field. Renaming a parameter to match its field would turn the line into a
     * self-assignment.
     */
    public void setDiscID(String discID) {
        DiscID = discID;
    }

    public void setDiscSeqID(String discSeqID) {
        DiscSeqID = discSeqID;
    }

    public void setFirstOrder(String firstOrder) {
        FirstOrder = firstOrder;
    }

    public void setNewCust(String newCust) {
        NewCust = newCust;
    }

    public void setNotRunWith(String notRunWith) {
        NotRunWith = notRunWith;
    }

    public void setOnlyOneOrder(String onlyOneOrder) {
        OnlyOneOrder = onlyOneOrder;
    }

    public void setSchemaNbr(String schemaNbr) {
        SchemaNbr = schemaNbr;
    }

    public String getDiscSeqID() {
        return DiscSeqID;
    }

    public String getDiscID() {
        return DiscID;
    }

    public String getFirstOrder() {
        return FirstOrder;
    }

    public String getNewCust() {
        return NewCust;
    }

    public String getNotRunWith() {
        return NotRunWith;
    }

    public String getOnlyOneOrder() {
        return OnlyOneOrder;
    }

    public String getSchemaNbr() {
        return SchemaNbr;
    }
}
