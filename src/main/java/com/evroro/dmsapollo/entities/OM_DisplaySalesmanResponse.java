/*
 * Wraps a Gson-parsed response whose JSON array under the key results becomes a list of
 * OM_DisplaySalesman records.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OM_DisplaySalesmanResponse {
    @SerializedName("results")
    private List<OM_DisplaySalesman> list;

    public List<OM_DisplaySalesman> getList() {
        return list;
    }

    public void setList(List<OM_DisplaySalesman> list) {
        this.list = list;
    }
}
