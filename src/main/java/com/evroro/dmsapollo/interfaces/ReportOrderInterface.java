/*
 * Callbacks for deleting a cart item with a reason string, or for selecting it.
 */
package com.evroro.dmsapollo.interfaces;

import com.evroro.dmsapollo.entities.CartItem;

public interface ReportOrderInterface {
    void onDelete(CartItem item,String reason);
    void onOrderSelected(CartItem item);
}
