package com.evroro.dmsapollo.entities;

/**
 * One weekday of the visit-route grid: whether it is ticked and its visit order.
 */
public class RouteCheckbox {

    /**
     * "Mon" to "Sun".
     */
    private String code;

    private String name;

    private boolean check;

    /**
     * How many days a week the customer is visited.
     */
    private int frequency;

    /**
     * The visit order on this day.
     */
    private int fre;

    /**
     * The values are kept as given; nothing here ties check to fre, so unticking a day leaves its
     * visit order as it was.
     */
    public RouteCheckbox(String code, String name, boolean check, int frequency, int fre) {
        this.code = code;
        this.name = name;
        this.check = check;
        this.frequency = frequency;
        this.fre = fre;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public int getFrequency() {
        return frequency;
    }

    public int getFre() {
        return fre;
    }

    public void setFre(int fre) {
        this.fre = fre;
    }
}
