/*
 * Single parameterless callback, OnCreateOrder, which carries no data.
 */
package com.evroro.dmsapollo.interfaces;

public interface NoOrderInteface {
    void OnCreateOrder();
}
