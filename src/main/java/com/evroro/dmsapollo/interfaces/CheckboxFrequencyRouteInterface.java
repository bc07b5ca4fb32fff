/*
 * Callback pair that reports a route checkbox through either onItemCheck or onItemDis.
 */
package com.evroro.dmsapollo.interfaces;

import com.evroro.dmsapollo.entities.RouteCheckbox;

public interface CheckboxFrequencyRouteInterface {
    void onItemCheck(RouteCheckbox checkbox);
    void onItemDis(RouteCheckbox checkbox);
}
