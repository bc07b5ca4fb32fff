/*
 * Wraps a Gson-parsed response whose OM_Frequencys array becomes a list of OM_Frequency entries.
 * The list field is also public.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OM_FrequencyResponse {
    @SerializedName("OM_Frequencys")
    public List<OM_Frequency> list;

    public List<OM_Frequency> getList() {
        return list;
    }

    public void setList(List<OM_Frequency> list) {
        this.list = list;
    }
}
