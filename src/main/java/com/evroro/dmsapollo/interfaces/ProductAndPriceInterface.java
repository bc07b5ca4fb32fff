/*
 * Callback that reports a product chosen to show its detail.
 */
package com.evroro.dmsapollo.interfaces;

import com.evroro.dmsapollo.entities.Product;

public interface ProductAndPriceInterface {
    void onProductDetailSelected(Product product);
}
