package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The salesman's orders as sent by GetTableOrder: the "Orders" array holds the order headers.
 */
public class Cart {

    /**
     * Gson leaves this null when the answer has no Orders key.
     */
    @SerializedName("Orders")
    private List<CartItem> cartItems;

    public List<CartItem> getCartItems() {
        return cartItems;
    }

    public void setCartItems(List<CartItem> cartItems) {
        this.cartItems = cartItems;
    }
}
