/*
 * Callback pair for selecting or deleting one notification entry.
 */
package com.evroro.dmsapollo.interfaces;

import com.evroro.dmsapollo.entities.Notification;

public interface NotifyRecyclerInterface {
    void notifySelected(Notification notification);
    void delete(Notification notification);
}
