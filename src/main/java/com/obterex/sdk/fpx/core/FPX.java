/*
 * Static entry point for the game. The nested lifecycle class forwards Activity callbacks to the
 * FPXInternal singleton, and init and the call methods reach wrappers through it. init must come
 * first, because FPXInternal.call returns null until it has run. callInt, callBool and callString
 * all make the same call and then convert its Object result. A null or unconvertible result
 * becomes 0, false or an empty string.
 */
package com.obterex.sdk.fpx.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.fpx.core.base.OnFPXListener;
import com.obterex.sdk.fpx.core.utils.StringUtil;

import java.util.Arrays;
import java.util.Map;

public final class FPX {

    /**
     * Each method logs and delegates to FPXInternal. Apart from onCreated and onKeyDown,
     * FPXInternal ignores these calls until init has run.
     */
    public final static class lifecycle {

        /**
         * Works even before init and records the game activity that CmsPocker.cmsInit later hands
         * to the CMS SDK.
         */
        public static void onCreated(Activity activity, Bundle savedInstanceState) {
            FPXInternal.getInstance().onCreate(activity, savedInstanceState);
        }

        public static void onStart() {
            FunLog.v("call onStart");
            FPXInternal.getInstance().onStart();
        }

        public static void onResume() {
            FunLog.v("call onResume");
            FPXInternal.getInstance().onResume();
        }

        public static void onPause() {
            FunLog.v("call onPause");
            FPXInternal.getInstance().onPause();
        }

        public static void onStop() {
            FunLog.v("call onStop");
            FPXInternal.getInstance().onStop();
        }

        public static void onRestart() {
            FunLog.v("call onRestart");
            FPXInternal.getInstance().onRestart();
        }

        public static void onNewIntent(Intent intent) {
            FunLog.v("call onNewIntent");
            FPXInternal.getInstance().onNewIntent(intent);
        }

        public static void onActivityResult(int requestCode, int resultCode, Intent data) {
            FunLog.v("call onActivityResult");
            FunLog.v(requestCode + ", " + resultCode + ", " + data);
            FPXInternal.getInstance().onActivityResult(requestCode, resultCode, data);
        }

        public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            FunLog.v("call onRequestPermissionsResult");
            FunLog.v(requestCode + ", " + Arrays.toString(permissions) + ", " + Arrays.toString(grantResults));
            FPXInternal.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        public static void onConfigurationChanged(Configuration newConfig) {
            FunLog.v("call onConfigurationChanged");
            FunLog.v("" + newConfig);
            FPXInternal.getInstance().onConfigurationChanged(newConfig);
        }

        public static void onDestroy() {
            FunLog.v("call onDestroy");
            FPXInternal.getInstance().onDestroy();
        }

        public static boolean onKeyDown(int keyCode, KeyEvent event) {
            FunLog.v("call onKeyDown");
            return FPXInternal.getInstance().onKeyDown(keyCode, event);
        }
    }

    /**
     * Only the first call has an effect; FPXInternal ignores later calls and keeps the first
     * listener.
     */
    public static void init(Map<String, Object> params, OnFPXListener listener) {
        FPXInternal.getInstance().init(params, listener);
    }

    /**
     * The wrapper's result is dropped; use a typed variant to read it.
     */
    public static void call(String wrapperName, String wrapperFunc, Map<String, ? extends Object> params) {
        FunLog.v("call: " + wrapperName + ", " + wrapperFunc);
        FunLog.v("params：" + StringUtil.toString(params));
        FPXInternal.getInstance().call(wrapperName, wrapperFunc, params);
    }

    public static int callInt(String wrapperName, String wrapperFunc, Map<String, ? extends Object> params) {
        FunLog.v("callInt: " + wrapperName + ", " + wrapperFunc);
        FunLog.v("params：" + StringUtil.toString(params));
        Object result = FPXInternal.getInstance().call(wrapperName, wrapperFunc, params);
        FunLog.i("callback: " + wrapperName + ", " + wrapperFunc);
        FunLog.v("result: " + result);
        // An Integer is unboxed; anything else is parsed from its text form. So the String "42"
        // gives 42, while "4.2", the Double 4.0, or a Long of 5000000000 all fail parseInt and
        // give 0.
        if (result == null) {
            return 0;
        } else if (result instanceof Integer) {
            return (int) result;
        }
        try {
            return Integer.parseInt(result.toString());
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean callBool(String wrapperName, String wrapperFunc, Map<String, ? extends Object> params) {
        FunLog.v("callBoolean: " + wrapperName + ", " + wrapperFunc);
        FunLog.v("params：" + StringUtil.toString(params));
        Object result = FPXInternal.getInstance().call(wrapperName, wrapperFunc, params);
        FunLog.i("callback: " + wrapperName + ", " + wrapperFunc);
        FunLog.v("result: " + result);
        if (result == null) {
            return false;
        } else if (result instanceof Boolean) {
            return (boolean) result;
        }
        // Boolean.parseBoolean gives true only for the text "true" in any letter case. So "TRUE"
        // gives true, while "yes" or the Integer 1 give false.
        try {
            return Boolean.parseBoolean(result.toString());
        } catch (Exception e) {
            return false;
        }
    }

    public static String callString(String wrapperName, String wrapperFunc, Map<String, ? extends Object> params) {
        FunLog.v("callString: " + wrapperName + ", " + wrapperFunc);
        FunLog.v("params：" + StringUtil.toString(params));
        Object result = FPXInternal.getInstance().call(wrapperName, wrapperFunc, params);
        FunLog.i("callback: " + wrapperName + ", " + wrapperFunc);
        FunLog.v("result: " + result);
        // Null becomes an empty string rather than "null". Other objects use their toString form,
        // so the Integer 7 becomes "7".
        if (result == null) {
            return "";
        } else if (result instanceof String) {
            return (String) result;
        }
        try {
            return result.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns true only for the back key while FunViewManager.isConsumeBackPressed reports true.
     * It needs no init and follows the same rule as FPXInternal.onKeyDown.
     */
    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (FunViewManager.isConsumeBackPressed()) {
                return true;
            }
        }
        return false;
    }
}
