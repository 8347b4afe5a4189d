// Stand-in for Unity's UnityPlayer: UnitySendMessage logs each message and keeps it for reading back.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    private static final List<String[]> SENT = new ArrayList<>();

    /**
     * This delivers to no game object, unlike Unity, which calls the named method.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", "UnitySendMessage " + gameObject + "." + method + ": " + message);
        synchronized (SENT) {
            SENT.add(new String[]{gameObject, method, message});
        }
    }

    /**
     * Messages sent so far, oldest first, each as {gameObject, method, message}.
     */
    public static List<String[]> sentMessages() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }
}
