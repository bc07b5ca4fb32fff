/*
 * Callback that reports the single order the user selected.
 */
package com.evroro.dmsapollo.interfaces;

import com.evroro.dmsapollo.entities.Order;

public interface OrderInterface {
    void onOrderSelected(Order order);
}
