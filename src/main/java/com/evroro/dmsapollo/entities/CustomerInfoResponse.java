/*
 * Wraps the JSON array under "CustomerInfoRevenues" as a list of CustomerInfo, left null when the
 * key is absent.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CustomerInfoResponse {

    @SerializedName("CustomerInfoRevenues")
    private List<CustomerInfo> list;

    public List<CustomerInfo> getList() {
        return list;
    }

    public void setList(List<CustomerInfo> list) {
        this.list = list;
    }
}
