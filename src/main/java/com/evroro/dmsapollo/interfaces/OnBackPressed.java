/*
 * Single parameterless back-press callback for implementers to handle.
 */
package com.evroro.dmsapollo.interfaces;

public interface OnBackPressed {
    void onBackPressed();
}
