/*
 * Wraps a Gson-parsed response whose JSON array under the key results becomes a list of
 * OM_DiscSeq_Opt records.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OM_DiscSeq_OptRespones {
    @SerializedName("results")
    private List<OM_DiscSeq_Opt> list;

    public List<OM_DiscSeq_Opt> getList() {
        return list;
    }

    public void setList(List<OM_DiscSeq_Opt> list) {
        this.list = list;
    }
}
