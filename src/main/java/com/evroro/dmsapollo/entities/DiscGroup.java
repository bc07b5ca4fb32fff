/*
 * Mutable holder that other code fills through setters. It carries the codes of a discount line,
 * the rules copied from it (break, class, apply-for, discount-for), and the accumulated amount,
 * quantity and product list. Nothing here validates or computes anything, so each value is
 * whatever the last setter call stored.
 */
package com.evroro.dmsapollo.entities;

import java.util.List;

/**
 * Running totals of the ordered products that fall under one group discount line.
 */
public class DiscGroup {

    private String discID;

    private String discSeqID;

    private String lineRef;

    private String breakby;

    private String discClass;

    private String proAplForItem;

    private String discFor;

    private String productCode;

    /**
     * Starts at 0.0 on a new instance, so an accumulator can add straight to it with
     * setAmount(getAmount() + x); lines worth 12.5 and 7.5 leave 20.0.
     */
    private double amount;

    /**
     * Starts at 0 and is an int, so a running sum past Integer.MAX_VALUE wraps to a negative
     * number.
     */
    private int qty;

    /**
     * Null until setList is called, so a list must be supplied before products are added. The
     * setter stores the reference it is given, so later changes to that list show through getList.
     */
    private List<Product> list;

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

    public void setLineRef(String lineRef) {
        this.lineRef = lineRef;
    }

    public String getBreakby() {
        return breakby;
    }

    public void setBreakby(String breakby) {
        this.breakby = breakby;
    }

    public String getDiscClass() {
        return discClass;
    }

    public void setDiscClass(String discClass) {
        this.discClass = discClass;
    }

    public String getProAplForItem() {
        return proAplForItem;
    }

    public void setProAplForItem(String proAplForItem) {
        this.proAplForItem = proAplForItem;
    }

    public String getDiscFor() {
        return discFor;
    }

    public void setDiscFor(String discFor) {
        this.discFor = discFor;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public List<Product> getList() {
        return list;
    }

    public void setList(List<Product> list) {
        this.list = list;
    }
}
