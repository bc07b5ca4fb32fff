/*
 * Callback that reports which cart item detail the user chose to delete.
 */
package com.evroro.dmsapollo.interfaces;

import com.evroro.dmsapollo.entities.CartItemDetail;

public interface CartProductInterface {
    void onDeleteSelected(CartItemDetail product);
}
