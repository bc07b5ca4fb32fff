/*
 * Wraps the TypeOfShoots list read from the "TypeOfShoots" key; getList gives null when the key is
 * absent.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TypeShootResponse {
    @SerializedName("TypeOfShoots")
    private List<TypeOfShoots> list;

    public List<TypeOfShoots> getList() {
        return list;
    }

    public void setList(List<TypeOfShoots> list) {
        this.list = list;
    }
}
