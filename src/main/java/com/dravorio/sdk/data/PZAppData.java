/*
 * Keeps process-wide static state about the app, device, account, player and game, and turns it
 * into a JSON object or into shared attribute maps for the RUM, KPI, MBI and APF reporting
 * channels. onApplicationCreate has to run first, because the stored Application is passed to
 * PZDevice and to getInstallTime by later calls. initData, the user, player and game setters, and
 * the device-fingerprint callback fill the rest of the fields. Each attribute map is built lazily
 * on its first getter call with fields that are written only once, and is then refreshed with the
 * changing fields on every call. Every caller gets the same map instance, so values written later
 * also appear through references returned earlier.
 */
package com.dravorio.sdk.data;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.milavia.sdk.base.FunSdk;
import com.obterex.device.fingerprint.DeviceFingerCallback;
import com.obterex.device.fingerprint.FPDeviceFinger;
import com.dravorio.sdk.Listener.DeviceFingerListener;
import com.dravorio.sdk.PZGameInfo;
import com.dravorio.sdk.PZPlayer;
import com.dravorio.sdk.account.PZUserInfo;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.PZDevice;
import com.dravorio.sdk.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP 数据相关对象
 */
public class PZAppData {

    /**
     * Set only by onApplicationCreate; every PZDevice lookup and getInstallTime call below depends
     * on it being non-null.
     */
    private static Application application;
    public static String appVersion;
    /**
     * Fields that start as "" keep their map values non-null until a setter passes null;
     * ConcurrentHashMap rejects null values with NullPointerException.
     */
    private static String gameId = "";
    private static String clientId = "";
    private static String gaid;
    private static String imei;
    private static String androidId;
    /**
     * Written only from the fingerprint callback, and only with a non-empty id, so an empty result
     * never replaces an id that arrived earlier.
     */
    private static String smId = "";
    private static String deviceType;
    private static String launchId = "";
    private static String sessionId = "";
    private static String channel = "";
    public static String os;
    public static String sdkVersion = "";
    public static String osVersion;
    private static String timeZone;
    private static String deviceLang;
    private static String deviceId;
    private static String oaId = "";
    public static String playerId = "";                   //用户id
    public static String playerName = "";                 //用户名
    public static long playerCreateTime;                  //用户创建时间
    public static String serverId = "";                    //服务器id
    public static String level = "";                       //等级
    public static String vipLevel = "";                     //vip等级
    private static String firInstanceId = "";

    /**
     * Each map stays null until its getter first runs; after that the same instance is reused and
     * never rebuilt.
     */
    private static Map<String, Object> rumAttrs = null;
    private static Map<String, Object> kpiAttrs = null;
    private static Map<String, Object> mbiAttrs = null;
    private static Map<String, Object> aPFBaseAttrs = null;

    /**
     * Comes from setUserInfo; it is refreshed in the RUM map on each call but copied into the APF
     * map only when that map is created.
     */
    private static String fpid = "";                  //帐户id
    private static long fpid_create_ts;               // fpid 创建时间
    private static String lang = "";                      // 游戏语言
    private static String game_version = "";              //游戏版本
    private static String res_version = "";               //游戏资源版本

    /**
     * Reads the device values once per process; gaid and imei are fetched again later by the JSON
     * and map getters while gaid is still empty.
     */
    public static void onApplicationCreate(@NonNull Application app) {
        application = app;
        gaid = PZDevice.getGooglePlayAdId(application);
        imei = PZDevice.getAndroidIMEI(app);
        androidId = PZDevice.getAndroidId(application);
        deviceType = PZDevice.getDeviceName();
        os = PZDevice.getOsName();
        osVersion = PZDevice.getOsVersion();
        timeZone = PZDevice.getCurrentTimeZone();
        deviceLang = PZDevice.getLanguage(Locale.getDefault());
        deviceId = PZDevice.getDeviceInstallId(application);
        appVersion = Utils.getAppVersionName(application);
    }

    /**
     * Call this before the first get...Attrs call: sdk_version and pkg_channel enter the RUM, KPI
     * and MBI maps only when those maps are created, so values set afterwards reach only toJSON.
     */
    public static void initData(String gameId, String sdkVersion, String channel) {
        PZAppData.gameId = gameId;
        PZAppData.sdkVersion = sdkVersion;
        PZAppData.channel = channel;
    }

    /**
     * Needs the Application from onApplicationCreate, which is handed to the fingerprint library
     * first. The listener receives the id even when it is empty. On error the failure is only
     * logged and the listener gets no call. Any Throwable thrown during setup is caught and
     * printed, so setup failures never reach the caller.
     */
    public static void initDeviceFinger(String gameId, final DeviceFingerListener deviceFingerListener) {
        try {
            // 初始化FunSdk
            FunSdk.setAppContext(application);
            FPDeviceFinger.initDeviceFinger(gameId, new DeviceFingerCallback() {
                @Override
                public void onDeviceId(String deviceId) {
                    if (!TextUtils.isEmpty(deviceId)) {
                        smId = deviceId;
                    }
                    deviceFingerListener.onGetDeviceFingerIdSuccess(deviceId);
                }

                @Override
                public void onDeviceToken(String deviceToken) {
                    deviceFingerListener.onGetDeviceFingerTokenSuccess(deviceToken);
                }

                @Override
                public void onError(String errorMsg) {
                    Logger.e("PZPlatform: initDeviceFinger onError：" + errorMsg);
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 用户信息
     *
     * @param userInfo
     */
    public static void setUserInfo(PZUserInfo userInfo) {
        // userInfo must be non-null, or a NullPointerException reaches the caller; fpid_create_ts
        // is reported by the KPI and MBI maps on their next call.
        fpid = userInfo.getUserId();
        clientId = userInfo.getClientId();
        fpid_create_ts = userInfo.getUserIdCreateTs();
    }

    /**
     * MBI launch_id
     *
     * @param launchId
     */
    public static void setMBILaunchId(String launchId) {
        // Read only by toJSON, which picks up the current value on each call.
        PZAppData.launchId = launchId;
    }

    /**
     * MBI session_id
     *
     * @param sessionId
     */
    public static void setMBISessionId(String sessionId) {
        PZAppData.sessionId = sessionId;
    }

    /**
     * 会话(用户)信息
     *
     * @param player
     */
    public static void setPlayer(PZPlayer player) {
        // A null player is ignored and the previous player fields stay; getMBIAttrs copies these
        // fields on every call.
        if (player != null) {
            playerId = player.getPlayerId();
            playerName = player.getPlayerName();
            playerCreateTime = player.getCreateTime();
            serverId = player.getServerId();
            level = player.getLevel();
            vipLevel = player.getVipLevel();
        }
    }

    public static String getUserId() {
        return fpid;
    }

    /**
     * A null gameInfo keeps the old values; lang and the two versions are rewritten into the KPI,
     * MBI and APF maps on each of their calls.
     */
    public static void setGameInfo(PZGameInfo gameInfo) {
        if (gameInfo != null) {
            lang = gameInfo.getGameLanguage();
            game_version = gameInfo.getGameVersion();
            res_version = gameInfo.getResVersion();
        }
    }

    /**
     * toJSON reads this on every call, but the maps copy it only when they are created, so set it
     * early.
     */
    public static void setOaId(String oaId) {
        PZAppData.oaId = oaId;
    }

    /**
     * getMBIAttrs copies this as app_instance_id on each call.
     */
    public static void setFirInstanceId(String firInstanceId) {
        PZAppData.firInstanceId = firInstanceId;
    }

    public static String getFirInstanceId() {
        return firInstanceId;
    }

    /**
     * Builds a new object on every call. If a put throws JSONException, the fields added so far
     * are still returned, since the object exists before the first put.
     */
    public static JSONObject toJSON() {

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // Retries the advertising id while it is empty and refreshes imei with it; the cached
            // values then feed the maps as well.
            if (TextUtils.isEmpty(gaid)) {
                gaid = PZDevice.getGooglePlayAdId(application);
                imei = PZDevice.getAndroidIMEI(application);
            }
            jsonObject.put("gaid", gaid == null ? "" : gaid);
            jsonObject.put("imei", imei == null ? "" : imei);
            jsonObject.put("android_id", androidId == null ? "" : androidId);
            // fp_device_id is present only after the fingerprint callback has delivered a
            // non-empty id.
            if (!TextUtils.isEmpty(smId)) {
                jsonObject.put("fp_device_id", smId);
            }
            jsonObject.put("idfa", "");
            jsonObject.put("idfv", "");
            jsonObject.put("device_type", deviceType == null ? "" : deviceType);
            // Android's JSONObject drops the key when the value is null, so a null os leaves "os"
            // out and does not fail.
            jsonObject.put("os", os);
            jsonObject.put("launch_id", launchId);
            jsonObject.put("session_id", sessionId);
            jsonObject.put("pkg_channel", channel);
            jsonObject.put("os_version", osVersion == null ? "" : osVersion);
            jsonObject.put("api_level", Build.VERSION.SDK_INT);
            jsonObject.put("time_zone", timeZone == null ? "" : timeZone);
            jsonObject.put("device_lang", deviceLang == null ? "" : deviceLang);
            jsonObject.put("device_id", deviceId == null ? "" : deviceId);
            jsonObject.put("app_version", appVersion == null ? "" : appVersion);
            jsonObject.put("sdk_version", sdkVersion == null ? "" : sdkVersion);
            // Client timestamp in milliseconds, taken fresh on each call.
            jsonObject.put("cts", System.currentTimeMillis());
            jsonObject.put("oaid", oaId);
            jsonObject.put("board", PZDevice.getBuildBoard(application));
            jsonObject.put("brand", PZDevice.getBuildBrand(application));
            jsonObject.put("cpu_abi", Build.CPU_ABI);
            jsonObject.put("device", PZDevice.getBuildDevice(application));
            jsonObject.put("manufacturer", PZDevice.getBuildManufacturer(application));
            jsonObject.put("hardware", Build.HARDWARE);
            jsonObject.put("model", PZDevice.getBuildModel(application));
            jsonObject.put("product", PZDevice.getBuildProduct(application));
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * RUM 通用属性
     *
     * @return rum 基础属性Map
     */
    public static Map<String, Object> getRUMAttrs() {
        // sdk_version and device_id are written once, at creation. app_id, client_uuid and fpid
        // are rewritten each call. For example, a call before setUserInfo stores fpid as "", and
        // the next call after it stores the real id. A null value throws inside the try and
        // returns the map partly updated.
        try {
            if (rumAttrs == null) {
                rumAttrs = new ConcurrentHashMap<>();
                rumAttrs.put("sdk_version", sdkVersion);
                rumAttrs.put("device_id", PZDevice.getDeviceInstallId(application));
            }
            rumAttrs.put("app_id", gameId);
            rumAttrs.put("client_uuid", clientId);
            rumAttrs.put("fpid", fpid);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return rumAttrs;
    }

    /**
     * Keys from api_level to imei are fixed at creation. A null os or channel throws here and
     * leaves a non-null map that lacks the later keys and is never rebuilt.
     */
    public static Map<String, Object> getKPIAttrs() {
        try {
            if (kpiAttrs == null) {
                kpiAttrs = new ConcurrentHashMap<>();
                kpiAttrs.put("os", os);
                kpiAttrs.put("os_version", osVersion == null ? "" : osVersion);
                kpiAttrs.put("api_level", Build.VERSION.SDK_INT);
                kpiAttrs.put("country", PZDevice.getCountryCode(Locale.getDefault()));
                kpiAttrs.put("device_lang", deviceLang == null ? "" : deviceLang);
                kpiAttrs.put("device_type", deviceType == null ? "" : deviceType);
                kpiAttrs.put("pkg_channel", channel);
                kpiAttrs.put("idfa", "");
                kpiAttrs.put("idfv", "");
                kpiAttrs.put("android_id", androidId == null ? "" : androidId);
                if (!TextUtils.isEmpty(smId)) {
                    kpiAttrs.put("fp_device_id", smId);
                }
                kpiAttrs.put("device_uuid", PZDevice.getUniquePseudoID());
                kpiAttrs.put("time_zone", timeZone == null ? "" : timeZone);
                kpiAttrs.put("app_install_ts", getInstallTime(application));
                kpiAttrs.put("gaid", gaid == null ? "" : gaid);
                kpiAttrs.put("imei", imei == null ? "" : imei);
                kpiAttrs.put("oaid", oaId);
                kpiAttrs.put("oaid", oaId);
            }
            // Once the advertising id becomes available, the retry writes it and a fresh imei into
            // the existing map.
            if (TextUtils.isEmpty(gaid)) {
                gaid = PZDevice.getGooglePlayAdId(application);
                imei = PZDevice.getAndroidIMEI(application);
                kpiAttrs.put("gaid", gaid == null ? "" : gaid);
                kpiAttrs.put("imei", imei == null ? "" : imei);
            }

            // Rewritten on every call, so changes from setUserInfo and setGameInfo show up on the
            // next read.
            kpiAttrs.put("lang", lang);
            kpiAttrs.put("fpid_create_ts", fpid_create_ts);
            kpiAttrs.put("game_version", game_version);
            kpiAttrs.put("res_version", res_version);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return kpiAttrs;
    }

    /**
     * 添加MBI属性
     *
     * @param key
     * @param value
     */
    public static void addMBIProperty(String key, String value) {
        // Builds the map first so the put cannot hit null. Custom keys persist across later
        // getMBIAttrs calls, unless they use a name that getMBIAttrs rewrites each call, such as
        // "level". A null value throws NullPointerException.
        if (mbiAttrs == null) {
            // builds the map with its one-time device fields first
            getMBIAttrs();
        }
        mbiAttrs.put(key, value);
    }

    /**
     * Device and build fields are written once; screen, memory, ip and player fields are queried
     * again on every call. Exceptions are printed and the map is returned as far as it got.
     */
    public static Map<String, Object> getMBIAttrs() {
        try {
            if (mbiAttrs == null) {
                mbiAttrs = new ConcurrentHashMap<>();
                mbiAttrs.put("device_id", PZDevice.getDeviceInstallId(application));
                mbiAttrs.put("app_version", appVersion == null ? "" : appVersion);
                mbiAttrs.put("sdk_version", sdkVersion == null ? "" : sdkVersion);
                mbiAttrs.put("device_type", deviceType == null ? "" : deviceType);
                mbiAttrs.put("os", os);
                mbiAttrs.put("os_version", osVersion == null ? "" : osVersion);
                mbiAttrs.put("api_level", Build.VERSION.SDK_INT);
                mbiAttrs.put("country", PZDevice.getCountryCode(Locale.getDefault()));
                mbiAttrs.put("device_lang", deviceLang == null ? "" : deviceLang);
                mbiAttrs.put("device", deviceType == null ? "" : deviceType);
                mbiAttrs.put("device_model_code", PZDevice.getBuildModel(application));
                mbiAttrs.put("device_level", PZDevice.judgeDeviceLevel(application));
                mbiAttrs.put("pkg_channel", channel);
                mbiAttrs.put("idfa", "");
                mbiAttrs.put("idfv", "");
                mbiAttrs.put("android_id", androidId == null ? "" : androidId);
                if (!TextUtils.isEmpty(smId)) {
                    mbiAttrs.put("fp_device_id", smId);
                }
                mbiAttrs.put("device_uuid", PZDevice.getUniquePseudoID());
                mbiAttrs.put("time_zone", timeZone == null ? "" : timeZone);
                mbiAttrs.put("app_install_ts", getInstallTime(application));
                mbiAttrs.put("gaid", gaid == null ? "" : gaid);
                mbiAttrs.put("imei", imei == null ? "" : imei);
                // Flags are stored as 1 or 0, not as booleans.
                mbiAttrs.put("is_emulator", PZDevice.isSimulator(application) ? 1 : 0);
                mbiAttrs.put("network", Utils.getNetworkType(application));
                mbiAttrs.put("is_root", PZDevice.isRoot() ? 1 : 0);
                mbiAttrs.put("oaid", oaId);
            }
            if (TextUtils.isEmpty(gaid)) {
                gaid = PZDevice.getGooglePlayAdId(application);
                imei = PZDevice.getAndroidIMEI(application);
                mbiAttrs.put("gaid", gaid == null ? "" : gaid);
                mbiAttrs.put("imei", imei == null ? "" : imei);
            }

            mbiAttrs.put("lang", lang);
            mbiAttrs.put("fpid_create_ts", fpid_create_ts);
            mbiAttrs.put("game_version", game_version);
            mbiAttrs.put("res_version", res_version);
            // These lookups run on every call, so each read of the map costs fresh device queries.
            mbiAttrs.put("screen_size", PZDevice.getScreenResolution(application));
            mbiAttrs.put("density", PZDevice.getScreenDensity(application));
            mbiAttrs.put("available_memory", PZDevice.getAvailableMemory(application));
            mbiAttrs.put("ip", PZDevice.getLocalIpV4Address());
            mbiAttrs.put("game_uid", playerId);
            mbiAttrs.put("game_uid_create_ts", playerCreateTime);
            mbiAttrs.put("gameserver_id", serverId);
            mbiAttrs.put("level", level);
            mbiAttrs.put("vip_level", vipLevel);
            // Always an empty string; nothing in this file measures CPU load.
            mbiAttrs.put("cpu_rate", "");
            mbiAttrs.put("app_instance_id", firInstanceId);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return mbiAttrs;
    }

    /**
     * Every key through app_version_name, including event_time and customer_user_id, is written
     * only at creation. Later calls keep the first formatted event time and the fpid known then,
     * and refresh only the advertising id retry, lang and ip.
     */
    public static Map<String, Object> getAPFBaseAttrs() {
        try {
            if (aPFBaseAttrs == null) {
                aPFBaseAttrs = new ConcurrentHashMap<>();
                // Here app_id is the package name, unlike the RUM map, where app_id is gameId;
                // with no Application it falls back to "".
                aPFBaseAttrs.put("app_id", application != null ? application.getPackageName() : "");
                aPFBaseAttrs.put("app_store", "official");
                aPFBaseAttrs.put("event_time", getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                aPFBaseAttrs.put("install_time", getFormatDate(getInstallTime(application), "yyyy-MM-dd HH:mm:ss"));
                aPFBaseAttrs.put("platform", "android");
                // The "os" key holds osVersion in this map; if osVersion is null the put throws
                // and creation stops here.
                aPFBaseAttrs.put("os", osVersion);
                aPFBaseAttrs.put("customer_user_id", fpid);
                aPFBaseAttrs.put("device_type", deviceType == null ? "" : deviceType);
                aPFBaseAttrs.put("device_model", PZDevice.getBuildModel(application));
                aPFBaseAttrs.put("idfa", "");
                aPFBaseAttrs.put("idfv", "");
                aPFBaseAttrs.put("android_id", androidId == null ? "" : androidId);
                if (!TextUtils.isEmpty(smId)) {
                    aPFBaseAttrs.put("fp_device_id", smId);
                }
                aPFBaseAttrs.put("advertising_id", gaid == null ? "" : gaid);
                aPFBaseAttrs.put("imei", imei == null ? "" : imei);
                aPFBaseAttrs.put("oaid", oaId);
                aPFBaseAttrs.put("app_version_name", Utils.getAppVersionName(application));
            }
            if (TextUtils.isEmpty(gaid)) {
                gaid = PZDevice.getGooglePlayAdId(application);
                imei = PZDevice.getAndroidIMEI(application);
                aPFBaseAttrs.put("advertising_id", gaid == null ? "" : gaid);
                aPFBaseAttrs.put("imei", imei == null ? "" : imei);
            }

            aPFBaseAttrs.put("lang", lang);
            aPFBaseAttrs.put("ip", PZDevice.getLocalIpV4Address());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return aPFBaseAttrs;
    }

    /**
     * Returns the time of the first call that found no stored value, kept under "install_time" in
     * the "pz_rum" preferences; 0 means unset. For example, a first call at 1000 ms stores and
     * returns 1000, and later calls return 1000 even across restarts.
     */
    private static long getInstallTime(Context context) {
        long installTime = context.getSharedPreferences("pz_rum", Context.MODE_PRIVATE).getLong("install_time", 0);
        if (installTime == 0) {
            installTime = System.currentTimeMillis();
            // apply() writes asynchronously, but the value is returned right away, so callers
            // never wait on disk.
            context.getSharedPreferences("pz_rum", Context.MODE_PRIVATE)
                    .edit()
                    .putLong("install_time", installTime)
                    .apply();
        }
        return installTime;
    }

    /**
     * Makes a new formatter per call, since SimpleDateFormat instances are not thread-safe. It
     * uses the default locale and time zone, so "yyyy-MM-dd HH:mm:ss" gives local wall-clock time
     * with zero-padded fields.
     */
    private static String getFormatDate(long timeMillis, String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        return formatter.format(new Date(timeMillis));
    }

}
