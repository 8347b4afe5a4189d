/*
 * Loads a JSON asset lazily and answers lookups by section and key from it. The parsed object is
 * cached after the first successful read, and all access goes through the synchronized config().
 */
package com.obterex.sdk.core.config;

import com.obterex.sdk.core.FPSDK;
import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.FPIOUtil;
import com.obterex.sdk.core.utils.FPJson;

import org.json.JSONObject;

/**
 * Settings of the FP core SDK, read once from the asset {@value #CONFIG_ASSET}: a JSON object of
 * sections, each a JSON object of keys.
 */
public final class FPConfig {
    static final String CONFIG_ASSET = "fp_sdk__config.json";

    /**
     * Null until a read succeeds.
     */
    private static JSONObject sConfig;

    private FPConfig() {
    }

    /**
     * @return the value of key in section, or null when either is missing
     */
    public static Object get(String section, String key) {
        // Example: with {"a":{"b":1}}, get("a","b") gives 1 and get("a","c") gives null.
        return FPJson.optJObject(config(), section).opt(key);
    }

    private static synchronized JSONObject config() {
        if (sConfig == null) {
            try {
                // A missing asset, bad JSON and an unset app context all fail here and are caught
                // alike.
                sConfig = FPJson.toJObject(FPIOUtil.readString(FPSDK.getAppContext().getAssets().open(CONFIG_ASSET)));
            } catch (Exception e) {
                FPLog.w("[FPConfig] read " + CONFIG_ASSET + " failed", e);
                // sConfig stays null, so every later call tries the read again instead of keeping
                // this empty result.
                return new JSONObject();
            }
        }
        return sConfig;
    }
}
