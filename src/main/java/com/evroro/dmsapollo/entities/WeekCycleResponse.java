/*
 * Reads the "SI_WeekCycle" key into a list of Cycle entries; getList is null when the key is
 * absent.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WeekCycleResponse {
    @SerializedName("SI_WeekCycle")
    private List<Cycle> list;

    public List<Cycle> getList() {
        return list;
    }

    public void setList(List<Cycle> list) {
        this.list = list;
    }
}
