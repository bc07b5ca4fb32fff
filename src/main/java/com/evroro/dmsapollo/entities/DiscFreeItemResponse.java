package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Top-level shape of the free item response; note the JSON key is the plural DiscFreeItems.
 */
public class DiscFreeItemResponse {

    /**
     * Wraps the DiscFreeItems array, and is null when that key is missing from the response.
     */
    @SerializedName("DiscFreeItems")
    private List<DiscFreeItems> list;

    public List<DiscFreeItems> getList() {
        return list;
    }

    public void setList(List<DiscFreeItems> list) {
        this.list = list;
    }
}
