package com.evroro.dmsapollo;

import com.evroro.dmsapollo.entities.CartItem;
import com.evroro.dmsapollo.entities.CartItemDetail;
import com.evroro.dmsapollo.entities.Customer;
import com.evroro.dmsapollo.entities.DiscGroup;
import com.evroro.dmsapollo.entities.Product;
import com.evroro.dmsapollo.entities.PromotionC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide holder of the order screen's cart copy and promotion lists, of the stock counts
 * typed on the check-stock screen, and of the last GPS fix.
 */
public class GlobaDataHolder {
    /**
     * Last fix written by GoogleService; 0.0 until a fix arrives.
     */
    public static double lat;

    /**
     * Longitude of the same fix as lat; 0.0 until a fix arrives.
     */
    public static double lng;

    /**
     * Accuracy radius of the last fix, in metres.
     */
    public static double accuracy;

    public static Customer customer;

    private static GlobaDataHolder globaDataHolder;

    private final List<CartItem> shoppingList = new ArrayList<>();

    private final List<PromotionC> promotionCList = new ArrayList<>();

    private final List<DiscGroup> discGroupList = new ArrayList<>();

    private final List<Product> productList = new ArrayList<>();

    private final List<CartItemDetail> listDetail = new ArrayList<>();

    /**
     * Lazy and unsynchronized, so it should only be called from the main thread.
     */
    public static GlobaDataHolder getGlobaDataHolder() {
        if (globaDataHolder == null) {
            globaDataHolder = new GlobaDataHolder();
        }
        return globaDataHolder;
    }

    private GlobaDataHolder() {

    }

    public List<CartItem> getShoppingList() {
        // This is the live list, not a copy, so callers change it in place.
        return shoppingList;
    }

    public List<PromotionC> getPromotionCList() {
        return promotionCList;
    }

    public List<DiscGroup> getDiscGroupList() {
        return discGroupList;
    }

    public List<Product> getProductList() {
        return productList;
    }

    public List<CartItemDetail> getListDetail() {
        return listDetail;
    }

    /**
     * The cart line of a product bought for itself, one without a ParentProductCode; when there is
     * none, see index.
     */
    public HashMap<CartItem, CartItemDetail> indexItem(String productCode) {
        for (CartItem cartItem : shoppingList) {
            for (CartItemDetail detail : cartItem.getList()) {
                String parent = detail.getParentProductCode();
                // A null productCode throws here, and a line whose code is null never matches. A
                // null or an empty ParentProductCode both count as a line bought for itself.
                if (productCode.equalsIgnoreCase(detail.getProductCode()) && (parent == null || parent.isEmpty())) {
                    HashMap<CartItem, CartItemDetail> map = new HashMap<>();
                    map.put(cartItem, detail);
                    return map;
                }
            }
        }
        // With no such line, this returns any line with this code whatever its parent, else the
        // first cart mapped to null, else an empty map.
        return index(shoppingList, productCode, null);
    }

    /**
     * A free-item line, whose ParentProductCode is the product it is granted for.
     */
    public HashMap<CartItem, CartItemDetail> indexItem2(String productCode, String productGroup) {
        // A null productGroup drops the parent check, so this then matches any line with the code.
        return index(shoppingList, productCode, productGroup);
    }

    /**
     * A bottle line, whose ParentProductCode is the product it comes with.
     */
    public HashMap<CartItem, CartItemDetail> indexItem3(String productCode, String parentProductCode) {
        return index(shoppingList, productCode, parentProductCode);
    }

    /**
     * Returns at most one entry: the cart item holding the first line with this product code (and
     * this ParentProductCode unless it is null) mapped to that line; else the first cart item
     * mapped to null, meaning a cart exists without such a line; an empty map when there is no
     * cart at all.
     */
    static HashMap<CartItem, CartItemDetail> index(List<CartItem> carts, String productCode, String parentProductCode) {
        HashMap<CartItem, CartItemDetail> map = new HashMap<>();
        for (CartItem cartItem : carts) {
            for (CartItemDetail detail : cartItem.getList()) {
                // When a parent is given, a line whose ParentProductCode is null never matches.
                if (productCode.equalsIgnoreCase(detail.getProductCode())
                        && (parentProductCode == null || parentProductCode.equalsIgnoreCase(detail.getParentProductCode()))) {
                    map.put(cartItem, detail);
                    // The first match wins, in cart order and then in line order within each cart.
                    return map;
                }
            }
        }
        // For example, carts [A, B] with no matching line give {A=null}; no carts at all give {}.
        if (!carts.isEmpty()) {
            map.put(carts.get(0), null);
        }
        return map;
    }
}
