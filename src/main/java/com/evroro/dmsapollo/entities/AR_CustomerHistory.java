/*
 * Carries one customer history row decoded by Gson. It holds a customer code, a product code, a
 * type, a unit and a unit rate, a year, twelve values named One to Twelve, and a Total. Every
 * field is a String keyed by the JSON name in its annotation. Fields are public and each also has
 * a getter and a setter, so callers may read or write them either way.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Numeric-looking values such as Total, UnitRate and the numbered fields arrive as text, so
 * callers must parse them before doing arithmetic. A key missing from the JSON leaves its field
 * null.
 */
public class AR_CustomerHistory {
    /**
     * Each annotation spells out the JSON key exactly and case-sensitively. A field can be renamed
     * in Java without breaking decoding as long as its annotation value stays the same.
     */
    @SerializedName("CustCode")
    public String CustCode;
    @SerializedName("Eight")
    public String Eight;
    @SerializedName("Eleven")
    public String Eleven;
    @SerializedName("Five")
    public String Five;
    @SerializedName("Four")
    public String Four;
    @SerializedName("Nine")
    public String Nine;
    @SerializedName("One")
    public String One;
    @SerializedName("ProductCode")
    public String ProductCode;
    @SerializedName("Seven")
    public String Seven;
    @SerializedName("Six")
    public String Six;
    @SerializedName("Ten")
    public String Ten;
    @SerializedName("Three")
    public String Three;
    /**
     * Total is stored as received. Nothing in this class sums One through Twelve into it or checks
     * that it agrees with them.
     */
    @SerializedName("Total")
    public String Total;
    @SerializedName("Twelve")
    public String Twelve;
    @SerializedName("Two")
    public String Two;
    @SerializedName("Type")
    public String Type;
    @SerializedName("Unit")
    public String Unit;
    @SerializedName("UnitRate")
    public String UnitRate;
    @SerializedName("Year")
    public String Year;

    /**
     * Each getter returns its field unchanged. Because the fields are public, a value read here
     * may have been set directly rather than through a setter.
     */
    public String getProductCode() {
        return  ProductCode;
    }

    public String getCustCode() {
        return CustCode;
    }

    public String getEight() {
        return Eight;
    }

    public String getEleven() {
        return Eleven;
    }

    public String getFive() {
        return Five;
    }

    public String getFour() {
        return Four;
    }

    public String getOne() {
        return One;
    }

    public String getNine() {
        return Nine;
    }

    public String getType(){
        return Type;
    }

    public String getSeven() {
        return Seven;
    }

    public String getSix() {
        return Six;
    }

    public String getTen() {
        return Ten;
    }

    public String getThree() {
        return Three;
    }

    public String getTotal() {
        return Total;
    }

    public String getTwelve() {
        return Twelve;
    }

    public String getTwo() {
        return Two;
    }

    public String getUnit() {
        return Unit;
    }
    public String getUnitRate() {
        return UnitRate;
    }

    public String getYear() {
        return Year;
    }


    /**
     * Setters store the given reference as is, with no trimming or validation. Passing null clears
     * the value.
     */
    public void setProductCode(String productCode) {
        ProductCode = productCode;
    }

    public void setCustCode(String custCode){
        CustCode = custCode;
    }

    public void setEight(String eight) {
        Eight = eight;
    }

    public void setEleven(String eleven) {
        Eleven = eleven;
    }

    public void setFive(String five) {
        Five = five;
    }

    public void setFour(String four) {
        Four = four;
    }

    public void setOne(String one) {
        One = one;
    }

    public void setNine(String nine) {
        Nine = nine;
    }

    public void setSeven(String seven) {
        Seven = seven;
    }

    public void setSix(String six) {
        Six = six;
    }

    public void setTen(String ten) {
        Ten = ten;
    }

    public void setThree(String three) {
        Three = three;
    }

    public void setTotal(String total) {
        Total = total;
    }

    public void setTwelve(String twelve) {
        Twelve = twelve;
    }

    public void setTwo(String two) {
        Two = two;
    }

    public void setType(String type) {
        Type = type;
    }

    public void setUnit(String unit) {
        Unit = unit;
    }

    public void setUnitRate(String unitRate){
        UnitRate = unitRate;
    }

    public void setYear(String year){
        Year = year;
    }
}
