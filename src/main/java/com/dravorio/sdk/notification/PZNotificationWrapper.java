/*
 * Single relay between the push receiver and the game: whoever last called setNotificationListener
 * gets every message.
 */
package com.dravorio.sdk.notification;

import com.dravorio.sdk.Listener.NotificationListener;
import com.dravorio.sdk.utils.Logger;

/**
 * Keeps the SDK's notification listener and hands it each push message that arrives.
 */
public class PZNotificationWrapper {
    private static final PZNotificationWrapper _instance = new PZNotificationWrapper();
    private NotificationListener mListener;

    private PZNotificationWrapper() {
    }

    public static PZNotificationWrapper getInstance() {
        return _instance;
    }

    public void setNotificationListener(NotificationListener listener) {
        mListener = listener;
    }

    /**
     * @param message the message's data as JSON text
     */
    public void onReceiveNotification(String message) {
        // Reading the field once means the null check and the call use the same listener, even if
        // it is replaced in between. With no listener, the message is logged and lost, not queued.
        NotificationListener listener = mListener;
        if (listener == null) {
            Logger.w("No notification listener, message dropped: " + message);
            return;
        }
        listener.onReceiveNotification(message);
    }
}
