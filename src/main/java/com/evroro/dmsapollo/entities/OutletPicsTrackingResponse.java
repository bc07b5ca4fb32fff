/*
 * Wraps a Gson-parsed response whose JSON array under the short key OPTs becomes a list of
 * OutletPicsTracking records.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OutletPicsTrackingResponse {
    @SerializedName("OPTs")
    private List<OutletPicsTracking> list;

    public List<OutletPicsTracking> getList() {
        return list;
    }

    public void setList(List<OutletPicsTracking> list) {
        this.list = list;
    }
}
