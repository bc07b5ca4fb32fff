/*
 * Mutable holder, built empty and filled through setters, for one customer's visit schedule. It
 * holds codes, a date range, a sort order, a weekly count, and a flag plus a sort value for each
 * of the seven weekdays. Every field has a getter and a setter, and nothing ties the fields
 * together; for example, nothing checks that numFre matches how many day flags are true.
 */
package com.evroro.dmsapollo.entities;

/**
 * The visit days of a new customer, read from the OM_Frequency table for upload.
 */
public class OM_Frequency {

    private String cpnyCode;

    private String customerCode;

    private String salesmanCode;

    /**
     * A string code, distinct from the numeric count kept in numFre.
     */
    private String frequency;

    /**
     * Both dates are text, and no check keeps fromDate before toDate.
     */
    private String fromDate;

    private String toDate;

    /**
     * The sort order is text, so "10" sorts before "9" when compared as strings; parse it before
     * ordering.
     */
    private String visitSort;

    /**
     * Visits per week, as text.
     */
    private String numFre;

    /**
     * The day flags default to false, so a new instance has no visit day until setters mark some.
     * Setting only monday and thursday, for example, gives two true flags.
     */
    private boolean monday;

    private boolean tuesday;

    private boolean wednesday;

    private boolean thursday;

    private boolean friday;

    private boolean saturday;

    private boolean sunday;

    /**
     * Each day's sort value is independent of that day's flag. A sort value can be set for a day
     * whose flag is false, and it is kept as given.
     */
    private String monSort;

    private String tueSort;

    private String wedSort;

    private String thuSort;

    private String friSort;

    private String satSort;

    private String sunSort;

    public String getCpnyCode() {
        return cpnyCode;
    }

    public void setCpnyCode(String cpnyCode) {
        this.cpnyCode = cpnyCode;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public String getSalesmanCode() {
        return salesmanCode;
    }

    public void setSalesmanCode(String salesmanCode) {
        this.salesmanCode = salesmanCode;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public String getVisitSort() {
        return visitSort;
    }

    public void setVisitSort(String visitSort) {
        this.visitSort = visitSort;
    }

    /**
     * Returns null until setNumFre is called, since no default is assigned.
     */
    public String getNumFre() {
        return numFre;
    }

    public void setNumFre(String numFre) {
        this.numFre = numFre;
    }

    public boolean isMonday() {
        return monday;
    }

    public void setMonday(boolean monday) {
        this.monday = monday;
    }

    public boolean isTuesday() {
        return tuesday;
    }

    public void setTuesday(boolean tuesday) {
        this.tuesday = tuesday;
    }

    public boolean isWednesday() {
        return wednesday;
    }

    public void setWednesday(boolean wednesday) {
        this.wednesday = wednesday;
    }

    public boolean isThursday() {
        return thursday;
    }

    public void setThursday(boolean thursday) {
        this.thursday = thursday;
    }

    public boolean isFriday() {
        return friday;
    }

    public void setFriday(boolean friday) {
        this.friday = friday;
    }

    public boolean isSaturday() {
        return saturday;
    }

    public void setSaturday(boolean saturday) {
        this.saturday = saturday;
    }

    public boolean isSunday() {
        return sunday;
    }

    public void setSunday(boolean sunday) {
        this.sunday = sunday;
    }

    public String getMonSort() {
        return monSort;
    }

    public void setMonSort(String monSort) {
        this.monSort = monSort;
    }

    public String getTueSort() {
        return tueSort;
    }

    public void setTueSort(String tueSort) {
        this.tueSort = tueSort;
    }

    public String getWedSort() {
        return wedSort;
    }

    public void setWedSort(String wedSort) {
        this.wedSort = wedSort;
    }

    public String getThuSort() {
        return thuSort;
    }

    public void setThuSort(String thuSort) {
        this.thuSort = thuSort;
    }

    public String getFriSort() {
        return friSort;
    }

    public void setFriSort(String friSort) {
        this.friSort = friSort;
    }

    public String getSatSort() {
        return satSort;
    }

    public void setSatSort(String satSort) {
        this.satSort = satSort;
    }

    public String getSunSort() {
        return sunSort;
    }

    public void setSunSort(String sunSort) {
        this.sunSort = sunSort;
    }
}
