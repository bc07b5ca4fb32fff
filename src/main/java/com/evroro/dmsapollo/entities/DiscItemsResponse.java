package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Top-level shape of the DiscItems response; other keys in the body are ignored.
 */
public class DiscItemsResponse {

    /**
     * Wraps the DiscItems array, and is null when that key is missing from the response.
     */
    @SerializedName("DiscItems")
    private List<DiscItems> list;

    public List<DiscItems> getList() {
        return list;
    }

    public void setList(List<DiscItems> list) {
        this.list = list;
    }
}
