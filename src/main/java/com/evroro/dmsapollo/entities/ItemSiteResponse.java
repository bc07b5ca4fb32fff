/*
 * Wraps the list Gson reads from the "ItemSites" key; getList returns null when that key is
 * absent.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ItemSiteResponse {
    @SerializedName("ItemSites")
    private List<ItemSite> list;

    public List<ItemSite> getList() {
        return list;
    }

    public void setList(List<ItemSite> list) {
        this.list = list;
    }
}
