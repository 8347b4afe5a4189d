/*
 * Contract for an object that follows a host activity. The lifecycle steps from create to destroy
 * receive the activity. Intents, activity and permission results, configuration changes and key
 * presses carry only their own data.
 */
package com.dravorio.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;

/**
 * The host Activity's callbacks, as BaseAppLifecycle forwards them.
 */
public interface IActivityLifecycle {

    void onCreate(Activity activity);

    void onRestart(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);

    /**
     * @return true when the key is consumed
     */
    boolean onKeyDown(int keyCode, KeyEvent event);

    void onDestroy(Activity activity);
}
