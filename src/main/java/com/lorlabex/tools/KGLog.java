/*
 * Debug-gated logging wrapper over android.util.Log: every public logging method writes nothing
 * unless DEBUG is true. A static initializer sets DEBUG at class load from the host app's
 * BuildConfig.DEBUG field (read by reflection) or, failing that, from a boolean resource named
 * kg_sdk_debug_log. BUILD_DEBUG records that one of those sources was found, and setDebug uses it
 * to stop runtime code from switching off logging that the build turned on. Info-level messages of
 * 4000 characters or more are split into several Log.i calls of at most 4000 characters, and the
 * _F variants format with StrUtil before delegating to the plain methods.
 */
package com.lorlabex.tools;

import android.content.res.Resources;
import android.util.Log;

import org.json.JSONObject;

public class KGLog {
    /**
     * Longest piece sent in one Log.i call by the info methods; longer text is split at this
     * length.
     */
    private static final int CHUNK_SIZE = 4000;
    public static final String _TAG = "[sdk-log]";
    private static boolean DEBUG;
    private static boolean BUILD_DEBUG;

    static {
        try {
            String packageName = KGTools.getAppContext().getPackageName();
            Boolean field = (Boolean) KGTools.getField(packageName + ".BuildConfig", "DEBUG");
            if (field) {
                BUILD_DEBUG = true;
                DEBUG = field;
            } else {
                Resources resources = KGTools.getAppContext().getResources();
                int resId = resources.getIdentifier("kg_sdk_debug_log", "bool", packageName);
                // A resource id of 0 means the resource is not defined, so both flags stay false;
                // when it is defined, its value decides DEBUG even if that value is false.
                if (resId > 0) {
                    BUILD_DEBUG = true;
                    DEBUG = resources.getBoolean(resId);
                }
            }
        } catch (Exception e) {
            Log.w(_TAG, "[KGLog]==> set KGLog debug failed", e);
        }
    }

    public static boolean isLogV() {
        return DEBUG;
    }

    public static boolean isLogD() {
        return DEBUG;
    }

    public static boolean isLogI() {
        return DEBUG;
    }

    @Deprecated
    public static void setLogLevel(int levelInt) {
    }

    public static void setDebug(boolean debug) {
        // Ignored only when the build turned logging on; e.g. a resource value of false gives
        // BUILD_DEBUG true and DEBUG false, so setDebug(true) still takes effect.
        if (BUILD_DEBUG && DEBUG) return;
        DEBUG = debug;
    }

    public static void v(String tag, String msg) {
        if (DEBUG) Log.v(tag, msg);
    }

    /**
     * The argument is appended straight after msg with no separator, so msg usually ends with ":
     * ".
     */
    public static void v(String tag, String msg, Object arg) {
        if (DEBUG) {
            StringBuilder sb = new StringBuilder(128);
            sb.append(msg).append(arg);
            Log.v(tag, sb.toString());
        }
    }

    public static void v(String tag, String msg, Object arg1, Object arg2) {
        if (DEBUG) {
            StringBuilder sb = new StringBuilder(128);
            sb.append(msg).append(arg1).append(arg2);
            Log.v(tag, sb.toString());
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG) Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Exception e) {
        if (DEBUG) Log.d(tag, msg, e);
    }

    public static void d(String tag, String msg, Throwable throwable) {
        if (DEBUG) Log.d(tag, msg, throwable);
    }

    /**
     * Short messages go out in one call; longer ones are cut into 4000-character pieces. For
     * example a 9000-character message is logged as [0,4000), [4000,8000) and [8000,9000).
     */
    public static void i(String tag, String msg) {
        if (DEBUG) {
            int msgLength = StrUtil.length(msg);
            if (msgLength < CHUNK_SIZE) {
                Log.i(tag, msg);
            } else {
                // A null message returns here before the splitting loop would call substring on
                // it.
                if (null == msg) return;
                try {
                    int start = 0;
                    while (start < msgLength) {
                        // end never passes msgLength, so substring stays in range.
                        int end = Math.min(msgLength - start, CHUNK_SIZE) + start;
                        Log.i(tag, msg.substring(start, end));
                        start = end;
                    }
                } catch (Exception e) {
                    Log.w(tag, "[KGLog|i|1]==> print log info failed", e);
                }
            }
        }
    }

    /**
     * msg and arg are concatenated first, so the length test and the split apply to the combined
     * text.
     */
    public static void i(String tag, String msg, Object arg) {
        if (DEBUG) {
            StringBuilder sb = new StringBuilder(256);
            sb.append(msg).append(arg);
            msg = sb.toString();
            int msgLength = StrUtil.length(msg);
            if (msgLength < CHUNK_SIZE) {
                Log.i(tag, msg);
            } else {
                try {
                    int start = 0;
                    while (start < msgLength) {
                        int end = Math.min(msgLength - start, CHUNK_SIZE) + start;
                        Log.i(tag, msg.substring(start, end));
                        start = end;
                    }
                } catch (Exception e) {
                    Log.w(tag, "[KGLog|i|2]==> print log info failed", e);
                }
            }
        }
    }

    public static void i(String tag, String msg, Object arg1, Object arg2) {
        if (DEBUG) {
            StringBuilder sb = new StringBuilder(256);
            sb.append(msg).append(arg1).append(arg2);
            msg = sb.toString();
            int msgLength = StrUtil.length(msg);
            if (msgLength < CHUNK_SIZE) {
                Log.i(tag, msg);
            } else {
                try {
                    int start = 0;
                    while (start < msgLength) {
                        int end = Math.min(msgLength - start, CHUNK_SIZE) + start;
                        Log.i(tag, msg.substring(start, end));
                        start = end;
                    }
                } catch (Exception e) {
                    Log.w(tag, "[KGLog|i|3]==> print log info failed", e);
                }
            }
        }
    }

    public static void w(String tag, String msg) {
        if (DEBUG) Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Exception e) {
        if (DEBUG) Log.w(tag, msg, e);
    }

    public static void w(String tag, String msg, Throwable throwable) {
        if (DEBUG) Log.w(tag, msg, throwable);
    }

    public static void e(String tag, String msg) {
        if (DEBUG) Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Exception e) {
        if (DEBUG) Log.e(tag, msg, e);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        if (DEBUG) Log.e(tag, msg, throwable);
    }

    /**
     * level must be one of the Log priority constants; any other value logs nothing because the
     * switch has no default. INFO goes through i so long text is still split.
     */
    @Deprecated
    public static void format(int level, String format, Object... args) {
        if (!DEBUG) return;
        switch (level) {
            case Log.ERROR:
                Log.e(_TAG, StrUtil.formatStr(format, args));
                break;
            case Log.WARN:
                Log.w(_TAG, StrUtil.formatStr(format, args));
                break;
            case Log.INFO:
                i(_TAG, StrUtil.formatStr(format, args));
                break;
            case Log.DEBUG:
                Log.d(_TAG, StrUtil.formatStr(format, args));
                break;
            case Log.VERBOSE:
                Log.v(_TAG, StrUtil.formatStr(format, args));
                break;
        }
    }

    /**
     * DEBUG is checked before formatting so the formatting cost is skipped when logging is off.
     */
    public static void v_F(String tag, String format, Object... args) {
        if (DEBUG) {
            v(tag, StrUtil.formatStr(format, args));
        }
    }

    public static void d_F(String tag, String format, Object... args) {
        if (DEBUG) {
            d(tag, StrUtil.formatStr(format, args));
        }
    }

    public static void i_F(String tag, String format, Object... args) {
        if (DEBUG) {
            i(tag, StrUtil.formatStr(format, args));
        }
    }

    public static void w_F(String tag, String format, Object... args) {
        if (DEBUG) {
            w(tag, StrUtil.formatStr(format, args));
        }
    }

    public static void e_F(String tag, String format, Object... args) {
        if (DEBUG) {
            e(tag, StrUtil.formatStr(format, args));
        }
    }

    public static void json(JSONObject json) {
        if (!DEBUG) return;
    }

    public static void json(String json) {
        if (!DEBUG) return;
    }

    private static StringBuilder getFileNameAndMethodName() {
        StackTraceElement[] traceElements = new Exception().getStackTrace();
        StackTraceElement traceElement = traceElements[2];

        StringBuilder sb = new StringBuilder();
        String fileName = traceElement.getFileName();
        sb.append('[').append(fileName, 0, fileName.length() - 5).append('|');
        sb.append(traceElement.getMethodName()).append("] ==>\n");
        return sb;
    }
}
