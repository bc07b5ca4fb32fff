package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An empty Taxes array gives an empty list, so callers check for null and empty.
 */
public class TaxResponse {

    /**
     * Wraps the Taxes array, and is null when that key is missing from the response.
     */
    @SerializedName("Taxes")
    private List<Tax> list;

    public List<Tax> getList() {
        return list;
    }

    public void setList(List<Tax> list) {
        this.list = list;
    }
}
