/*
 * Reads the "DayOfWork" and "DayOfCurrent" values as text and "Process" as a float.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

public class DayOfWork {

    @SerializedName("DayOfWork")
    private String dayOfWork;

    @SerializedName("DayOfCurrent")
    private String dayOfCurrent;

    /**
     * A primitive float, so a missing or null "Process" key leaves 0.0f; the two day values are
     * not parsed or compared with it here.
     */
    @SerializedName("Process")
    private float process;

    public String getDayOfWork() {
        return dayOfWork;
    }

    public void setDayOfWork(String dayOfWork) {
        this.dayOfWork = dayOfWork;
    }

    public String getDayOfCurrent() {
        return dayOfCurrent;
    }

    public void setDayOfCurrent(String dayOfCurrent) {
        this.dayOfCurrent = dayOfCurrent;
    }

    public float getProcess() {
        return process;
    }

    public void setProcess(float process) {
        this.process = process;
    }
}
