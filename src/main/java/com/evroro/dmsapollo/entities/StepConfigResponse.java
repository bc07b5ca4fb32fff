/*
 * Holds the StepConfig list under the "StepConfigs" key; getList returns null if the key is not
 * present.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StepConfigResponse {
    @SerializedName("StepConfigs")
    private List<StepConfig> list;

    public List<StepConfig> getList() {
        return list;
    }

    public void setList(List<StepConfig> list) {
        this.list = list;
    }
}
