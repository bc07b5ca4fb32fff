/*
 * Callback that gives the sort index text entered for one list position.
 */
package com.evroro.dmsapollo.interfaces;

public interface SortInputInterface {
    void onTextEnd(int position, String sortIndex);
}
