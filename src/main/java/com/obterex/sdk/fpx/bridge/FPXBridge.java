/*
 * Exposes FPX to Unity through static methods. Unity code registers a target object name, calls
 * init once, and then invokes FPX functions by wrapper and function name with JSON-encoded
 * parameters. init binds FPX to the PZPlatform activity and its application and forwards that
 * platform's activity lifecycle callbacks to FPX.lifecycle. It also installs a callback that wraps
 * each FPX result as JSON and sends it to the registered Unity object's FPXCallback method. call
 * and callBool turn their JSON text into maps before passing it to FPX.
 */
package com.obterex.sdk.fpx.bridge;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.FPXInternal;
import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.base.IActivityLifecycle;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class FPXBridge {
    /**
     * The result callback reads this field each time it sends a message, so whichever name is set
     * at that moment receives the result.
     */
    private static String sGameObjectName;

    public static void setGameObjectName(String gameObjectName) {
        FunLog.i("[FPXBridge] setGameObjectName: [{0}]", gameObjectName);
        sGameObjectName = gameObjectName;
    }

    // 关联PuzzleSDK生命周期
    private static void attachPuzzleSDK() {
        // Each platform callback is forwarded one-to-one to FPX.lifecycle. onCreate passes null as
        // the saved state, and onKeyDown returns FPX's answer so FPX can consume the key.
        PZPlatform.addActivityLifecycle(new IActivityLifecycle() {
            @Override
            public void onCreate(Activity activity) {
                FPX.lifecycle.onCreated(activity, null);
            }

            @Override
            public void onStart(Activity activity) {
                FPX.lifecycle.onStart();
            }

            @Override
            public void onResume(Activity activity) {
                FPX.lifecycle.onResume();
            }

            @Override
            public void onPause(Activity activity) {
                FPX.lifecycle.onPause();
            }

            @Override
            public void onNewIntent(Intent intent) {
                FPX.lifecycle.onNewIntent(intent);
            }

            @Override
            public void onStop(Activity activity) {
                FPX.lifecycle.onStop();
            }

            @Override
            public void onRestart(Activity activity) {
                FPX.lifecycle.onRestart();
            }

            @Override
            public void onDestroy(Activity activity) {
                FPX.lifecycle.onDestroy();
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                FPX.lifecycle.onConfigurationChanged(newConfig);
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                FPX.lifecycle.onActivityResult(requestCode, resultCode, data);
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                FPX.lifecycle.onRequestPermissionsResult(requestCode, permissions, grantResults);

            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                return FPX.lifecycle.onKeyDown(keyCode, event);
            }
        });
    }

    public static void init(String paramsJson) {
        //初始化
        FunLog.setLogEnable(false);
        // The order is fixed: attach the base context, register the lifecycle forwarder, fire
        // onCreated directly for the current activity, and only then run FPX.init. Each step
        // dereferences PZPlatform's activity, so that activity must already exist.
        FPXInternal.getInstance().attachBaseContext(PZPlatform.getInstance().getActivity().getApplication(), PZPlatform.getInstance().getActivity());

        // 关联SDK生命周期
        attachPuzzleSDK();
        FPX.lifecycle.onCreated(PZPlatform.getInstance().getActivity(), null);
        Map<String, Object> params = new HashMap<>();
        // Top-level keys are copied as they are, so nested objects stay JSONObject here, unlike in
        // call. Malformed JSON throws in the JSONObject constructor, which leaves params empty,
        // and FPX.init still runs.
        if (paramsJson != null && !paramsJson.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(paramsJson);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    params.put(key, jsonObject.opt(key));
                }
            } catch (Exception e) {
                FunLog.e("[FPXBridge] init: [FPXBridge init error]");
                e.printStackTrace();
            }
        }

        FPX.init(params, (wrapperName, funcName, result) -> {
            String paramsStr = toJson(wrapperName, funcName, result);
            FunLog.i("[FPXBridge] init : [wrapperName: {0}  funcName: {1}  result: {2}]", wrapperName, funcName, result);
            FunLog.i("[FPXBridge] init : [paramsStr: {0} ]", paramsStr);
            UnityPlayer.UnitySendMessage(sGameObjectName, "FPXCallback", paramsStr);
        });
    }

    public static void call(String wrapperName, String funcName, String paramsJson) {
        FunLog.i("[FPXBridge] call : [wrapperName: {0} ,funcName : {1}] , paramsJson: {2}", wrapperName, funcName, paramsJson);
        // The literal strings "null" and "NULL" are treated like null, meaning no parameters, so
        // FPX.call receives an empty map.
        if (paramsJson == null || paramsJson.equals("null") || paramsJson.equals("NULL")) {
            paramsJson = "";
        }
        Map<String, Object> arg = new HashMap<>();
        if (!paramsJson.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(paramsJson);
                parseJson2Map(jsonObject, arg);
            } catch (Exception e) {
                FunLog.e("[FPXBridge] call: [FPXBridge call error]");
                e.printStackTrace();
            }
        }
        FPX.call(wrapperName, funcName, arg);
    }

    /**
     * Nested objects are converted into maps recursively, while arrays and scalars are stored
     * unchanged. Example: {"a":{"b":1},"c":[1]} becomes a -> {b=1} and c -> the JSONArray [1].
     */
    private static void parseJson2Map(JSONObject jsonObject, Map<String, Object> arg) {
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = jsonObject.opt(key);
            if (value instanceof JSONObject) {
                Map<String, Object> innerArg = new HashMap<>();
                parseJson2Map((JSONObject) value, innerArg);
                arg.put(key, innerArg);
            } else {
                arg.put(key, value);
            }
        }
    }

    /**
     * Input is handled as in call, but parameters are copied flat, so nested objects reach
     * FPX.callBool as JSONObject. FPX's boolean result is returned to the caller.
     */
    public static boolean callBool(String wrapperName, String funcName, String paramsJson) {
        FunLog.i("[FPXBridge] callBool : [wrapperName: {0} ,funcName : {1}] , paramsJson: {2}", wrapperName, funcName, paramsJson);
        if (paramsJson == null || paramsJson.equals("null") || paramsJson.equals("NULL")) {
            paramsJson = "";
        }
        Map<String, Object> params = new HashMap<>();
        if (!paramsJson.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(paramsJson);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    params.put(key, jsonObject.opt(key));
                }
            } catch (Exception e) {
                FunLog.e("[FPXBridge] call: [FPXBridge call error]");
                e.printStackTrace();
            }
        }
        return FPX.callBool(wrapperName, funcName, params);
    }


    /**
     * Produces {"module":…,"func":…,"result":{…}}, with result parsed as a JSON object. If result
     * is not valid object text, the error is logged and the string holds only module and func,
     * because those two were put first.
     */
    private static String toJson(String module, String func, String result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("module", module);
            jsonObject.put("func", func);
            jsonObject.put("result", new JSONObject(result));
        } catch (Exception e) {
            FunLog.e("[FPXBridge] toJson: [FPXBridge callback toJson error]");
        }
        return jsonObject.toString();
    }

    interface onAttachPuzzleListener {
        void onComplete(Activity activity);
    }
}
