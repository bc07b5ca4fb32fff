/*
 * Callback that carries one selected item string back to the caller on success.
 */
package com.evroro.dmsapollo.interfaces;

public interface AddInterface {
    void onSuccesful(String selectedItem);
}
