/*
 * Holds revenue figures for one customer, read from JSON keys such as "AVG_AMOUNT", "Amount_1" to
 * "Amount_3", "AmountTotal" and "SUMCurrent". The amounts are primitive doubles, so missing keys
 * read as 0.0, while the month count and SKU stay Strings. Nothing here computes the average or
 * the total from the three amounts; each value is stored as received.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

public class CustomerInfo {
    @SerializedName("CustCode")
    private String custCode;

    /**
     * Field and accessor names keep a lower-case first letter before the key's capitals, giving
     * getaVG_AMOUNT and getsKU. JSON binding uses only the annotation keys, so renaming the fields
     * does not change the JSON format.
     */
    @SerializedName("AVG_AMOUNT")
    private double aVG_AMOUNT;

    @SerializedName("Amount_1")
    private double amount_1;

    @SerializedName("Amount_2")
    private double amount_2;

    @SerializedName("Amount_3")
    private double amount_3;

    @SerializedName("AmountTotal")
    private double amountTotal;

    @SerializedName("NumOfMonth")
    private String numOfMonth;

    @SerializedName("SKU")
    private String sKU;

    @SerializedName("SUMCurrent")
    private double sUMCurrent;

    /**
     * Gson uses this empty constructor when reading. The nine-argument constructor below is for
     * building instances in code and takes the values in field order.
     */
    public CustomerInfo() {
    }

    public CustomerInfo(String custCode, double aVG_AMOUNT, double amount_1, double amount_2, double amount_3, double amountTotal, String numOfMonth, String sKU, double sUMCurrent) {
        this.custCode = custCode;
        this.aVG_AMOUNT = aVG_AMOUNT;
        this.amount_1 = amount_1;
        this.amount_2 = amount_2;
        this.amount_3 = amount_3;
        this.amountTotal = amountTotal;
        this.numOfMonth = numOfMonth;
        this.sKU = sKU;
        this.sUMCurrent = sUMCurrent;
    }

    public String getCustCode() {
        return custCode;
    }

    public void setCustCode(String custCode) {
        this.custCode = custCode;
    }

    public double getaVG_AMOUNT() {
        return aVG_AMOUNT;
    }

    public void setaVG_AMOUNT(double aVG_AMOUNT) {
        this.aVG_AMOUNT = aVG_AMOUNT;
    }

    public double getAmount_1() {
        return amount_1;
    }

    public void setAmount_1(double amount_1) {
        this.amount_1 = amount_1;
    }

    public double getAmount_2() {
        return amount_2;
    }

    public void setAmount_2(double amount_2) {
        this.amount_2 = amount_2;
    }

    public double getAmount_3() {
        return amount_3;
    }

    public void setAmount_3(double amount_3) {
        this.amount_3 = amount_3;
    }

    public double getAmountTotal() {
        return amountTotal;
    }

    public void setAmountTotal(double amountTotal) {
        this.amountTotal = amountTotal;
    }

    public String getNumOfMonth() {
        return numOfMonth;
    }

    public void setNumOfMonth(String numOfMonth) {
        this.numOfMonth = numOfMonth;
    }

    public String getsKU() {
        return sKU;
    }

    public void setsKU(String sKU) {
        this.sKU = sKU;
    }

    public double getsUMCurrent() {
        return sUMCurrent;
    }

    public void setsUMCurrent(double sUMCurrent) {
        this.sUMCurrent = sUMCurrent;
    }
}
