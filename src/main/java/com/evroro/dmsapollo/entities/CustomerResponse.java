package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Top-level object of the customer answer; Gson skips any other keys in it.
 */
public class CustomerResponse {

    /**
     * Wraps the Customers array, and is null when that key is missing from the response.
     */
    @SerializedName("Customers")
    private List<Customer> list;

    public List<Customer> getList() {
        return list;
    }

    public void setList(List<Customer> list) {
        this.list = list;
    }
}
