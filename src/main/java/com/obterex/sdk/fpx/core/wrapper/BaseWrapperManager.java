/*
 * Holds the single registry of modules. attachBaseContext must run first: it reads both config
 * files, instantiates each listed module, caches it by module_name in file order, and hands each
 * its config. init then runs a chain that waits on callbacks: privacy consent, then the optional
 * permission module, then stats, then every cached module's init. After that, call routes
 * string-named functions to a module. Lifecycle methods fan out to the modules in cache order, and
 * wrapperCallback reports results as JSON through the global listener.
 */
package com.obterex.sdk.fpx.core.wrapper;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionBaseWrapper;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;
import com.obterex.sdk.fpx.core.wrapper.privacy.PrivacyBaseWrapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseWrapperManager {
    /**
     * Holder idiom: the JVM creates the instance on the first getInstance call, and class
     * initialisation makes that creation happen once.
     */
    private static class InstanceImpl {
        private static final BaseWrapperManager mInstance = new BaseWrapperManager();
    }

    public static BaseWrapperManager getInstance() {
        return InstanceImpl.mInstance;
    }

    private BaseWrapperManager() {
    }

    /**
     * Set only when attachBaseContext reads a non-empty config, and read back through
     * getFpxConfig.
     */
    private JSONObject fpxConfigJson;
    /**
     * Insertion order is config-file order, which fixes the order for init, appOnCreate and
     * lifecycle fan-out. The "permission" and "stats" entries added during init go at the end,
     * unless a configured module already uses that key, in which case the value is replaced and
     * the position kept.
     */
    private final LinkedHashMap<String, BaseCoreWrapper> mWrappersCache = new LinkedHashMap<>();
    /**
     * Stays null while init is refused for an empty cache, so wrapperCallback then only logs a
     * warning.
     */
    private OnWrapperListener globalWrapperListener;

    public void init(final Map<String, String> params, final OnWrapperListener globalWrapperListener) {
        // An empty cache means attachBaseContext failed or never ran. Returning here skips the
        // whole chain, including the listener assignment.
        if (mWrappersCache.size() <= 0) {
            FunLog.e("init error, may be no config application, or failed to read config file, please check!");
            return;
        }
        this.globalWrapperListener = globalWrapperListener;
        // Privacy is a gate: the rest of the chain runs only from the consent callback. On
        // refusal, code -1004 is reported under module "platform", function "init", and no other
        // module is initialised.
        if (mWrappersCache.containsKey("privacy")) {
            FunLog.d("start privacy module");
            final BaseCoreWrapper coreWrapper = mWrappersCache.get("privacy");
            if (coreWrapper instanceof PrivacyBaseWrapper) {
                FunLog.d("start privacy module init");
                final PrivacyBaseWrapper privacyWrapper = (PrivacyBaseWrapper) coreWrapper;
                privacyWrapper.init(params, isAgree -> {
                    if (isAgree) {
                        permissionWrapperInit(params, globalWrapperListener);
                    } else {
                        wrapperCallback("platform", "init"
                                , -1004, "privacy refused, fpx module forbid", null);
                    }
                });
            } else {
                // A "privacy" entry of the wrong type is logged and bypassed, so init continues as
                // if no privacy gate existed.
                FunLog.e("init error, privacy module instanceof error.plz check!");
                permissionWrapperInit(params, globalWrapperListener);
            }
        } else {
            permissionWrapperInit(params, globalWrapperListener);
        }
    }

    private void permissionWrapperInit(final Map<String, String> params, final OnWrapperListener globalWrapperListener) {
        FunLog.d("start permission module init");
        final List<PermissionInfo> permissionInfos = new ArrayList<>();
        // Includes the privacy module and every configured module, since all of them are already
        // cached at this point.
        for (BaseCoreWrapper baseCoreWrapper : mWrappersCache.values()) {
            permissionInfos.addAll(baseCoreWrapper.providerPermission());
        }
        if (permissionInfos.isEmpty()) {
            coreWrapperInit(params, globalWrapperListener);
            return;
        }

        // Loaded by a fixed class name. When the class is absent, or no module asks for
        // permissions, init goes straight to the module stage.
        PermissionBaseWrapper permissionBaseWrapper = ClassUtils
                .classLoadingPermission("com.obterex.sdk.fpx.permission.PermissionWrapper");
        if (permissionBaseWrapper != null) {
            // Cached before its callback can fire, so the snapshot taken in coreWrapperInit
            // includes it and it also receives the map-based init.
            mWrappersCache.put("permission", permissionBaseWrapper);
            permissionBaseWrapper.init(permissionInfos, () -> coreWrapperInit(params, globalWrapperListener));
        } else {
            coreWrapperInit(params, globalWrapperListener);
        }
    }

    private void coreWrapperInit(Map<String, String> params, OnWrapperListener globalWrapperListener) {
        // Stats is set up before the loop, so it is initialised ahead of every configured module;
        // the loop walks the modules cached before stats joined, so stats is not initialised twice.
        List<BaseCoreWrapper> wrappers = new ArrayList<>(mWrappersCache.values());
        logAgentInit(params, globalWrapperListener);
        for (BaseCoreWrapper baseCoreWrapper : wrappers) {
            baseCoreWrapper.init(params, globalWrapperListener);
        }
    }

    private void logAgentInit(Map<String, String> params, OnWrapperListener globalWrapperListener) {
        // Stats is loaded by a fixed class name, initialised, then cached. When the class is
        // absent, this step adds nothing.
        BaseCoreWrapper baseCoreWrapper = ClassUtils.classLoading("com.obterex.sdk.fpx.core.wrapper.stats.StatsWrapper");
        if (baseCoreWrapper != null) {
            baseCoreWrapper.init(params, globalWrapperListener);
            mWrappersCache.put("stats", baseCoreWrapper);
        }
    }

    public void attachBaseContext(Application application, Context context) {
        JSONObject fpxConfigJson = WrapperConfigInternal.getInstance().getFpxConfig(context);
        // A missing or empty main config stops the method before any module is created, which
        // later makes init fail too.
        if (fpxConfigJson == null || fpxConfigJson.length() == 0) {
            FunLog.e("init fpx config file failed, application end");
            return;
        }
        this.fpxConfigJson = fpxConfigJson;
        LinkedHashMap<String, JSONObject> wrapperConfig = WrapperConfigInternal.getInstance().getWrapperConfig(context);
        if (wrapperConfig == null || wrapperConfig.isEmpty()) {
            FunLog.e("init module config file failed, application end");
            return;
        }
        // First pass: instantiate every module. The privacy entry goes through the
        // privacy-specific loader. optString yields an empty string rather than null, so the
        // equals call is always reached with a string. Entries with an empty name or a class that
        // cannot be loaded are logged and left out.
        for (JSONObject jsonObject : wrapperConfig.values()) {
            String moduleName = jsonObject.optString("module_name");
            BaseCoreWrapper coreWrapper;
            if (moduleName.equals("privacy")) {
                coreWrapper = ClassUtils.classLoadingPrivacy(jsonObject.optString("module_class_name"));
            } else {
                coreWrapper = ClassUtils.classLoading(jsonObject.optString("module_class_name"));
            }
            if (!TextUtils.isEmpty(moduleName) && coreWrapper != null) {
                mWrappersCache.put(moduleName, coreWrapper);
                FunLog.d("wrapper: " + moduleName + "_v" + coreWrapper.getWrapperVersion() + " init instance success");
            } else {
                FunLog.w("wrapper: " + moduleName + " init instance failed");
            }
        }
        // Second pass: runs only after every module exists, so a module's attachBaseContext can
        // rely on its peers being cached. The lookup uses the same module_name, so modules that
        // failed to load are skipped here.
        for (JSONObject jsonObject : wrapperConfig.values()) {
            String moduleName = jsonObject.optString("module_name");
            BaseCoreWrapper coreWrapper = mWrappersCache.get(moduleName);
            if (coreWrapper != null) {
                coreWrapper.attachBaseContext(application, context, jsonObject.toString());
            }
        }
    }

    public void appOnCreate(Context context) {
        FunLog.d(" appOnCreate ");
        // This only logs. The loop below then runs over nothing.
        if (mWrappersCache.size() <= 0) {
            FunLog.e("don't have a module, please check config file!");
        }
        for (BaseCoreWrapper baseCoreWrapper : mWrappersCache.values()) {
            baseCoreWrapper.appOnCreate(context);
        }
    }

    /**
     * Returns whatever the module's callFunction returns. params must be non-null because its
     * toString is logged first.
     */
    public Object call(String moduleName, String function, Map<String, Object> params) {
        FunLog.d("call: " + moduleName + ", " + function);
        FunLog.v(params.toString());
        BaseCoreWrapper baseCoreWrapper = mWrappersCache.get(moduleName);
        if (baseCoreWrapper != null) {
            return baseCoreWrapper.callFunction(function, params);
        } else {
            // An unknown or uncached name is reported as code -1001 through the global listener.
            // The method then returns null, which a module's own callFunction may also return.
            wrapperCallback(moduleName, function, -1001,
                    "NoSuchModule, please check whether call moduleName error, or module has forbid",
                    null);
            FunLog.w(moduleName + " NoSuchModule, please check whether call moduleName error, or module has forbid");
        }
        return null;
    }

    public Object getFpxConfig(String key) {
        if (fpxConfigJson == null) {
            return null;
        }
        // Returns null both when no config was loaded and when the key is absent. Otherwise opt
        // returns the stored value as is, for example a nested JSONObject.
        if (fpxConfigJson.has(key)) {
            return fpxConfigJson.opt(key);
        } else {
            return null;
        }
    }

    /**
     * Sends a JSON string to the global listener. For example, code -1001, msg "NoSuchModule…" and
     * null data become {"code":-1001,"msg":"NoSuchModule…","data":""}.
     */
    public void wrapperCallback(String moduleName, String function, int code, String msg, JSONObject data) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", code);
            jsonObject.put("msg", msg);
            // Null data is stored as an empty string, so the "data" key is always present in the
            // payload.
            jsonObject.put("data", data == null ? "" : data);
            if (globalWrapperListener != null) {
                globalWrapperListener.onModule(moduleName, function, jsonObject.toString());
            } else {
                FunLog.w("platform callback fail:must set global listener");
            }
        } catch (JSONException e) {
            FunLog.w("platform callback fail:JSONException");
            FunLog.w(e.getMessage());
        } catch (Exception e) {
            FunLog.w("platform callback fail");
            FunLog.w(e.getMessage());
        }
    }

    public void onStart() {
        for (BaseCoreWrapper baseCoreWrapper : mWrappersCache.values()) {
            baseCoreWrapper.onStart();
        }
    }

    public void onResume() {
        for (BaseCoreWrapper baseCoreWrapper : mWrappersCache.values()) {
            baseCoreWrapper.onResume();
        }
        // The log agent is resumed only after every module's onResume has run.
        FPXLogAgent.getInstance().onResume();
    }

    public void onPause() {
        for (BaseCoreWrapper baseCoreWrapper : mWrappersCache.values()) {
            baseCoreWrapper.onPause();
        }
    }

    public void onStop() {
        for (BaseCoreWrapper baseCoreWrapper : mWrappersCache.values()) {
            baseCoreWrapper.onStop();
        }
        // The log agent is stopped only after every module has handled onStop.
        FPXLogAgent.getInstance().onStop();
    }

    public void onRestart() {
        for (BaseCoreWrapper baseCoreWrapper : mWrappersCache.values()) {
            baseCoreWrapper.onRestart();
        }
    }

    public void onNewIntent(Intent intent) {
        for (BaseCoreWrapper baseCoreWrapper : mWrappersCache.values()) {
            baseCoreWrapper.onNewIntent(intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BaseCoreWrapper baseCoreWrapper : mWrappersCache.values()) {
            baseCoreWrapper.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (BaseCoreWrapper baseCoreWrapper : mWrappersCache.values()) {
            baseCoreWrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (BaseCoreWrapper baseCoreWrapper : mWrappersCache.values()) {
            baseCoreWrapper.onConfigurationChanged(newConfig);
        }
    }

    public void onDestroy() {
        for (BaseCoreWrapper baseCoreWrapper : mWrappersCache.values()) {
            baseCoreWrapper.onDestroy();
        }
    }
}
