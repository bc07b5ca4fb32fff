/*
 * Gson target that maps a response's "results" array to a list of AR_CustomerHistory rows.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AR_CustomerHistoryResponse {
    @SerializedName("results")
    private List<AR_CustomerHistory> List;

    /**
     * The field is named List, so the type has to be written as java.util.List here.
     */
    public java.util.List<AR_CustomerHistory> getLstAR_CustomerHistory() {
        return List;
    }

    public void setLstAR_CustomerHistory(java.util.List<AR_CustomerHistory> list) {
        List = list;
    }

}
