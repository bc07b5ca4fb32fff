/*
 * Callbacks for toggling products and display breaks by list position, plus separate cancel and
 * save.
 */
package com.evroro.dmsapollo.interfaces;

public interface SelectDisplayInterface {
    void onProductSelected(int position,String productCode, boolean isSelected);
    void onChangeDisplayBreak(int position,int isSelected, String mDisplayBreakS);
    void onCancel();
    void onSaveDisplay();
}
