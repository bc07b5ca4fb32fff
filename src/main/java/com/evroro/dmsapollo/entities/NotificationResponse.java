package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Top-level shape of the notice response; Gson reads only the Notifications key into it.
 */
public class NotificationResponse {

    /**
     * Wraps the Notifications array, and is null when that key is missing from the response.
     */
    @SerializedName("Notifications")
    private List<Notification> notifications;

    public List<Notification> getNotifications() {
        return notifications;
    }

    public void setNotifications(List<Notification> notifications) {
        this.notifications = notifications;
    }
}
