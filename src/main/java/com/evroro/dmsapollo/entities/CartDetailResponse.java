/*
 * Gson target for a response whose "OrderDetails" array becomes a list of CartItemDetail.
 * getCartItems returns null when that key is absent.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CartDetailResponse {
    @SerializedName("OrderDetails")
    private List<CartItemDetail> cartItems;

    public List<CartItemDetail> getCartItems() {
        return cartItems;
    }

    public void setCartItems(List<CartItemDetail> cartItems) {
        this.cartItems = cartItems;
    }
}
