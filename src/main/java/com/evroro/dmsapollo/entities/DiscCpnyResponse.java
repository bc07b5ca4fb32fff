package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Top-level object of the discount-company answer; Gson skips any other keys in it.
 */
public class DiscCpnyResponse {

    /**
     * Wraps the DiscCpnys array, and is null when that key is missing from the response.
     */
    @SerializedName("DiscCpnys")
    private List<DiscCpny> list;

    public List<DiscCpny> getList() {
        return list;
    }

    public void setList(List<DiscCpny> list) {
        this.list = list;
    }
}
