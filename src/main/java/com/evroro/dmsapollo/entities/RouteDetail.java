/*
 * Maps one route-visit row from JSON into twelve string fields, each tied by @SerializedName to a
 * key that must match exactly, case included. No value is parsed or checked here: dates, shifts,
 * day of week and sort order all stay as the text the server sends. Instances come either from
 * Gson or from the twelve-argument constructor.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

public class RouteDetail {
    @SerializedName("CpnyCode")
    private String cpnyCode;

    @SerializedName("RouteID")
    private String routeID;

    /**
     * The field is named code but is bound to the "CustCode" key, so getCode and setCode read and
     * write that customer code value.
     */
    @SerializedName("CustCode")
    private String code;

    @SerializedName("Status")
    private String status;

    @SerializedName("Salesman")
    private String salesman;

    @SerializedName("CycleCode")
    private String cycleCode;

    @SerializedName("VisitDate")
    private String visitDate;

    @SerializedName("Shift1")
    private String shift1;

    @SerializedName("Shift2")
    private String shift2;

    @SerializedName("Shift3")
    private String shift3;

    /**
     * The key is spelled "DayofWeek" with a lower-case o; Gson matches keys case-sensitively, so
     * changing it to "DayOfWeek" would leave this field null.
     */
    @SerializedName("DayofWeek")
    private String dayOfWeek;

    /**
     * Kept as text, so ordering by it compares characters: "10" sorts before "2" unless the caller
     * parses it to a number first.
     */
    @SerializedName("VisitSort")
    private String visitSort;

    /**
     * Twelve String parameters in a fixed order; swapping any two still compiles, so callers must
     * follow cpnyCode, routeID, code and so on. With no no-argument constructor, Gson builds
     * instances without running this one, leaving absent keys null.
     */
    public RouteDetail(String cpnyCode, String routeID, String code, String status, String salesman, String cycleCode, String visitDate, String shift1, String shift2, String shift3, String dayOfWeek, String visitSort) {
        this.cpnyCode = cpnyCode;
        this.routeID = routeID;
        this.code = code;
        this.status = status;
        this.salesman = salesman;
        this.cycleCode = cycleCode;
        this.visitDate = visitDate;
        this.shift1 = shift1;
        this.shift2 = shift2;
        this.shift3 = shift3;
        this.dayOfWeek = dayOfWeek;
        this.visitSort = visitSort;
    }

    public String getRouteID() {
        return routeID;
    }

    public void setRouteID(String routeID) {
        this.routeID = routeID;
    }

    public String getCpnyCode() {
        return cpnyCode;
    }

    public void setCpnyCode(String cpnyCode) {
        this.cpnyCode = cpnyCode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSalesman() {
        return salesman;
    }

    public void setSalesman(String salesman) {
        this.salesman = salesman;
    }

    public String getCycleCode() {
        return cycleCode;
    }

    public void setCycleCode(String cycleCode) {
        this.cycleCode = cycleCode;
    }

    public String getVisitDate() {
        return visitDate;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }

    public String getShift1() {
        return shift1;
    }

    public void setShift1(String shift1) {
        this.shift1 = shift1;
    }

    public String getShift2() {
        return shift2;
    }

    public void setShift2(String shift2) {
        this.shift2 = shift2;
    }

    public String getShift3() {
        return shift3;
    }

    public void setShift3(String shift3) {
        this.shift3 = shift3;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public String getVisitSort() {
        return visitSort;
    }

    public void setVisitSort(String visitSort) {
        this.visitSort = visitSort;
    }

}
