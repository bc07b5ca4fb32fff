/*
 * Wraps the list Gson reads from the "DisplayHeaders" key; getList returns null when that key is
 * missing.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DisplayHeaderResponse {
    @SerializedName("DisplayHeaders")
    private List<DisplayHeader> list;

    public List<DisplayHeader> getList() {
        return list;
    }

    public void setList(List<DisplayHeader> list) {
        this.list = list;
    }
}
