/*
 * Callback that reports the promotion event the user selected.
 */
package com.evroro.dmsapollo.interfaces;

import com.evroro.dmsapollo.entities.PromotionEvent;

public interface PromotionInterface {
    void onPromotionSeleted(PromotionEvent promotion);
}
