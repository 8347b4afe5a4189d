/*
 * Fixed bundle of MBI settings for one event stream: context, token, tag, key, server URL, and a
 * set of event names to suppress. isValid checks that every setting is present, and
 * isDisabledEvent lets tracking skip the names given at construction. The flush interval and batch
 * size are constants, and no custom socket factory is ever supplied.
 */
package com.dravorio.sdk.mbi;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.SSLSocketFactory;

/**
 * MBI settings: where events go (url, tag, key) and the token that names their stored stream.
 */
public class PZDataConfig {

    /**
     * 15000 ms, so scheduled flushes are 15 seconds apart.
     */
    private static final int FLUSH_INTERVAL_MS = 15000;
    private static final int FLUSH_BULK_SIZE = 50;

    public final Context mContext;
    public final String mToken;
    public final String pz_tag_MBI;
    private final String pz_key_MBI;
    private final String pz_url_MBI;
    private final Set<String> disabledEvents;

    /**
     * @param context        any context of the application
     * @param token          names the stream the events are stored under
     * @param tag            the MBI tag, "&lt;app id&gt;.client.bi"
     * @param key            the MBI key that signs each post
     * @param url            the MBI server's base URL; posts go to url + "/log"
     * @param disabledEvents event names that are not tracked
     */
    public PZDataConfig(Context context, String token, String tag, String key, String url, String... disabledEvents) {
        this.mContext = context;
        this.mToken = token;
        this.pz_tag_MBI = tag;
        this.pz_key_MBI = key;
        this.pz_url_MBI = url;
        // Copying into a HashSet makes lookups constant time and collapses duplicate names; an
        // empty varargs list disables nothing.
        this.disabledEvents = new HashSet<>(Arrays.asList(disabledEvents));
    }

    /**
     * Every setting is present, and the tag has the ".client.bi" suffix the app id is cut from.
     */
    public boolean isValid() {
        // lastIndexOf must be greater than 0, not just found, so the suffix needs something before
        // it. "game.client.bi" passes with index 4, while ".client.bi" alone gives 0 and fails, as
        // does a tag without the suffix (-1).
        return mContext != null && !TextUtils.isEmpty(mToken) && !TextUtils.isEmpty(pz_key_MBI)
                && !TextUtils.isEmpty(pz_url_MBI) && pz_tag_MBI != null && pz_tag_MBI.lastIndexOf(".client.bi") > 0;
    }

    public boolean isDisabledEvent(String eventName) {
        return disabledEvents.contains(eventName);
    }

    public String getPz_tag_MBI() {
        return pz_tag_MBI;
    }

    public String getPz_key_MBI() {
        return pz_key_MBI;
    }

    public String getPz_url_MBI() {
        return pz_url_MBI;
    }

    /**
     * Time between two scheduled flushes, in ms.
     */
    public int getFlushInterval() {
        return FLUSH_INTERVAL_MS;
    }

    /**
     * Most events sent in one post.
     */
    public int getFlushBulkSize() {
        return FLUSH_BULK_SIZE;
    }

    /**
     * null: HTTPS posts use the platform's default.
     */
    public SSLSocketFactory getSSLSocketFactory() {
        return null;
    }
}
