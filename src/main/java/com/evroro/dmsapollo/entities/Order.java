/*
 * Holds one order line in memory: the order code and dates, the SKU, a numeric full price, and
 * amount, discount, note and sync values kept as strings. Unlike the response records beside it,
 * it carries no Gson annotations. Values enter through the full constructor or the setters, and
 * the getters read them back unchanged.
 */
package com.evroro.dmsapollo.entities;

public class Order {
    private String code;
    private String date;
    private String shipDate;
    private String sku;
    /**
     * fullPrice is the only numeric field. With the empty constructor it defaults to 0.0, while
     * every String field defaults to null.
     */
    private double fullPrice;
    private String amount;
    private String linedisc;

    public Order() {
    }

    /**
     * These fields sit between the two constructors but are ordinary instance fields, initialized
     * in the same way as those above.
     */
    private String origAmt;
    private String note;

    private String isSync;
    private String groupDisc;
    private String docDisc;

    /**
     * Arguments follow the order code, date, shipDate, sku, fullPrice, amount, linedisc, origAmt,
     * note, isSync, groupDisc, docDisc. Every argument except fullPrice is a string, so misordered
     * string arguments still compile.
     */
    public Order(String code, String date, String shipDate, String sku, double fullPrice, String amount, String linedisc, String origAmt, String note, String isSync, String groupDisc, String docDisc) {
        this.code = code;
        this.date = date;
        this.shipDate = shipDate;
        this.sku = sku;
        this.fullPrice = fullPrice;
        this.amount = amount;
        this.linedisc = linedisc;
        this.origAmt = origAmt;
        this.note = note;
        this.isSync = isSync;
        this.groupDisc = groupDisc;
        this.docDisc = docDisc;
    }


    public String getDocDisc() {
        return docDisc;
    }

    public void setDocDisc(String docDisc) {
        this.docDisc = docDisc;
    }

    public String getGroupDisc() {
        return groupDisc;
    }

    public void setGroupDisc(String groupDisc) {
        this.groupDisc = groupDisc;
    }

    public String getShipDate() {
        return shipDate;
    }

    public void setShipDate(String shipDate) {
        this.shipDate = shipDate;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getLinedisc() {
        return linedisc;
    }

    public void setLinedisc(String linedisc) {
        this.linedisc = linedisc;
    }

    public String getOrigAmt() {
        return origAmt;
    }

    public void setOrigAmt(String origAmt) {
        this.origAmt = origAmt;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getIsSync() {
        return isSync;
    }

    public void setIsSync(String isSync) {
        this.isSync = isSync;
    }


    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSku() {
        return this.sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public double getFullPrice() {
        return this.fullPrice;
    }

    public void setFullPrice(double fullPrice) {
        this.fullPrice = fullPrice;
    }

}
