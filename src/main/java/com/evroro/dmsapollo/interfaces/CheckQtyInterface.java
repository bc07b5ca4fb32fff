/*
 * Callbacks that deliver a product with quantity strings, price and discount, plus a separate back
 * event.
 */
package com.evroro.dmsapollo.interfaces;

import com.evroro.dmsapollo.entities.Product;

public interface CheckQtyInterface {
    void onQtyChecked(Product product, String qty, String qtyAvailable, double price, double discount);
    void onBack();
}
