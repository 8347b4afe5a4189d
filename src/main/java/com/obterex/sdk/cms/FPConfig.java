/*
 * Holds the CMS settings read from the init JSON. create fills the shared fields on an
 * FPConfigImpl and only then calls parseConfigDiff, so the subclass sees them already set.
 */
package com.obterex.sdk.cms;

import com.obterex.sdk.core.utils.FPJson;

import org.json.JSONObject;

public abstract class FPConfig {
    public String baseUrl;
    public String apiKey;
    public String apiSecret;
    public JSONObject userInfo;

    public final String sdkVersion = "1.0";
    public final String os = "android";

    public abstract void parseConfigDiff(final JSONObject config);

    public static FPConfig create(final JSONObject config) {
        final FPConfig cfg = new FPConfigImpl();
        cfg.baseUrl = FPJson.optString(config, "baseUrl");
        // One trailing slash is removed: "a/" becomes "a", but "a//" only becomes "a/".
        if (cfg.baseUrl.endsWith("/")) {
            cfg.baseUrl = cfg.baseUrl.substring(0, cfg.baseUrl.length() - 1);
        }
        cfg.apiKey = FPJson.optString(config, "apiKey");
        cfg.apiSecret = FPJson.optString(config, "apiSecret");
        cfg.userInfo = FPJson.optJObject(config, "userInfo");
        cfg.parseConfigDiff(config);
        return cfg;
    }
}
