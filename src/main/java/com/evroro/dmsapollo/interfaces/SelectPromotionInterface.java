/*
 * Callbacks for toggling a promotion at a list position, plus separate cancel and save.
 */
package com.evroro.dmsapollo.interfaces;

import com.evroro.dmsapollo.entities.PromotionC;

public interface SelectPromotionInterface {
    void onPromotionSelected(int position,PromotionC promotionC, boolean isSelected);
    void onCancel();
    void onSave();
}
