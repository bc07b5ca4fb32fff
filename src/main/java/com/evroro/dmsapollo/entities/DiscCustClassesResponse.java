package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Top-level shape Gson reads the customer class response into; other keys in the body are ignored.
 */
public class DiscCustClassesResponse {

    /**
     * Wraps the DiscCustClasses array, and is null when that key is missing from the response.
     */
    @SerializedName("DiscCustClasses")
    private List<DiscCustClasses> list;

    public List<DiscCustClasses> getList() {
        return list;
    }

    public void setList(List<DiscCustClasses> list) {
        this.list = list;
    }
}
