/*
 * Reads the two config files through AppUtils and parses them with JsonUtils. fpx_config.json is
 * returned as a single JSONObject. fpx_module_config.json must be a top-level object whose values
 * are module objects, and it becomes a map keyed by each object's module_name. The map is offered
 * both as a return value and through a callback that runs synchronously on the calling thread.
 */
package com.obterex.sdk.fpx.core.wrapper;

import android.content.Context;
import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.utils.AppUtils;
import com.obterex.sdk.fpx.core.utils.JsonUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class WrapperConfigInternal {

    private WrapperConfigInternal() {
    }

    private static class InstanceImpl {
        private static final WrapperConfigInternal mInstance = new WrapperConfigInternal();
    }

    public static WrapperConfigInternal getInstance() {
        return WrapperConfigInternal.InstanceImpl.mInstance;
    }

    /**
     * Returns null for an empty or unreadable file. Otherwise it returns whatever
     * JsonUtils.parseObject produces from the text.
     */
    public JSONObject getFpxConfig(Context context) {
        String fpxConfigString = AppUtils.readFileToString(context, "fpx_config.json");
        if (TextUtils.isEmpty(fpxConfigString)) {
            FunLog.e("init config file failed, file is empty, please check file fpx_config.json");
            return null;
        }
        return JsonUtils.parseObject(fpxConfigString);
    }

    /**
     * Never returns null: an empty file, a parse failure or no usable entries all yield an empty
     * map, which BaseWrapperManager treats as a failed start.
     */
    public LinkedHashMap<String, JSONObject> getWrapperConfig(Context context) {
        String fileString = AppUtils.readFileToString(context, "fpx_module_config.json");
        if (TextUtils.isEmpty(fileString)) {
            FunLog.e("init module config file failed, file is empty, please check file fpx_module_config.json");
            return new LinkedHashMap<>();
        }
        JSONObject fileJSONObject = JsonUtils.parseObject(fileString);
        if (fileJSONObject == null) {
            FunLog.e("init module config file failed, convert wrong, please check file fpx_module_config.json");
            FunLog.e("file content: " + fileString);
            return new LinkedHashMap<>();
        }
        LinkedHashMap<String, JSONObject> moduleConfigCache = new LinkedHashMap<>();
        // The outer keys are only used to walk the entries and are then discarded. Map order
        // follows the order in which JSONObject.keys() yields them.
        Iterator<String> jsonObjectKeys = fileJSONObject.keys();
        while (jsonObjectKeys.hasNext()) {
            JSONObject jsonObject = fileJSONObject.optJSONObject(jsonObjectKeys.next());
            // Non-object values and objects without module_name are skipped. For example,
            // {"a":{"module_name":"privacy"},"b":"x","c":{"module_name":""}} yields only the
            // "privacy" entry; "b" fails here and "c" fails the empty-name check.
            if (jsonObject == null || !jsonObject.has("module_name")) {
                continue;
            }
            String moduleName = jsonObject.optString("module_name");
            if (!TextUtils.isEmpty(moduleName)) {
                // When two entries share a module_name, the later object replaces the earlier one,
                // but the LinkedHashMap keeps the first position.
                moduleConfigCache.put(moduleName, jsonObject);
            }
        }
        if (moduleConfigCache.isEmpty()) {
            FunLog.e("init module config file failed, no module, please check file fpx_module_config.json");
        }
        return moduleConfigCache;
    }

    /**
     * Applies the same parsing rules as the returning overload, but delivers the result to the
     * callback, including an empty map on failure. A null callback means the result is discarded.
     */
    public void getWrapperConfig(Context context, OnWrapperConfigCallback callback) {
        String fileString = AppUtils.readFileToString(context, "fpx_module_config.json");
        if (TextUtils.isEmpty(fileString)) {
            FunLog.e("init module config file failed, file is empty, please check file fpx_module_config.json");
            if (callback != null) {
                callback.callback(new LinkedHashMap<>());
            }
            return;
        }
        JSONObject fileJSONObject = JsonUtils.parseObject(fileString);
        if (fileJSONObject == null) {
            FunLog.e("init module config file failed, convert wrong, please check file fpx_module_config.json");
            FunLog.e("file content: " + fileString);
            if (callback != null) {
                callback.callback(new LinkedHashMap<>());
            }
            return;
        }
        LinkedHashMap<String, JSONObject> moduleConfigCache = new LinkedHashMap<>();
        Iterator<String> jsonObjectKeys = fileJSONObject.keys();
        while (jsonObjectKeys.hasNext()) {
            JSONObject jsonObject = fileJSONObject.optJSONObject(jsonObjectKeys.next());
            if (jsonObject == null || !jsonObject.has("module_name")) {
                continue;
            }
            String moduleName = jsonObject.optString("module_name");
            if (!TextUtils.isEmpty(moduleName)) {
                moduleConfigCache.put(moduleName, jsonObject);
            }
        }
        if (moduleConfigCache.isEmpty()) {
            FunLog.e("init module config file failed, no module, please check file fpx_module_config.json");
        }
        if (callback != null) {
            callback.callback(moduleConfigCache);
        }
    }

    public interface OnWrapperConfigCallback {
        void callback(LinkedHashMap<String, JSONObject> wrapperConfigs);
    }
}
