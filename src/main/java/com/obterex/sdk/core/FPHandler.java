/*
 * Broadcasts Android messages on the main thread to every registered listener. Callers take a
 * message from obtainMessage, set its what to one of the constants and post it with send. The
 * handler then passes each message to every listener in registration order, and listeners filter
 * by what themselves.
 */
package com.obterex.sdk.core;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressLint("HandlerLeak")
public final class FPHandler {

    public interface MessageListener {
        void onReceive(Message msg);
    }

    public static final int WHAT_FROM_ACCOUNT_UI = 2;
    public static final int WHAT_TO_ACCOUNT_UI = 3;

    public static final int WHAT_FROM_USER_CENTER = 4;
    public static final int WHAT_TO_USER_CENTER = 5;

    // Dispatch walks a snapshot, so a listener may register or unregister during onReceive.
    private static final List<MessageListener> MSG_LISTENERS = new CopyOnWriteArrayList<>();

    private static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            for (MessageListener listener : MSG_LISTENERS) {
                listener.onReceive(msg);
            }
        }
    };

    public static Handler handler() {
        return handler;
    }

    public static Message obtainMessage() {
        return Message.obtain(handler);
    }

    public static boolean send(Message msg) {
        return handler.sendMessage(msg);
    }

    /**
     * Adding the same listener twice makes it receive each message twice; unregister removes one
     * occurrence.
     */
    public static void register(MessageListener l) {
        synchronized (FPHandler.class) {
            MSG_LISTENERS.add(l);
        }
    }

    public static void unregister(MessageListener l) {
        synchronized (FPHandler.class) {
            MSG_LISTENERS.remove(l);
        }
    }
}
