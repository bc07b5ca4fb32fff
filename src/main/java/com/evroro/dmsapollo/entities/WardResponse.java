/*
 * Reads the "Wards" key into a list of AddressCode entries; getList is null if the key is missing.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WardResponse {
    @SerializedName("Wards")
    private List<AddressCode> list;

    public List<AddressCode> getList() {
        return list;
    }

    public void setList(List<AddressCode> list) {
        this.list = list;
    }
}
