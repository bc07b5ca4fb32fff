/*
 * Callback pair that reports whether a sync failed or succeeded.
 */
package com.evroro.dmsapollo.interfaces;

public interface SyncInterface {
    void onSyncFail();
    void onSyncSuccess();
}
