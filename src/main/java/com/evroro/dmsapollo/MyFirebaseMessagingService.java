package com.evroro.dmsapollo;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;

/** Stores the push token that the push service hands over, for LoginPageActivity to send after the login. */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * The broadcast lets a waiting screen know a new token is stored.
     */
    @Override
    public void onNewToken(String token) {
        SettingsMy.setTokenSentToServer(token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(SettingsMy.REGISTRATION_COMPLETE));
    }
}
