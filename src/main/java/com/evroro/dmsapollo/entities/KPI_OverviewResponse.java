/*
 * Wraps the list Gson reads from the "KPI_Overviews" key; getList returns null when that key is
 * absent.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class KPI_OverviewResponse {
    @SerializedName("KPI_Overviews")
    private List<KPI_Overview> list;

    public List<KPI_Overview> getList() {
        return list;
    }

    public void setList(List<KPI_Overview> list) {
        this.list = list;
    }
}
