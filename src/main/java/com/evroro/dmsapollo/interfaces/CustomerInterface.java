/*
 * Callbacks for three customer events: plain selection, check-in selection and deletion.
 */
package com.evroro.dmsapollo.interfaces;

import com.evroro.dmsapollo.entities.Customer;

public interface CustomerInterface {
    void onCustomerSelected(Customer customer);
    void onCheckinCustomerSelected(Customer customer);
    void onDeleted(Customer customer);
}
