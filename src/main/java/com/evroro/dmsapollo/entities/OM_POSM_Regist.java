/*
 * Gson target for one registration row, with the annotated keys filling a long and six strings.
 * Only getters are exposed, so the values stay as parsed.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A POSM item registered for a customer.
 */
public class OM_POSM_Regist {

    @SerializedName("CpnyCode")
    private String cpnyCode;

    @SerializedName("ID")
    private long ID;

    @SerializedName("CustomerCode")
    private String customerCode;

    @SerializedName("ProductCode")
    private String productCode;

    @SerializedName("RegisterDate")
    private String registerDate;

    @SerializedName("Status")
    private String status;

    /**
     * Text, not a number, so parse it before summing, and expect null when the key is absent.
     */
    @SerializedName("Qty")
    private String qty;

    public String getCpnyCode() {
        return cpnyCode;
    }

    public long getID() {
        return ID;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getRegisterDate() {
        return registerDate;
    }

    public String getStatus() {
        return status;
    }

    public String getQty() {
        return qty;
    }
}
