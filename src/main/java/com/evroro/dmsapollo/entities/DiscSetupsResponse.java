/*
 * Wraps the list Gson reads from the "OM_DiscSetups" key; the list stays null when that key is
 * missing.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DiscSetupsResponse {
    @SerializedName("OM_DiscSetups")
    private List<DiscSetups> list;

    public List<DiscSetups> getList() {
        return list;
    }

    public void setList(List<DiscSetups> list) {
        this.list = list;
    }

}
