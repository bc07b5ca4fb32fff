/*
 * Gson target for one visit-frequency option, a code, a label and a weekly count, with setters so
 * instances can also be built by hand.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

public class Frequency {

    @SerializedName("Code")
    private String code;

    @SerializedName("Descr")
    private String descr;

    /**
     * Visits per week.
     */
    @SerializedName("Frequency")
    private int frequency;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    /**
     * Returns 0 when the Frequency key was absent, because int fields default to zero.
     */
    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    /**
     * Returns the descr, the text an ArrayAdapter shows for this item.
     */
    @Override
    public String toString() {
        // Returns null when descr was never set, since no fallback text is applied.
        return descr;
    }
}
