/*
 * Wraps the JSON array under the key "results" as CustomerDistance objects, stored in a field
 * named List and exposed through getList and setList.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CustomerDistanceResponse {

    @SerializedName("results")
    private List<CustomerDistance> List;

    public java.util.List<com.evroro.dmsapollo.entities.CustomerDistance> getList() {
        return List;
    }

    public void setList(java.util.List<com.evroro.dmsapollo.entities.CustomerDistance> list) {
        List = list;
    }
}
