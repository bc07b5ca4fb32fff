/*
 * Holds the SalesPriceDetail list read from the "SalesPriceDetails" key; getList returns null when
 * the response lacks that key.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SalesPriceDetailResponse {
    @SerializedName("SalesPriceDetails")
    private List<SalesPriceDetail> list;

    public List<SalesPriceDetail> getList() {
        return list;
    }

    public void setList(List<SalesPriceDetail> list) {
        this.list = list;
    }
}
