/*
 * Holds one integer per named step, such as Checkin, POSM, Orders and Shipping, read from the
 * matching capitalised JSON keys. The fields are ints, so a key missing from the JSON leaves its
 * field at 0. Gson fills it through the no-argument constructor; code can use the eight-argument
 * one instead, and setters change single values afterwards.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

public class StepConfig {
    @SerializedName("Checkin")
    private int Checkin;
    @SerializedName("Feedback")
    private int Feedback;
    @SerializedName("Merchandizing")
    private int Merchandizing;
    @SerializedName("OutletPicsTracking")
    private int OutletPicsTracking;
    @SerializedName("POSM")
    private int POSM;
    @SerializedName("CheckCountStock")
    private int CheckCountStock;
    @SerializedName("Orders")
    private int Orders;
    @SerializedName("Shipping")
    private int  Shipping;

    /**
     * The POSM parameter has the same name as its field, so this.POSM is needed; the other
     * parameters differ from their fields only in the case of the first letter, so the bare names
     * on the left already mean the fields. All eight are int, so a swapped pair still compiles.
     */
    public StepConfig(int checkin, int feedback, int merchandizing, int outletPicsTracking, int POSM, int checkCountStock, int orders, int shipping) {
        Checkin = checkin;
        Feedback = feedback;
        Merchandizing = merchandizing;
        OutletPicsTracking = outletPicsTracking;
        this.POSM = POSM;
        CheckCountStock = checkCountStock;
        Orders = orders;
        Shipping = shipping;
    }

    public StepConfig() {
    }

    public int getCheckCountStock() {
        return CheckCountStock;
    }

    public int getCheckin() {
        return Checkin;
    }

    public int getFeedback() {
        return Feedback;
    }

    public int getMerchandizing() {
        return Merchandizing;
    }

    public int getOrders() {
        return Orders;
    }

    public int getOutletPicsTracking() {
        return OutletPicsTracking;
    }

    public int getPOSM() {
        return POSM;
    }

    public int getShipping() {
        return Shipping;
    }

    public void setCheckCountStock(int checkCountStock) {
        CheckCountStock = checkCountStock;
    }

    public void setCheckin(int checkin) {
        Checkin = checkin;
    }

    public void setFeedback(int feedback) {
        Feedback = feedback;
    }

    public void setMerchandizing(int merchandizing) {
        Merchandizing = merchandizing;
    }

    public void setOrders(int orders) {
        Orders = orders;
    }

    public void setOutletPicsTracking(int outletPicsTracking) {
        OutletPicsTracking = outletPicsTracking;
    }

    public void setPOSM(int POSM) {
        this.POSM = POSM;
    }

    public void setShipping(int shipping) {
        Shipping = shipping;
    }
}
