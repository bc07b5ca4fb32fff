package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A kind of outlet photo, read through Gson or from the TypeOfShoot table.
 */
public class TypeOfShoots {

    @SerializedName("Descr")
    private String descr;

    @SerializedName("Type")
    private String type;

    @SerializedName("OrderNbr")
    private String orderNbr;

    @SerializedName("Status")
    private String status;

    /**
     * A String here, unlike the long IDs elsewhere; Gson reads a numeric JSON id into its text.
     */
    @SerializedName("ID")
    private String id;

    /**
     * This constructor leaves orderNbr and status null; only Gson fills those two.
     */
    public TypeOfShoots(String descr, String type, String id) {
        this.descr = descr;
        this.type = type;
        this.id = id;
    }

    public String getDescr() {
        return descr;
    }

    public String getType() {
        return type;
    }

    public String getOrderNbr() {
        return orderNbr;
    }

    public String getStatus() {
        return status;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the descr, the text an ArrayAdapter shows for this item.
     */
    @Override
    public String toString() {
        return descr;
    }
}
