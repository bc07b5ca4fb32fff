/*
 * Wraps the JSON array under the "DiscSeqs" key; getList returns null when that key is absent.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DiscSeqsResponse {
    @SerializedName("DiscSeqs")
    private List<DiscSeqs> list;

    public List<DiscSeqs> getList() {
        return list;
    }

    public void setList(List<DiscSeqs> list) {
        this.list = list;
    }
}
