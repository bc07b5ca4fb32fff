/*
 * Callbacks for product events: a selection with quantity, unit and price, promotion choices
 * identified by string ids, and deletion.
 */
package com.evroro.dmsapollo.interfaces;

import com.evroro.dmsapollo.entities.Product;

public interface ProductInterface {
    void onProductSelected(Product product, String quantity, String unit, double price);
    void onPromotionSelected(String idProduct,String catePromo);
    void onPromotionItemAndDiscSelected(String idProduct,String idPromo, String idDisc, String type);
    void onDeleteSelected(Product product);
}
