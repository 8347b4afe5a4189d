/*
 * Entry point that FCM calls for token refreshes and incoming messages; it passes each one to the
 * SDK singletons that hold the listeners.
 */
package com.dravorio.sdk.fcm;

import com.dravorio.sdk.notification.PZNotificationWrapper;
import com.dravorio.sdk.utils.Logger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

/**
 * Receives FCM's registration token and push messages.
 */
public class PZFirebaseMessagingService extends FirebaseMessagingService {
    /** The latest FCM token, null until one arrives. */
    public static volatile String deviceToken;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Logger.i("FCM new token: " + token);
        PZFcmPush.getInstance().onNewToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // The message's data map becomes JSON text, so keys a=1 and b=2 give text like
        // {"a":"1","b":"2"}. Notification fields outside the data map are not included.
        String data = new JSONObject(message.getData()).toString();
        Logger.i("FCM message received: " + data);
        PZNotificationWrapper.getInstance().onReceiveNotification(data);
    }
}
