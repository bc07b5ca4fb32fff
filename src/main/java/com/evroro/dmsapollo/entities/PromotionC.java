/*
 * Groups one promotion line: its type, conversion factor, price and line discount, both absolute
 * and percent, sit beside box and odd text and a list of Product entries, with the chosen one
 * recorded as a String.
 */
package com.evroro.dmsapollo.entities;

import java.util.List;

public class PromotionC {
    private String type;
    private int cnvtFact;
    /**
     * lineDisc and lineDiscPercent are stored separately, and nothing here derives one from the
     * other.
     */
    private double price, lineDisc, lineDiscPercent;
    private String box;
    private String odd;
    private String code, name;
    private List<Product> listProductPromotion;
    private String productSelected;

    public double getLineDiscPercent() {
        return lineDiscPercent;
    }

    public void setLineDiscPercent(double lineDiscPercent) {
        this.lineDiscPercent = lineDiscPercent;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCnvtFact() {
        return cnvtFact;
    }

    public void setCnvtFact(int cnvtFact) {
        this.cnvtFact = cnvtFact;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getLineDisc() {
        return lineDisc;
    }

    public void setLineDisc(double lineDisc) {
        this.lineDisc = lineDisc;
    }

    /**
     * Returns "" in place of null, so a caller can concatenate or compare box without a null check
     * even before setBox runs; getOdd does the same.
     */
    public String getBox() {
        return box == null ? "" : box;
    }

    public void setBox(String box) {
        this.box = box;
    }

    public String getOdd() {
        return odd == null ? "" : odd;
    }

    public void setOdd(String odd) {
        this.odd = odd;
    }

    public String getProductSelected() {
        return productSelected;
    }

    public void setProductSelected(String productSelected) {
        this.productSelected = productSelected;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored list itself, so changes made through it show in this object; null until
     * set.
     */
    public List<Product> getListProductPromotion() {
        return listProductPromotion;
    }

    public void setListProductPromotion(List<Product> listProductPromotion) {
        this.listProductPromotion = listProductPromotion;
    }

}
