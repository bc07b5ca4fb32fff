/*
 * Wraps the SalesRoute list found under the "SalesRoute" key; a missing key leaves getList
 * returning null.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SalesRouteResponse {
    @SerializedName("SalesRoute")
    private List<SalesRoute> list;

    public List<SalesRoute> getList() {
        return list;
    }

    public void setList(List<SalesRoute> list) {
        this.list = list;
    }
}
