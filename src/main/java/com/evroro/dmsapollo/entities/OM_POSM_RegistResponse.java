/*
 * Wraps a Gson-parsed response whose JSON array under OM_POSM_Regists becomes a list of
 * OM_POSM_Regist entries.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OM_POSM_RegistResponse {
    @SerializedName("OM_POSM_Regists")
    private List<OM_POSM_Regist> list;

    public List<OM_POSM_Regist> getList() {
        return list;
    }

    public void setList(List<OM_POSM_Regist> list) {
        this.list = list;
    }
}
