// Stand-in for Firebase Crashlytics (not served here): logs and keeps what it is given so a test can read it back.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public String userId;
    /** Custom keys with their typed values. */
    public final Map<String, Object> customKeys = new HashMap<>();
    public final List<Throwable> recordedExceptions = new ArrayList<>();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setUserId(String identifier) {
        Log.i(TAG, "setUserId " + identifier);
        userId = identifier;
    }

    private void putKey(String key, Object value) {
        Log.i(TAG, "setCustomKey " + key + "=" + value);
        // Keys have no limit here, unlike Crashlytics, which keeps at most 64 custom keys.
        customKeys.put(key, value);
    }

    public void setCustomKey(String key, String value) { putKey(key, value); }

    public void setCustomKey(String key, boolean value) { putKey(key, value); }

    public void setCustomKey(String key, int value) { putKey(key, value); }

    public void setCustomKey(String key, long value) { putKey(key, value); }

    public void setCustomKey(String key, float value) { putKey(key, value); }

    public void setCustomKey(String key, double value) { putKey(key, value); }

    /**
     * A null throwable is stored in this stub; Crashlytics ignores a null and logs a warning.
     */
    public void recordException(Throwable throwable) {
        Log.w(TAG, "recordException", throwable);
        recordedExceptions.add(throwable);
    }
}
