/*
 * Wraps the list of Frequency objects Gson reads from the "Frequencies" key; it stays null when
 * that key is absent.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FrequencyResponse {
    @SerializedName("Frequencies")
    private List<Frequency> list;

    public List<Frequency> getList() {
        return list;
    }

    public void setList(List<Frequency> list) {
        this.list = list;
    }
}
