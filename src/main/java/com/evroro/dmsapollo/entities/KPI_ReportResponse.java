/*
 * Wraps a Gson-parsed response whose JSON array under the key KPI_Reports is read into a list of
 * KPI_Report entries.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class KPI_ReportResponse {
    @SerializedName("KPI_Reports")
    private List<KPI_Report> list;

    public List<KPI_Report> getList() {
        return list;
    }

    public void setList(List<KPI_Report> list) {
        this.list = list;
    }
}
