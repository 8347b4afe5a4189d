/*
 * Keeps app, device, game, player and user info in shared static holders and builds a JSON string
 * of device and app fields for API calls. initDeviceInfo fills DEVICE and APP, so it must run
 * before obtainApiJson for those values to appear. The device UUID and install timestamp live in
 * shared preferences and are created and saved synchronously on first use, so they stay the same
 * across launches.
 */
package com.obterex.sdk.core.info;

import android.text.TextUtils;

import com.obterex.sdk.core.FPSDK;
import com.obterex.sdk.core.config.FPConfig;
import com.obterex.sdk.core.utils.FPDevice;
import com.obterex.sdk.core.utils.FPJson;
import com.obterex.sdk.core.utils.FPSPUtil;
import com.obterex.sdk.core.utils.FPStrUtil;
import com.obterex.sdk.core.utils.FPTime;

import java.util.UUID;

import org.json.JSONObject;

public final class FPInfo {

    private static final String DEVICE_UUID = "FP_SDK__DEVICE_UUID";
    private static final String APP_INSTALL_TS = "FP_SDK__APP_INSTALL_TS";

    public static final FPAppInfo APP = new FPAppInfo();
    public static final FPDeviceInfo DEVICE = new FPDeviceInfo();
    public static final FPGameInfo GAME = new FPGameInfo();
    public static final FPPlayerInfo PLAYER = new FPPlayerInfo();
    public static final FPUserInfo USER = new FPUserInfo();

    public static void update(FPGameInfo gameInfo) {
        GAME.update(gameInfo);
    }

    public static void update(FPPlayerInfo playerInfo) {
        PLAYER.update(playerInfo);
    }

    public static void update(FPUserInfo userInfo) {
        USER.update(userInfo);
    }

    /**
     * Only identifiers and app fields are sent, not isRoot, networkInfo or game data. FPJson.put
     * uses putOpt, so a null field is left out rather than written as null.
     */
    public static String obtainApiJson() {
        final JSONObject jsonObject = new JSONObject();
        FPJson.put(jsonObject, "gaid", DEVICE.gaid);
        FPJson.put(jsonObject, "imei", DEVICE.imei);
        FPJson.put(jsonObject, "android_id", DEVICE.androidId);
        FPJson.put(jsonObject, "device_type", DEVICE.deviceType);
        FPJson.put(jsonObject, "os", DEVICE.os);
        FPJson.put(jsonObject, "os_version", DEVICE.osVersion);
        FPJson.put(jsonObject, "time_zone", DEVICE.timeZone);
        FPJson.put(jsonObject, "device_lang", DEVICE.deviceLang);
        FPJson.put(jsonObject, "pkg_channel", APP.pkgChannel);
        FPJson.put(jsonObject, "app_version", APP.appVersion);
        FPJson.put(jsonObject, "app_install_ts", APP.appInstallTs);
        FPJson.put(jsonObject, "device_id", DEVICE.deviceId);
        FPJson.put(jsonObject, "device_uuid", DEVICE.deviceUUID);
        return jsonObject.toString();
    }

    public static void initDeviceInfo() {
        // gaid is assigned only inside the callback, so it is set when FPDevice invokes it, which
        // may be after obtainApiJson has already run.
        FPDevice.getGaid(value -> DEVICE.gaid = FPStrUtil.toString(value));
        DEVICE.imei = FPDevice.getIMEI();
        DEVICE.androidId = FPDevice.getAndroidId();
        DEVICE.deviceType = FPDevice.getDeviceType();
        DEVICE.deviceModelCode = FPDevice.getDeviceName();
        DEVICE.os = FPDevice.getOS();
        DEVICE.osVersion = FPDevice.getOsVersion();
        DEVICE.timeZone = FPDevice.getDeviceTimeZone();
        DEVICE.deviceLang = FPDevice.getDeviceLang();
        DEVICE.deviceId = FPDevice.getDeviceId();
        DEVICE.isEmulate = FPDevice.isDeviceEmulate();
        DEVICE.isRoot = FPDevice.isDeviceRooted();
        DEVICE.networkInfo = FPDevice.getSimpleNetworkType();
        DEVICE.displaySize = FPDevice.getScreenResolution();
        DEVICE.density = FPDevice.getScreenDensity();
        DEVICE.deviceUUID = getDeviceUUID();
        // The cast requires the packageChannel config value to be a String, or a
        // ClassCastException is thrown.
        FPInfo.APP.pkgChannel = (String) FPConfig.get("ObteRex", "packageChannel");
        FPInfo.APP.appVersion = FPDevice.getVersionName(FPSDK.getAppContext());
        FPInfo.APP.appInstallTs = getAppInstallTs();
    }

    public static String getDeviceUUID() {
        // An empty or missing stored value counts as absent, so a random UUID is made and saved
        // with putSync before it is returned.
        String deviceUUID = FPSPUtil.getStr(FPSDK.getAppContext(), DEVICE_UUID);
        if (TextUtils.isEmpty(deviceUUID)) {
            deviceUUID = UUID.randomUUID().toString();
            FPSPUtil.putSync(FPSDK.getAppContext(), DEVICE_UUID, deviceUUID);
        }
        return deviceUUID;
    }

    public static String refreshDeviceUUID() {
        // Only the stored value changes; DEVICE.deviceUUID keeps its old value unless the caller
        // assigns the result.
        String deviceUUID = UUID.randomUUID().toString();
        FPSPUtil.putSync(FPSDK.getAppContext(), DEVICE_UUID, deviceUUID);
        return deviceUUID;
    }

    public static long getAppInstallTs() {
        // -1 marks "not stored": any negative value leads to taking the current server time and
        // saving it, so later calls return that first timestamp.
        long appInstallTs = FPSPUtil.getLong(FPSDK.getAppContext(), APP_INSTALL_TS, -1L);
        if (appInstallTs < 0) {
            appInstallTs = FPTime.getServerTime();
            FPSPUtil.putSync(FPSDK.getAppContext(), APP_INSTALL_TS,appInstallTs);
        }
        return appInstallTs;
    }
}
