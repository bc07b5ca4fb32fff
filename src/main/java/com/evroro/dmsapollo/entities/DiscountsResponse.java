/*
 * Wraps the list Gson reads from the "Discounts" key; getList returns null if that key is absent.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DiscountsResponse {
    @SerializedName("Discounts")
    private List<Discounts> list;

    public List<Discounts> getList() {
        return list;
    }

    public void setList(List<Discounts> list) {
        this.list = list;
    }
}
