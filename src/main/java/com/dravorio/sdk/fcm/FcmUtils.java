/*
 * Forwards a new push token to AppsFlyer for uninstall measurement, but only when the AppsFlyer
 * plugin is reported as supported.
 */
package com.dravorio.sdk.fcm;

import android.text.TextUtils;

import com.dravorio.sdk.PZType;
import com.dravorio.sdk.appsflyer.PZAppsflyerHelper;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.Utils;

public class FcmUtils {

    /**
     * Hands the push token to AppsFlyer for its uninstall measurement; an empty token is skipped.
     */
    public static void pushDeviceTokenToServer(String token) {
        if (TextUtils.isEmpty(token)) {
            Logger.d("No push token to send.");
            return;
        }
        // Without the plugin, the token goes nowhere from here.
        if (Utils.isSupported(PZType.PZPlugin.PZ_APPSFLYER)) {
            PZAppsflyerHelper.updateServerUninstallToken(token);
        }
    }
}
