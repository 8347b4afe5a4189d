/*
 * Gets the FCM registration token at start-up and sends every token to three places: the static
 * field on PZFirebaseMessagingService, the game's listener, and FcmUtils. The first request in
 * init and later refreshes from the messaging service both go through onNewToken, so the listener
 * sees every token the same way. getPushDeviceTokenMessage reads back that shared static field, so
 * it reports whichever token arrived last.
 */
package com.dravorio.sdk.fcm;

import android.app.Activity;

import com.dravorio.sdk.Listener.PushDeviceTokenListener;
import com.dravorio.sdk.utils.Logger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks FCM for the push token and hands each token to the game's listener and to the server.
 */
public class PZFcmPush {
    private static final PZFcmPush _instance = new PZFcmPush();
    /**
     * Set by init. While it is null, tokens are still stored and forwarded, but no one is
     * notified.
     */
    private PushDeviceTokenListener mListener;

    private PZFcmPush() {
    }

    public static PZFcmPush getInstance() {
        return _instance;
    }

    public void init(Activity activity, PushDeviceTokenListener listener) {
        mListener = listener;
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // On failure only a warning is logged: the listener gets no call and no token is
                // stored.
                if (!task.isSuccessful()) {
                    Logger.w("FCM getToken failed: " + task.getException());
                    return;
                }
                onNewToken(task.getResult());
            }
        });
    }

    void onNewToken(String token) {
        PZFirebaseMessagingService.deviceToken = token;
        if (mListener != null) {
            mListener.onPushDeviceToken(token);
        }
        FcmUtils.pushDeviceTokenToServer(token);
    }

    /**
     * @return the push token as JSON text; "device_token" is "" until FCM gives one.
     */
    public String getPushDeviceTokenMessage() {
        JSONObject result = new JSONObject();
        try {
            String token = PZFirebaseMessagingService.deviceToken;
            result.put("device_token", token == null ? "" : token);
            result.put("push_type", "fcm");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }
}
