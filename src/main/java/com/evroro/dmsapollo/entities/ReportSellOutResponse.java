/*
 * Holds the list Gson reads from the "ReportSellOuts" key; getList returns null, not an empty
 * list, when that key is absent.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReportSellOutResponse {
    @SerializedName("ReportSellOuts")
    private List<ReportSellOut> list;

    public List<ReportSellOut> getList() {
        return list;
    }

    public void setList(List<ReportSellOut> list) {
        this.list = list;
    }
}
