package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Top-level object of the discount-break answer; Gson skips any other keys in it.
 */
public class DiscBreaksResponse {

    /**
     * Wraps the DiscBreaks array, and is null when that key is missing from the response.
     */
    @SerializedName("DiscBreaks")
    private List<DiscBreaks> list;

    public List<DiscBreaks> getList() {
        return list;
    }

    public void setList(List<DiscBreaks> list) {
        this.list = list;
    }
}
