/*
 * Callback that returns a cart item detail with its available and stock quantity strings.
 */
package com.evroro.dmsapollo.interfaces;

import com.evroro.dmsapollo.entities.CartItemDetail;

public interface CheckQtyAvailInterface {
    void onQtyChecked(CartItemDetail product, String qtyAvailable, String qtyStock);
}
