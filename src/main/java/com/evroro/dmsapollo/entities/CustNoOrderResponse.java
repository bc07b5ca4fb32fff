/*
 * Wraps the JSON array under "CustNoOrders" as a list of CustNoOrder; the list stays null when the
 * key is absent.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CustNoOrderResponse {

    @SerializedName("CustNoOrders")
    private List<CustNoOrder> list;

    public List<CustNoOrder> getList() {
        return list;
    }

    public void setList(List<CustNoOrder> list) {
        this.list = list;
    }
}
