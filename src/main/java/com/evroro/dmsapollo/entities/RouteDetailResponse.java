/*
 * Holds the RouteDetail list read from the "RouteDetail" key; getList returns null, not an empty
 * list, if the key is absent.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RouteDetailResponse {
    @SerializedName("RouteDetail")
    private List<RouteDetail> list;

    public List<RouteDetail> getList() {
        return list;
    }

    public void setList(List<RouteDetail> list) {
        this.list = list;
    }
}
