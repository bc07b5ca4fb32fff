/*
 * Four parameterless callbacks that a popup invokes for its yes, no, warn and success paths.
 */
package com.evroro.dmsapollo.interfaces;

public interface PopupInterface {
    void yesOption();
    void noOption();

    void warnDialog();
    void successDialog();
}
