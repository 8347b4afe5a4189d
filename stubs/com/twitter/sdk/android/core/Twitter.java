// Stand-in for Twitter Kit (not served here): keeps the configuration the app initializes it with.
package com.twitter.sdk.android.core;

import android.util.Log;

public class Twitter {
    private static volatile TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
        Log.i("Twitter", "initialized with consumer key " + twitterConfig.authConfig.getConsumerKey());
    }

    static TwitterConfig getConfig() {
        return config;
    }
}
