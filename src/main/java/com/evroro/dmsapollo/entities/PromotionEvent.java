/*
 * Describes one promotion header for a company: its class, type, identifiers, active flag, break
 * and target settings, description and start and end dates, every one held as a String. It can be
 * built empty and filled through setters, or built in one step with the twelve-argument
 * constructor, which assigns every field.
 */
package com.evroro.dmsapollo.entities;

public class PromotionEvent {
    private String cpnyCode;
    private String discClass;
    private String discType;
    private String discID;
    private String discSeqID;
    /**
     * active is text rather than a boolean, so checks on it depend on the exact string stored.
     */
    private String active;
    private String breakBy;
    private String discFor;
    private String proAplForItem;
    private String descr;
    /**
     * Dates are kept as Strings in whatever format the source used; ordering them as text matches
     * date order only for fixed-width formats such as year-month-day.
     */
    private String startDate, endDate;


    public PromotionEvent() {
    }

    /**
     * All twelve parameters are Strings, so the compiler cannot catch two swapped arguments; the
     * order is company, class, type, id, sequence id, active, breakBy, discFor, proAplForItem,
     * descr, start, end.
     */
    public PromotionEvent(String cpnyCode, String discClass, String discType, String discID, String discSeqID, String active, String breakBy, String discFor, String proAplForItem, String descr, String startDate, String endDate) {
        this.cpnyCode = cpnyCode;
        this.discClass = discClass;
        this.discType = discType;
        this.discID = discID;
        this.discSeqID = discSeqID;
        this.active = active;
        this.breakBy = breakBy;
        this.discFor = discFor;
        this.proAplForItem = proAplForItem;
        this.descr = descr;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public String getCpnyCode() {
        return cpnyCode;
    }

    public void setCpnyCode(String cpnyCode) {
        this.cpnyCode = cpnyCode;
    }

    public String getDiscClass() {
        return discClass;
    }

    public void setDiscClass(String discClass) {
        this.discClass = discClass;
    }

    public String getDiscType() {
        return discType;
    }

    public void setDiscType(String discType) {
        this.discType = discType;
    }

    public String getDiscID() {
        return discID;
    }

    public void setDiscID(String discID) {
        this.discID = discID;
    }

    public String getDiscSeqID() {
        return discSeqID;
    }

    public void setDiscSeqID(String discSeqID) {
        this.discSeqID = discSeqID;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getBreakBy() {
        return breakBy;
    }

    public void setBreakBy(String breakBy) {
        this.breakBy = breakBy;
    }

    public String getDiscFor() {
        return discFor;
    }

    public void setDiscFor(String discFor) {
        this.discFor = discFor;
    }

    public String getProAplForItem() {
        return proAplForItem;
    }

    public void setProAplForItem(String proAplForItem) {
        this.proAplForItem = proAplForItem;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
