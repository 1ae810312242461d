/*
 * Receives Firebase cloud messages through its override, which takes no action on any message.
 */
package com.norlezo.unseenmessenger.helper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    @Override
    public void onMessageReceived(RemoteMessage message)
    {
    }
}
