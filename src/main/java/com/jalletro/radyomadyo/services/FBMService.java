/*
 * Receives Firebase Cloud Messaging messages and hands each one to the base service without
 * further handling.
 */
package com.jalletro.radyomadyo.services;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FBMService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
    }
}
