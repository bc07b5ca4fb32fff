/*
 * Wraps the list Gson reads from the lowercase "results" key, unlike the capitalised keys of the
 * other responses; null if absent.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DisplayDetailResponse {
    @SerializedName("results")
    private List<DisplayDetail> list;

    public List<DisplayDetail> getList() {
        return list;
    }

    public void setList(List<DisplayDetail> list) {
        this.list = list;
    }
}
