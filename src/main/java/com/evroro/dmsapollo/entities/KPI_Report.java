/*
 * Holds one KPI report row mapped from JSON by Gson; like KPI_Overview it keeps code, description,
 * sort number and target as Strings, but has a single "Process" value instead of daily and monthly
 * ones.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

public class KPI_Report {
    @SerializedName("KPICode")
    private String kpiCode;
    @SerializedName("Descr")
    private String descr;
    @SerializedName("SortNbr")
    private String sortNbr;
    @SerializedName("Target")
    private String target;
    /**
     * Stored as text, so any comparison against target needs both values parsed first.
     */
    @SerializedName("Process")
    private String process;

    public String getKpiCode() {
        return kpiCode;
    }

    public void setKpiCode(String kpiCode) {
        this.kpiCode = kpiCode;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getSortNbr() {
        return sortNbr;
    }

    public void setSortNbr(String sortNbr) {
        this.sortNbr = sortNbr;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getProcess() {
        return process;
    }

    public void setProcess(String process) {
        this.process = process;
    }
}
