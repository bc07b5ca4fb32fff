/*
 * Wraps a Gson-parsed response whose array under the exact key OrderSalemans becomes a list of
 * OrderSalesman entries.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderSalesmanResponse {
    @SerializedName("OrderSalemans")
    private List<OrderSalesman> list;

    public List<OrderSalesman> getList() {
        return list;
    }

    public void setList(List<OrderSalesman> list) {
        this.list = list;
    }
}
