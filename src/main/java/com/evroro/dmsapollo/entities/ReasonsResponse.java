package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An empty Reasons array gives an empty list, so callers check for null and empty.
 */
public class ReasonsResponse {

    /**
     * Wraps the Reasons array, and is null when that key is missing from the response.
     */
    @SerializedName("Reasons")
    private List<Reason> list;

    public List<Reason> getList() {
        return list;
    }

    public void setList(List<Reason> list) {
        this.list = list;
    }
}
