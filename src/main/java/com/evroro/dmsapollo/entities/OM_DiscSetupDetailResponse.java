/*
 * Wraps a Gson-parsed response whose OM_DiscSetupDetails array becomes a list of setup lines. The
 * field is public as well as exposed by accessors.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OM_DiscSetupDetailResponse {
    @SerializedName("OM_DiscSetupDetails")
    public List<OM_DiscSetupDetail> list;

    public List<OM_DiscSetupDetail> getList() {
        return list;
    }

    public void setList(List<OM_DiscSetupDetail> list) {
        this.list = list;
    }
}
