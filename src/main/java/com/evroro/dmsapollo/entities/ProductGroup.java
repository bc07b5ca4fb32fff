/*
 * A product group read by Gson from JSON, each field bound to the key in its @SerializedName. With
 * getters only, the values come from that parse alone.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

public class ProductGroup {

    @SerializedName("CpnyCode")
    private String cpnyCode;

    @SerializedName("Code")
    private String code;

    @SerializedName("Descr")
    private String descr;

    @SerializedName("ParentCode")
    private String parentCode;

    @SerializedName("Image")
    private String image;

    @SerializedName("OrderNbr")
    private String orderNbr;

    /**
     * A missing ID key leaves this primitive at 0, while a missing text key leaves its field null,
     * so callers cannot test the ID for absence by null.
     */
    @SerializedName("ID")
    private long id;

    public String getCpnyCode() {
        return cpnyCode;
    }

    public String getCode() {
        return code;
    }

    public String getDescr() {
        return descr;
    }

    public String getParentCode() {
        return parentCode;
    }

    public String getImage() {
        return image;
    }

    public String getOrderNbr() {
        return orderNbr;
    }

    public long getId() {
        return id;
    }
}
