/*
 * Wraps a single DayOfWork object found under the "DayOfWork" key, not a list; it is null when
 * that key is missing.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

public class DayOfWorkResponse {

    @SerializedName("DayOfWork")
    private DayOfWork item;

    public DayOfWork getItem() {
        return item;
    }

    public void setItem(DayOfWork item) {
        this.item = item;
    }
}
