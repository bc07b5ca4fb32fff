package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An empty WhseLocs array gives an empty list, so callers check for null and empty.
 */
public class WhseLocsResponse {

    /**
     * Wraps the WhseLocs array, and is null when that key is missing from the response.
     */
    @SerializedName("WhseLocs")
    private List<WhseLocs> list;

    public List<WhseLocs> getList() {
        return list;
    }

    public void setList(List<WhseLocs> list) {
        this.list = list;
    }
}
