/*
 * Every level goes through log, which checks the flag first, so a disabled logger never formats
 * its arguments. Messages are formatted with StrUtil.formatStr and written under one fixed tag.
 */
package com.milavia.sdk.base.log;

import android.util.Log;

import com.lorlabex.tools.StrUtil;

/**
 * Logcat wrapper of the Fun base SDK. Formats use {0}, {1}... placeholders; a Throwable as the
 * last argument is printed with its stack trace. Nothing is printed until setLogEnable(true).
 */
public final class FunLog {
    private static final String TAG = "F+Sdk";
    /**
     * Volatile, so a switch made on one thread is seen by logging threads; it starts as false.
     */
    private static volatile boolean sLogEnable;

    private FunLog() {
    }

    public static void setLogEnable(boolean enable) {
        sLogEnable = enable;
    }

    public static void v(String format, Object... args) {
        log(Log.VERBOSE, format, args);
    }

    public static void d(String format, Object... args) {
        log(Log.DEBUG, format, args);
    }

    public static void i(String format, Object... args) {
        log(Log.INFO, format, args);
    }

    public static void w(String format, Object... args) {
        log(Log.WARN, format, args);
    }

    public static void e(String format, Object... args) {
        log(Log.ERROR, format, args);
    }

    private static void log(int priority, String format, Object... args) {
        if (!sLogEnable) return;
        // A null format comes back null from formatStr and is printed as the text "null".
        String msg = String.valueOf(StrUtil.formatStr(format, args));
        // The Throwable still fills a matching placeholder if there is one. For example, e("close
        // failed", t) prints the message, a line break, then t's stack trace.
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            msg = msg + '\n' + Log.getStackTraceString((Throwable) args[args.length - 1]);
        }
        Log.println(priority, TAG, msg);
    }
}
