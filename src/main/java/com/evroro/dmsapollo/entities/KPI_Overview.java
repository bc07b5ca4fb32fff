/*
 * Holds one KPI row for an overview, mapped by Gson from JSON keys, some with underscores. Every
 * value, including target, daily and monthly progress, remainder and percent, is stored as a
 * String, so callers must parse numbers themselves and handle null for missing keys.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

public class KPI_Overview {
    @SerializedName("KPICode")
    private String kpiCode;
    @SerializedName("Descr")
    private String descr;
    /**
     * A String, so sorting by it compares text: "10" sorts before "9" unless parsed as a number
     * first.
     */
    @SerializedName("SortNbr")
    private String sortNbr;
    @SerializedName("Target")
    private String target;
    /**
     * The "Process_Today" and "Process_Month" keys map to camel-case fields; renaming a field does
     * not change the key read, but editing the annotation does.
     */
    @SerializedName("Process_Today")
    private String processToday;
    @SerializedName("Process_Month")
    private String processMonth;
    @SerializedName("Remain")
    private String remain;
    @SerializedName("Percent")
    private String percent;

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

    public String getProcessToday() {
        return processToday;
    }

    public void setProcessToday(String processToday) {
        this.processToday = processToday;
    }

    public String getProcessMonth() {
        return processMonth;
    }

    public void setProcessMonth(String processMonth) {
        this.processMonth = processMonth;
    }

    public String getRemain() {
        return remain;
    }

    public void setRemain(String remain) {
        this.remain = remain;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }
}
