package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An empty ProductGroups array gives an empty list rather than null, so callers check for both.
 */
public class ProductGroupResponse {

    /**
     * Wraps the ProductGroups array, and is null when that key is missing from the response.
     */
    @SerializedName("ProductGroups")
    private List<ProductGroup> list;

    public List<ProductGroup> getList() {
        return list;
    }

    public void setList(List<ProductGroup> list) {
        this.list = list;
    }
}
