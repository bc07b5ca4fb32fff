/*
 * Mutable holder for one discount line, filled field by field through setters from query results
 * and read back through getters. It has no JSON mapping and no logic. Break rules, types and
 * amounts are all kept as strings, and the gift list is attached separately through setList.
 */
package com.evroro.dmsapollo.entities;

import java.util.List;

/**
 * A promotion line that applies to the current customer and product, read from the local discount
 * tables.
 */
public class DiscSeq_DiscCpny {

    private String cpnyCode;

    private String breakBy;

    private String discFor;

    private String discSeqID;

    private String discID;

    private String discClass;

    private String discType;

    private String proAplForItem;

    /**
     * Break thresholds and the discount amount are text, so compare them only after parsing: as
     * strings "10" sorts before "9".
     */
    private String breakQty;

    private String breakAmt;

    private String discAmt;

    /**
     * The unit is stored as given and is not checked against the product's units.
     */
    private String unit;

    private String lineRef;

    /**
     * The free items of a gift line.
     */
    private List<PromotionQty> list;

    public void setCpnyCode(String cpnyCode) {
        this.cpnyCode = cpnyCode;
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

    public String getDiscSeqID() {
        return discSeqID;
    }

    public void setDiscSeqID(String discSeqID) {
        this.discSeqID = discSeqID;
    }

    public String getDiscID() {
        return discID;
    }

    public void setDiscID(String discID) {
        this.discID = discID;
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

    public String getProAplForItem() {
        return proAplForItem;
    }

    public void setProAplForItem(String proAplForItem) {
        this.proAplForItem = proAplForItem;
    }

    public String getBreakQty() {
        return breakQty;
    }

    public void setBreakQty(String breakQty) {
        this.breakQty = breakQty;
    }

    public String getBreakAmt() {
        return breakAmt;
    }

    public void setBreakAmt(String breakAmt) {
        this.breakAmt = breakAmt;
    }

    public String getDiscAmt() {
        return discAmt;
    }

    public void setDiscAmt(String discAmt) {
        this.discAmt = discAmt;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getLineRef() {
        return lineRef;
    }

    public void setLineRef(String lineRef) {
        this.lineRef = lineRef;
    }

    /**
     * Returns the stored reference, which is null until setList is called; callers that edit it
     * change this object's list.
     */
    public List<PromotionQty> getList() {
        return list;
    }

    public void setList(List<PromotionQty> list) {
        this.list = list;
    }
}
