package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Top-level shape of the item class response; only the DiscItemClasses key is read.
 */
public class DiscItemClassesResponse {

    /**
     * Wraps the DiscItemClasses array, and is null when that key is missing from the response.
     */
    @SerializedName("DiscItemClasses")
    private List<DiscItemClasses> list;

    public List<DiscItemClasses> getList() {
        return list;
    }

    public void setList(List<DiscItemClasses> list) {
        this.list = list;
    }
}
