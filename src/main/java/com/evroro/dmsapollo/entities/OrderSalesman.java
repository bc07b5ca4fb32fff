/*
 * Holds one stock line of five string fields. They are filled by Gson from the annotated keys or,
 * for objects built in code, partly through the two-argument constructor. Only getters are
 * exposed.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

/**
 * The van-sale stock of one product for the salesman.
 */
public class OrderSalesman {

    @SerializedName("ProductCode")
    private String productCode;

    @SerializedName("Qty")
    private String qty;

    @SerializedName("QtyCS")
    private String qtyCS;

    @SerializedName("QtyEA")
    private String qtyEA;

    @SerializedName("OrderDate")
    private String orderDate;

    /**
     * Sets only the product code and qty, leaving qtyCS, qtyEA and orderDate null. Without a
     * no-argument constructor, Gson allocates instances without running this one, so parsed
     * objects hold only the keys present.
     */
    public OrderSalesman(String productCode, String qty) {
        this.productCode = productCode;
        this.qty = qty;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getQty() {
        return qty;
    }

    public String getQtyCS() {
        return qtyCS;
    }

    public String getQtyEA() {
        return qtyEA;
    }

    public String getOrderDate() {
        return orderDate;
    }
}
