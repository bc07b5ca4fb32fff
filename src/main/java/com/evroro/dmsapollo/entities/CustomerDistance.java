/*
 * Pairs a customer code with a distance value and an is-distance marker, all Strings bound to
 * matching JSON keys.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

public class CustomerDistance
{
    /**
     * The fields are public, so code can change them directly without the setters. There is no
     * no-argument constructor, so instances created in code need all three values.
     */
    @SerializedName("CustCode")
    public String CustCode;
    @SerializedName("IsDistance")
    public String IsDistance;
    @SerializedName("Distance")
    public String Distance;

    public CustomerDistance(String custCode, String isDistance, String distance) {
        CustCode = custCode;
        IsDistance = isDistance;
        Distance = distance;
    }

    public void setCustCode(String custCode) {
        CustCode = custCode;
    }

    public void setDistance(String distance) {
        Distance = distance;
    }

    public void setIsDistance(String isDistance) {
        IsDistance = isDistance;
    }

    public String getCustCode() {
        return CustCode;
    }

    public String getDistance() {
        return Distance;
    }

    public String getIsDistance() {
        return IsDistance;
    }
}
