/*
 * Wraps the JSON array under "SI_Cycles" as a list of Cycle objects, null if the key is missing.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CycleResponse {

    @SerializedName("SI_Cycles")
    private List<Cycle> list;

    public List<Cycle> getList() {
        return list;
    }

    public void setList(List<Cycle> list) {
        this.list = list;
    }
}
