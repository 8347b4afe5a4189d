/*
 * Holds the mutable state behind FPSDK: the app context, the latest Activity, foreground state,
 * the deep-link handler, the log agent and listener collections. Lifecycle methods pass each
 * forwarded Activity event to keyed ILifecycleCallback objects. onCreated, onNewIntent and
 * onResumed also record the Activity that getActivity and getAppContext rely on. onResumed also
 * updates the foreground flag and rereads the intent data for the deep-link handler. Lifecycle
 * callback registration is handed to FPThreadUtil.runOnUI, while the other setters assign fields
 * directly on the calling thread.
 */
package com.obterex.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.obterex.sdk.core.activity.FPLifecycle;
import com.obterex.sdk.core.info.FPInfo;
import com.obterex.sdk.core.info.FPPlayerInfo;
import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.log.ILogAgent;
import com.obterex.sdk.core.utils.FPJson;
import com.obterex.sdk.core.utils.FPTime;
import com.obterex.sdk.core.utils.thread.FPThreadUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
final class FPSDKCore {

    /**
     * Keyed by the caller's object; a put with an existing key replaces its callback.
     */
    private final ArrayMap<Object, FPLifecycle.ILifecycleCallback> mLifecycleCallbacks = new ArrayMap<>();

    private Context mAppContext;
    private Activity mActivity;

    /**
     * Static so FPSDK.isAppInForeground can read it without the instance; it is false until the
     * first onResumed.
     */
    static boolean isAppInForeground;

    /**
     * Intent data string read at the last onResumed, replayed to a deep-link handler that is set
     * later.
     */
    private String mCurrentIntentData;
    private FPSDK.DeepLinkHandler mDeepLinkHandler;
    private ILogAgent mLogAgent;
    private FPSDK.AppInForegroundListener mAppInForegroundListener;
    private final ArrayList<FPSDK.GameServerLoginListener> mGameServerLoginListeners = new ArrayList<>();
    FPSDKCore() {
    }

    void init(String data) {
        FPInfo.initDeviceInfo();
        if( !TextUtils.isEmpty(data) ){
            JSONObject json = FPJson.toJObject(data);
            // A missing or zero serverTime falls back to the device clock, so {"serverTime":0}
            // syncs to System.currentTimeMillis(); device info is initialized even when data is
            // empty.
            long currTime = json.optLong("serverTime");
            currTime = currTime == 0 ? System.currentTimeMillis() : currTime;

            FPTime.syncServerTime(currTime);
        }
    }

    void setAppContext(Context appContext) {
        mAppContext = appContext;
    }

    Context getAppContext() {
        if (mAppContext == null) {
            // Requires a recorded Activity when no context was set; the derived application
            // context is cached for later calls.
            mAppContext = mActivity.getApplicationContext();
        }
        return mAppContext;
    }

    Activity getActivity() {
        return mActivity;
    }

    void registerLifecycleCallback(Object obj, FPLifecycle.ILifecycleCallback callback) {
        FPThreadUtil.runOnUI(() -> mLifecycleCallbacks.put(obj, callback));
    }

    void unregisterLifecycleCallback(Object obj) {
        FPThreadUtil.runOnUI(() -> mLifecycleCallbacks.remove(obj));
    }

    void setLogAgent(ILogAgent agent) {
        mLogAgent = agent;
    }

    void trace(@NonNull String logAgent, @NonNull String event, Map<String, Object> values) {
        if (mLogAgent == null) {
            FPLog.w("[FPSDKCore|trace] logAgent is null");
            return;
        }

        // The agent receives the event first and the agent name second, the reverse of this
        // method's parameters.
        mLogAgent.traceEvent(event, logAgent, values);
    }

    void setLogAgentExtData(@NonNull String key, Object value) {
        if (mLogAgent == null) {
            FPLog.w("[FPSDKCore|setLogAgentExtData] logAgent is null");
            return;
        }

        mLogAgent.setExtData(key, value);
    }

    void setDeepLinkHandler(FPSDK.DeepLinkHandler handler) {
        mDeepLinkHandler = handler;
        // Replays the data from the last resume, so a handler set after the Activity resumed still
        // receives it.
        if (mDeepLinkHandler != null && !TextUtils.isEmpty(mCurrentIntentData)) {
            mDeepLinkHandler.receiveDeepLinkMessage(mCurrentIntentData);
        }
    }

    void setAppInForegroundListener(FPSDK.AppInForegroundListener listener) {
        mAppInForegroundListener = listener;
        if (mAppInForegroundListener != null) {
            mAppInForegroundListener.onAppInForeground(isAppInForeground);
        }
    }

    void registerGameServerLogin(FPSDK.GameServerLoginListener listener){
        // No duplicate check, so a listener added twice is notified twice.
        mGameServerLoginListeners.add(listener);
    }

    void setGameServerLogin(FPPlayerInfo playerInfo){
        // Player info is updated before listeners run, so they can read the new player.
        FPInfo.PLAYER.update(playerInfo);
        for(FPSDK.GameServerLoginListener listener : mGameServerLoginListeners){
            listener.onGameServerLogin();
        }
    }

    /* propagation */

    void onCreated(Activity activity, Bundle savedInstanceState) {
        // The Activity is recorded before dispatch, so callbacks can already reach it through
        // getActivity.
        mActivity = activity;
        Collection<FPLifecycle.ILifecycleCallback> callbacks = collectLifecycleCallbacks();
        if (callbacks != null) {
            for (FPLifecycle.ILifecycleCallback callback : callbacks) {
                if (callback != null) {
                    callback.onCreated(activity, savedInstanceState);
                }
            }
        }
    }

    void onNewIntent(Activity activity, Intent intent) {
        mActivity = activity;
        Collection<FPLifecycle.ILifecycleCallback> callbacks = collectLifecycleCallbacks();
        if (callbacks != null) {
            for (FPLifecycle.ILifecycleCallback callback : callbacks) {
                if (callback != null) {
                    callback.onNewIntent(activity, intent);
                }
            }
        }
    }

    void onStarted(Activity activity) {
        Collection<FPLifecycle.ILifecycleCallback> callbacks = collectLifecycleCallbacks();
        if (callbacks != null) {
            for (FPLifecycle.ILifecycleCallback callback : callbacks) {
                if (callback != null) {
                    callback.onStarted(activity);
                }
            }
        }
    }

    void onRestarted(Activity activity) {
        Collection<FPLifecycle.ILifecycleCallback> callbacks = collectLifecycleCallbacks();
        if (callbacks != null) {
            for (FPLifecycle.ILifecycleCallback callback : callbacks) {
                if (callback != null) {
                    callback.onRestarted(activity);
                }
            }
        }
    }

    void onResumed(Activity activity) {
        // The Activity and foreground flag are set first, then the foreground listener runs, then
        // deep-link data is read, and only then do lifecycle callbacks get onResumed.
        mActivity = activity;
        isAppInForeground = true;
        if (mAppInForegroundListener != null) {
            mAppInForegroundListener.onAppInForeground(isAppInForeground);
        }
        // Runs on every resume, so the same intent data is delivered again each time the Activity
        // resumes.
        callbackDeepLinkMessage();
        Collection<FPLifecycle.ILifecycleCallback> callbacks = collectLifecycleCallbacks();
        if (callbacks != null) {
            for (FPLifecycle.ILifecycleCallback callback : callbacks) {
                if (callback != null) {
                    callback.onResumed(activity);
                }
            }
        }
    }

    void onPaused(Activity activity) {
        isAppInForeground = false;
        if (mAppInForegroundListener != null) {
            mAppInForegroundListener.onAppInForeground(isAppInForeground);
        }
        Collection<FPLifecycle.ILifecycleCallback> callbacks = collectLifecycleCallbacks();
        if (callbacks != null) {
            for (FPLifecycle.ILifecycleCallback callback : callbacks) {
                if (callback != null) {
                    callback.onPaused(activity);
                }
            }
        }
    }

    void onStopped(Activity activity) {
        Collection<FPLifecycle.ILifecycleCallback> callbacks = collectLifecycleCallbacks();
        if (callbacks != null) {
            for (FPLifecycle.ILifecycleCallback callback : callbacks) {
                if (callback != null) {
                    callback.onStopped(activity);
                }
            }
        }
    }

    /**
     * mActivity is not cleared here, so getActivity still returns this Activity after it is
     * destroyed.
     */
    void onDestroyed(Activity activity) {
        Collection<FPLifecycle.ILifecycleCallback> callbacks = collectLifecycleCallbacks();
        if (callbacks != null) {
            for (FPLifecycle.ILifecycleCallback callback : callbacks) {
                if (callback != null) {
                    callback.onDestroyed(activity);
                }
            }
        }
    }

    void onConfigurationChanged(Configuration newConfig) {
        Collection<FPLifecycle.ILifecycleCallback> callbacks = collectLifecycleCallbacks();
        if (callbacks != null) {
            for (FPLifecycle.ILifecycleCallback callback : callbacks) {
                if (callback != null) {
                    callback.onConfigurationChanged(newConfig);
                }
            }
        }
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        Collection<FPLifecycle.ILifecycleCallback> callbacks = collectLifecycleCallbacks();
        if (callbacks != null) {
            for (FPLifecycle.ILifecycleCallback callback : callbacks) {
                if (callback != null) {
                    callback.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        Collection<FPLifecycle.ILifecycleCallback> callbacks = collectLifecycleCallbacks();
        if (callbacks != null) {
            for (FPLifecycle.ILifecycleCallback callback : callbacks) {
                if (callback != null) {
                    callback.onRequestPermissionResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    /**
     * Returns the map's values, or null when empty, which is why each dispatcher checks for null;
     * entries can also be null because a null callback can be put.
     */
    private Collection<FPLifecycle.ILifecycleCallback> collectLifecycleCallbacks() {
        if (mLifecycleCallbacks.size() > 0) {
            return mLifecycleCallbacks.values();
        }
        return null;
    }

    private void callbackDeepLinkMessage() {
        // Activity.getIntent returns the intent the Activity currently holds, so data passed to
        // onNewIntent appears here only if the host also calls setIntent.
        Intent intent = mActivity.getIntent();
        mCurrentIntentData = intent.getDataString();
        if (mDeepLinkHandler != null && !TextUtils.isEmpty(mCurrentIntentData)) {
            mDeepLinkHandler.receiveDeepLinkMessage(mCurrentIntentData);
        }
    }
}
