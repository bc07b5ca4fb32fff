/*
 * Holds the UnitConversions list read from the "UnitConversions" key; getList returns null when
 * that key is missing.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UnitConversionsResponse {
    @SerializedName("UnitConversions")
    private List<UnitConversions> list;

    public List<UnitConversions> getList() {
        return list;
    }

    public void setList(List<UnitConversions> list) {
        this.list = list;
    }
}
