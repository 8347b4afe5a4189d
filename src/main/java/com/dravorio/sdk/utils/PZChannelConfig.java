/*
 * Loads the channel settings asset as UTF-8 text on first use, parses it once into a JSONObject,
 * and serves each setting through a typed getter backed by optString, optBoolean or optInt.
 * getInstance uses double-checked locking on a volatile field, so only one thread reads the asset.
 * An unreadable asset, or text that isn't a JSON object, yields an empty config instead of an
 * exception, and every getter then falls back to its default. The raw text is kept beside the
 * parsed object for callers that need the file itself.
 */
package com.dravorio.sdk.utils;

import android.content.Context;

import com.milavia.sdk.base.FunSdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道配置：the asset CONFIG_FILE, read once through FunSdk's application context. A missing key
 * gives "" (false, 0).
 */
public class PZChannelConfig {

    public static final String CONFIG_FILE = "pz_channel_config.json";

    /**
     * volatile, so the unlocked check in getInstance sees a fully built instance.
     */
    private static volatile PZChannelConfig sInstance;

    /**
     * Kept even when parsing fails, so getConfigContent can return text that is not valid JSON.
     */
    private final String content;
    private final JSONObject config;

    private PZChannelConfig(String content) {
        JSONObject json;
        try {
            // A parse failure falls back to an empty object: the instance still works, and every
            // key reads as missing.
            json = new JSONObject(content);
        } catch (JSONException e) {
            Logger.e("PZChannelConfig:", CONFIG_FILE + " is not a JSON object: " + e.getMessage());
            json = new JSONObject();
        }
        this.content = content;
        this.config = json;
    }

    /**
     * Before FunSdk has an application context this gives an empty config, and the file is read
     * on a later call.
     */
    public static PZChannelConfig getInstance() {
        if (sInstance == null) {
            synchronized (PZChannelConfig.class) {
                // Checked again under the lock, because another thread may have built the instance
                // while this one waited.
                if (sInstance == null) {
                    Context context = FunSdk.getAppContext();
                    // Each such call builds a fresh throwaway object; nothing is stored.
                    if (context == null) {
                        Logger.w("PZChannelConfig: no application context yet");
                        return new PZChannelConfig("{}");
                    }
                    // An unreadable asset still caches an instance built from "{}", so the read is
                    // not retried.
                    sInstance = new PZChannelConfig(read(context));
                }
            }
        }
        return sInstance;
    }

    private static String read(Context context) {
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads in 4 KB chunks until the end of the stream and decodes only at the end, so a
            // multibyte UTF-8 character split across two chunks stays intact.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            Logger.e("PZChannelConfig:", "cannot read " + CONFIG_FILE + ": " + e.getMessage());
            return "{}";
        }
    }

    /**
     * The file's text as it is.
     */
    public String getConfigContent() {
        return content;
    }

    /**
     * 0 product, 1 sandbox, 2 develop.
     */
    public int getEnv() {
        // A missing or non-numeric env gives 0, the product environment.
        return config.optInt("env", 0);
    }

    public boolean isDebug() {
        // optBoolean also accepts the strings "true" and "false"; any other value, or a missing
        // key, gives false.
        return config.optBoolean("debug");
    }

    public String getGameId() {
        // optString turns a number into its text: "gameId": 1001 gives "1001".
        return config.optString("gameId");
    }

    public String getGameSecret() {
        return config.optString("gameSecret");
    }

    public String getPassportUrl() {
        return config.optString("passportUrl");
    }

    public boolean isOfflineEnable() {
        return config.optBoolean("offlineEnable");
    }

    public boolean isAutoBind() {
        return config.optBoolean("autoBind");
    }

    public boolean isFriendsEnable() {
        return config.optBoolean("friendsEnable");
    }

    public String getCallbackId() {
        return config.optString("callbackId");
    }

    public String getDeviceFingerConfigData() {
        return config.optString("deviceFingerConfigData");
    }

    public String getTag_MBI() {
        return config.optString("tag_MBI");
    }

    public String getKey_MBI() {
        return config.optString("key_MBI");
    }

    public String getUrl_MBI() {
        return config.optString("url_MBI");
    }

    public String getAppsFlyerDevKey() {
        return config.optString("appsFlyerDevKey");
    }

    public String getFacebook_app_id() {
        return config.optString("facebook_app_id");
    }

    public String getFacebookPageId() {
        return config.optString("facebookPageId");
    }

    public String getFacebookPagePath() {
        return config.optString("facebookPagePath");
    }

    public int getAvatarWidth() {
        // 0 when the key is missing; a fractional value such as 128.7 is truncated to 128.
        return config.optInt("avatarWidth");
    }

    public int getAvatarHeight() {
        return config.optInt("avatarHeight");
    }

    public String getInsPagePath() {
        return config.optString("insPagePath");
    }

    public String getTwitterFansPagePath() {
        return config.optString("twitterFansPagePath");
    }

    public String getTwitterConsumerKey() {
        return config.optString("twitterConsumerKey");
    }

    public String getTwitterConsumerSecret() {
        return config.optString("twitterConsumerSecret");
    }

    public String getYoutubePageChannelId() {
        return config.optString("youtubePageChannelId");
    }

    public String getGoogleServerClientId() {
        return config.optString("googleServerClientId");
    }

    public String getLoginEventToken_ADJ() {
        return config.optString("loginEventToken_ADJ");
    }

    public String getFirstLaunchEventToken_ADJ() {
        return config.optString("firstLaunchEventToken_ADJ");
    }

    public String getCompleteTutorialEventToken_ADJ() {
        return config.optString("completeTutorialEventToken_ADJ");
    }

    public String getPaymentStartToken() {
        return config.optString("paymentStartToken");
    }

    public String getPaymentEventToken() {
        return config.optString("paymentEventToken");
    }
}
