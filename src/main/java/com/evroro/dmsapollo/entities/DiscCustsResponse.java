package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Top-level shape of the DiscCusts response; Gson ignores any other keys in the body.
 */
public class DiscCustsResponse {

    /**
     * Wraps the DiscCusts array, and is null when that key is missing from the response.
     */
    @SerializedName("DiscCusts")
    private List<DiscCusts> list;

    public List<DiscCusts> getList() {
        return list;
    }

    public void setList(List<DiscCusts> list) {
        this.list = list;
    }
}
