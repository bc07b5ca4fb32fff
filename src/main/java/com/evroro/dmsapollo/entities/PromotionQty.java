/*
 * Carries one quantity promotion entry: qty and breakQty, breakAmt and discAmt, the units involved
 * with a conversion factor, bundle settings as text, and product and line identifiers. The no-arg
 * constructor gives non-null empty unit strings, and the fourteen-argument constructor sets the
 * core values. The eight remaining fields, such as discID, type, giftProduct and onlyOneOrder, are
 * left null by both constructors and come only from setters.
 */
package com.evroro.dmsapollo.entities;

public class PromotionQty {
    private int qty;
    private int breakQty;
    private int cnvtFact;
    private String poUnit;
    private String giftUnit;
    private String unit1;
    private String fromUnit;
    private String toUnit;
    private String descr;
    private String discID;
    private String discSeqID;
    private double discAmt;
    private double breakAmt;

    /**
     * bundleAmt and bundleQty are Strings, unlike breakAmt and breakQty above, so comparing them
     * with those needs a parse.
     */
    private String bundleOrItem;
    private String bundleAmt;
    private String bundleQty;
    private String lineref;
    private String type;
    private String nameProduct;
    private String giftProduct;
    private String bottleCode;
    private String onlyOneOrder;


    /**
     * Setting qty and cnvtFact to 0 only repeats their defaults. The real effect is that poUnit,
     * giftUnit, fromUnit and toUnit start as "" instead of null, while unit1, descr and the other
     * Strings stay null.
     */
    public PromotionQty() {
        this.qty = 0;
        this.cnvtFact = 0;
        this.poUnit = "";
        this.giftUnit = "";
        this.fromUnit = "";
        this.toUnit = "";
    }


    /**
     * The parameters begin with qty, cnvtFact, breakQty, three ints in an order unlike the fields,
     * so swapped values compile; new PromotionQty(2, 24, 10, ...) stores qty 2, cnvtFact 24 and
     * breakQty 10.
     */
    public PromotionQty(int qty, int cnvtFact, int breakQty, String poUnit, String giftUnit, String fromUnit,
                        String toUnit, String descr, double discAmt, double breakAmt, String bundleOrItem,
                        String bundleAmt, String bundleQty, String lineref) {
        this.qty = qty;
        this.cnvtFact = cnvtFact;
        this.breakQty = breakQty;
        this.poUnit = poUnit;
        this.giftUnit = giftUnit;
        this.fromUnit = fromUnit;
        this.toUnit = toUnit;
        this.descr = descr;
        this.discAmt = discAmt;
        this.breakAmt = breakAmt;
        this.bundleOrItem = bundleOrItem;
        this.bundleAmt = bundleAmt;
        this.bundleQty = bundleQty;
        this.lineref = lineref;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * unit1 is set only through this setter; neither constructor touches it.
     */
    public String getUnit1() {
        return unit1;
    }

    public void setUnit1(String unit1) {
        this.unit1 = unit1;
    }

    public String getBottleCode() {
        return bottleCode;
    }

    public void setBottleCode(String bottleCode) {
        this.bottleCode = bottleCode;
    }

    public String getNameProduct() {
        return nameProduct;
    }

    public void setNameProduct(String nameProduct) {
        this.nameProduct = nameProduct;
    }

    public String getGiftProduct() {
        return giftProduct;
    }

    public void setGiftProduct(String giftProduct) {
        this.giftProduct = giftProduct;
    }

    /**
     * Spelled lineref here but lineRef in Product and PromotionDetail, so name-based copying
     * between them must use each spelling.
     */
    public String getLineref() {
        return lineref;
    }

    public void setLineref(String lineref) {
        this.lineref = lineref;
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

    public int getBreakQty() {
        return breakQty;
    }

    public void setBreakQty(int breakQty) {
        this.breakQty = breakQty;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public int getCnvtFact() {
        return cnvtFact;
    }

    public void setCnvtFact(int cnvtFact) {
        this.cnvtFact = cnvtFact;
    }

    public String getPoUnit() {
        return poUnit;
    }

    public void setPoUnit(String poUnit) {
        this.poUnit = poUnit;
    }

    public String getGiftUnit() {
        return giftUnit;
    }

    public void setGiftUnit(String giftUnit) {
        this.giftUnit = giftUnit;
    }

    public String getFromUnit() {
        return fromUnit;
    }

    public void setFromUnit(String fromUnit) {
        this.fromUnit = fromUnit;
    }

    public String getToUnit() {
        return toUnit;
    }

    public void setToUnit(String toUnit) {
        this.toUnit = toUnit;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public double getDiscAmt() {
        return discAmt;
    }

    public void setDiscAmt(double discAmt) {
        this.discAmt = discAmt;
    }

    public double getBreakAmt() {
        return breakAmt;
    }

    public void setBreakAmt(double breakAmt) {
        this.breakAmt = breakAmt;
    }

    public String getBundleOrItem() {
        return bundleOrItem;
    }

    public void setBundleOrItem(String bundleOrItem) {
        this.bundleOrItem = bundleOrItem;
    }

    public String getBundleAmt() {
        return bundleAmt;
    }

    public void setBundleAmt(String bundleAmt) {
        this.bundleAmt = bundleAmt;
    }

    public String getBundleQty() {
        return bundleQty;
    }

    public void setBundleQty(String bundleQty) {
        this.bundleQty = bundleQty;
    }

    /**
     * onlyOneOrder is text, not a boolean, and stays null unless this setter runs, since neither
     * constructor sets it.
     */
    public void setOnlyOneOrder(String onlyOneOrder) {
        this.onlyOneOrder = onlyOneOrder;
    }


    public String getOnlyOneOrder() {
        return onlyOneOrder;
    }
}
