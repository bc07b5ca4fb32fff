/*
 * A customer group as the server sends it: Gson reads the four capitalised keys into these fields.
 * The setters let other code fill a group by hand. toString returns the description, so a list of
 * groups can go straight into a spinner adapter.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

public class CustomerGroup {

    /**
     * This field matches the "Code" key only; Gson leaves it null when that key is absent.
     */
    @SerializedName("Code")
    private String code;

    @SerializedName("Description")
    private String description;

    @SerializedName("Type")
    private String type;

    @SerializedName("Status")
    private String status;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns the description, the text an ArrayAdapter shows for this item.
     */
    @Override
    public String toString() {
        return description;
    }
}
