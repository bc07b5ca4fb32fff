/*
 * Wraps a Gson-parsed response whose JSON array under the key NoOrders becomes a list of
 * OM_NoOrder entries.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OM_NoOrderResponse {
    @SerializedName("NoOrders")
    private List<OM_NoOrder> list;

    public List<OM_NoOrder> getList() {
        return list;
    }

    public void setList(List<OM_NoOrder> list) {
        this.list = list;
    }
}
