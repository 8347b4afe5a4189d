// Stand-in for Firebase Cloud Messaging (not served here): hands out a generated registration token and keeps it.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public final class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    /** The token this install holds, generated on the first request. */
    public String token;

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /**
     * The token is made locally and kept only in memory, so it changes with each process; real FCM
     * keeps it across restarts.
     */
    public synchronized Task<String> getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + ":APA91b" + Long.toHexString(System.nanoTime());
            Log.i("FirebaseMessaging", "new token " + token);
        }
        return new Task<>(token, null);
    }
}
