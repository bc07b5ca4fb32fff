/*
 * Callbacks for a login or registration result, a login request by server and username, and data
 * export.
 */
package com.evroro.dmsapollo.interfaces;

import com.evroro.dmsapollo.entities.User;

public interface LoginDialogInterface {
    void successfulLoginOrRegistration(User user);
    void login(String server, String username);
    void exportData();
}
