/*
 * Every public level funnels into log, which checks the global switch, takes a trailing Throwable
 * aside, fills placeholders with MessageFormat and prints under one tag; wf and ef follow the same
 * path as w and e.
 */
package com.obterex.sdk.core.log;

import android.util.Log;

import java.text.MessageFormat;

/**
 * Logcat wrapper of the FP core SDK. Messages take {0}-style placeholders; a Throwable given as
 * the last argument is logged with its stack trace. Every level is dropped while logging is off,
 * which is the default.
 */
public final class FPLog {
    private static final String TAG = "[fp-sdk]";
    /**
     * Global switch checked first on every call, so disabled logging skips all formatting work.
     */
    private static boolean sLogEnable;

    private FPLog() {
    }

    public static void setLogEnable(boolean enable) {
        sLogEnable = enable;
    }

    public static void d(String msg, Object... args) {
        log(Log.DEBUG, msg, args);
    }

    public static void i(String msg, Object... args) {
        log(Log.INFO, msg, args);
    }

    public static void w(String msg, Object... args) {
        log(Log.WARN, msg, args);
    }

    public static void wf(String format, Object... args) {
        log(Log.WARN, format, args);
    }

    public static void e(String msg, Object... args) {
        log(Log.ERROR, msg, args);
    }

    public static void ef(String format, Object... args) {
        log(Log.ERROR, format, args);
    }

    private static void log(int level, String msg, Object... args) {
        if (!sLogEnable) return;
        // A Throwable counts only in the last position; it also stays in args, so a pattern can
        // still refer to it by index.
        Throwable t = args != null && args.length > 0 && args[args.length - 1] instanceof Throwable
                ? (Throwable) args[args.length - 1] : null;
        String text = msg;
        // Formats only when some argument besides a trailing Throwable exists: d("x {0}", ex) has
        // one argument, the Throwable, so "x {0}" prints unformatted with the stack trace
        // appended.
        if (args != null && args.length > (t == null ? 0 : 1)) {
            try {
                text = MessageFormat.format(msg, args);
            } catch (IllegalArgumentException e) {
                // A message that is not a valid pattern (e.g. raw JSON) is printed as it is.
                text = msg;
            }
        }
        if (t != null) {
            text = text + '\n' + Log.getStackTraceString(t);
        }
        // String.valueOf turns a null message given without arguments into the text "null".
        Log.println(level, TAG, String.valueOf(text));
    }
}
