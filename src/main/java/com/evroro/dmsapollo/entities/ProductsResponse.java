package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An empty Products array gives an empty list rather than null, so callers check for both.
 */
public class ProductsResponse {

    /**
     * Wraps the Products array, and is null when that key is missing from the response.
     */
    @SerializedName("Products")
    private List<Product> list;

    public List<Product> getList() {
        return list;
    }

    public void setList(List<Product> list) {
        this.list = list;
    }
}
