/*
 * Tells whether the device has a connected network and reports changes to one listener. Both paths
 * read the active network from the application context's ConnectivityManager. The nested receiver
 * keeps at most one registered instance in a static field, shared across the whole process.
 */
package com.dravorio.sdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public class PZNetUtils {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * Returns null when there is no context, no ConnectivityManager or no active network, so
     * callers treat all three cases as offline.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * Tells one listener when the network goes away and when it comes back.
     */
    public static class NetWorkChangeReceiver extends BroadcastReceiver {

        /**
         * The one receiver currently registered with the application context, or null. It is
         * guarded by the class lock of the two static methods.
         */
        private static NetWorkChangeReceiver sReceiver;

        private final OnNetStateChangeListener mListener;

        private NetWorkChangeReceiver(OnNetStateChangeListener listener) {
            mListener = listener;
        }

        /**
         * A second call replaces the receiver registered before.
         */
        public static synchronized void registerReceiver(Context context, OnNetStateChangeListener listener) {
            // Dropping the previous receiver before the new one is made means only the latest
            // listener is ever called.
            unRegisterReceiver(context);
            sReceiver = new NetWorkChangeReceiver(listener);
            context.getApplicationContext().registerReceiver(sReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        public static synchronized void unRegisterReceiver(Context context) {
            if (sReceiver != null) {
                try {
                    context.getApplicationContext().unregisterReceiver(sReceiver);
                } catch (IllegalArgumentException e) {
                    Logger.w("NetWorkChangeReceiver not registered: " + e.getMessage());
                }
                sReceiver = null;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListener == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                return;
            }
            NetworkInfo info = getActiveNetworkInfo(context);
            if (info != null && info.isConnected()) {
                mListener.onNetConnected(info);
            } else {
                mListener.onNetDisconnected();
            }
        }

        public interface OnNetStateChangeListener {
            void onNetDisconnected();

            void onNetConnected(NetworkInfo networkInfo);
        }
    }
}
