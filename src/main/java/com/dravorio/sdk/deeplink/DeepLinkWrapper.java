/*
 * Keeps the latest deep-link data and listener in static volatile fields shared with subclasses;
 * dispatch delivers only once both are set.
 */
package com.dravorio.sdk.deeplink;

import com.dravorio.sdk.Listener.DeepLinkListener;

/**
 * Holds the latest deep-link data (AppsFlyer's attribution JSON) and the listener it goes to.
 */
public class DeepLinkWrapper {
    /** The latest attribution JSON, null until one arrives. */
    public static volatile String mData;
    static volatile DeepLinkListener mListener;

    /**
     * Hands mData to the listener once both are there.
     */
    public static void dispatch() {
        // Both fields are copied to locals first, so a concurrent change cannot make one null
        // between the check and the call; the data is never cleared here, so each dispatch
        // delivers it again.
        DeepLinkListener listener = mListener;
        String data = mData;
        if (listener != null && data != null) {
            listener.onDeepLink(data);
        }
    }
}
