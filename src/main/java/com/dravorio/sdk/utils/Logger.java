/*
 * Thin static wrappers over android.util.Log that write every message under one tag;
 * String.valueOf turns a null message into the text "null".
 */
package com.dravorio.sdk.utils;

import android.util.Log;

/**
 * Puzzle SDK 日志
 */
public class Logger {

    private static final String TAG = "PuzzleSDK";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        // The caller's tag becomes a prefix of the message, not the log tag.
        Log.e(TAG, tag + " " + msg);
    }
}
