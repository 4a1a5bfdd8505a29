package com.solmetro.valnoro.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solmetro.valnoro.model.ValnoroNotificationManager;

/**
 * Receives the push messages of the account's site and hands them to the notification manager.
 */
public class ValnoroMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        ValnoroNotificationManager.getInstance(getApplicationContext()).onMessageReceived(remoteMessage, getApplicationContext());
    }
}
