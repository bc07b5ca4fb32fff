package com.evroro.dmsapollo;

import com.evroro.dmsapollo.entities.CartItem;
import com.evroro.dmsapollo.entities.CartItemDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide holder of the cart being ordered; GlobaDataHolder's shopping list is rebuilt from
 * it.
 */
public class GlobaDataHolder1 {
    private static GlobaDataHolder1 globaDataHolder;

    private final List<CartItem> cart = new ArrayList<>();

    /**
     * Lazy and unsynchronized, so it should only be called from the main thread.
     */
    public static GlobaDataHolder1 getGlobaDataHolder() {
        if (globaDataHolder == null) {
            globaDataHolder = new GlobaDataHolder1();
        }
        return globaDataHolder;
    }

    private GlobaDataHolder1() {

    }

    public List<CartItem> getCart() {
        // This is the live list, not a copy, so callers change it in place.
        return cart;
    }

    /**
     * Same rule as GlobaDataHolder.indexItem, on this cart.
     */
    public HashMap<CartItem, CartItemDetail> indexItem0(String productCode) {
        // With a null parent, the first line with this code matches whatever its ParentProductCode
        // is; a parentless line gets no preference.
        return GlobaDataHolder.index(cart, productCode, null);
    }
}
