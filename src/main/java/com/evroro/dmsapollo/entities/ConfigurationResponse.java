package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Top-level object of the configuration answer; Gson skips any other keys in it.
 */
public class ConfigurationResponse {

    /**
     * Wraps the Configurations array, and is null when that key is missing from the response.
     */
    @SerializedName("Configurations")
    private List<Configuration> list;

    public List<Configuration> getList() {
        return list;
    }

    public void setList(List<Configuration> list) {
        this.list = list;
    }
}
