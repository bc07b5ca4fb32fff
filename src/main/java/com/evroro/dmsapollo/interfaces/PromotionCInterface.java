/*
 * Callbacks for a product chosen at a list position together with its order details, and a
 * separate save.
 */
package com.evroro.dmsapollo.interfaces;

public interface PromotionCInterface {
    void onProductSelected(int position,String id, String productName, String qtyOrder, String idPromoProgramDetail);
    void onSaveProduct();
}
