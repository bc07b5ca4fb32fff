/*
 * Wraps the JSON array under "CustomerGroups" as a list of CustomerGroup; it stays null when that
 * key is missing.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CustomerGroupResponse {

    @SerializedName("CustomerGroups")
    private List<CustomerGroup> list;

    public List<CustomerGroup> getList() {
        return list;
    }

    public void setList(List<CustomerGroup> list) {
        this.list = list;
    }
}
