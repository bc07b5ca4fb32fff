/*
 * Wraps the list under the "SalesPriceApplyFor" key; when that key is missing, getList returns
 * null rather than an empty list.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SalesPriceApplyForResponse {
    @SerializedName("SalesPriceApplyFor")
    private List<SalesPriceApplyFor> list;

    public List<SalesPriceApplyFor> getList() {
        return list;
    }

    public void setList(List<SalesPriceApplyFor> list) {
        this.list = list;
    }
}
