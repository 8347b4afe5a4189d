/*
 * Lets the SDK register the deep-link listener; registering dispatches at once, so data stored
 * earlier reaches the new listener right away.
 */
package com.dravorio.sdk.deeplink;

import com.dravorio.sdk.Listener.DeepLinkListener;

/**
 * The SDK's entry to deep links: the listener it sets gets the data that arrived before and
 * what arrives later.
 */
public class PZDeepLinkWrapper extends DeepLinkWrapper {

    /**
     * Setting null stops delivery, since dispatch needs a listener.
     */
    public static void setDeepLinkListener(DeepLinkListener listener) {
        mListener = listener;
        dispatch();
    }
}
