/*
 * Subclasses the Unity player activity so two SDK entry points, FPSDK and the PZPlatform
 * singleton, see the host activity's callbacks. Every override calls the superclass first, then
 * FPSDK, then PZPlatform, with the same arguments. Lifecycle, new intents, configuration changes,
 * activity results and permission results are forwarded this way. Because the superclass always
 * runs first, the SDK hooks in onDestroy run after the Unity player's own teardown. The hooks in
 * the other callbacks likewise see state the base class has already updated.
 */
package com.obterex.sdk.core.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravorio.sdk.PZPlatform;
import com.obterex.sdk.core.FPSDK;
import com.obterex.sdk.core.widget.FPViewManager;
import com.unity3d.player.UnityPlayerActivity;

public class FPUnityPlayerActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FPSDK gets the activity and saved state only after the Unity player has been set up by
        // super.onCreate.
        FPSDK.onCreated(this, savedInstanceState);
        PZPlatform.getInstance().onCreate(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent reaches both SDKs after the base class has handled it, and FPSDK is also
        // given the activity.
        super.onNewIntent(intent);
        FPSDK.onNewIntent(this, intent);
        PZPlatform.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FPSDK.onStarted(this);
        PZPlatform.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FPSDK.onRestarted(this);
        PZPlatform.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FPSDK.onResumed(this);
        PZPlatform.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FPSDK.onPaused(this);
        PZPlatform.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FPSDK.onStopped(this);
        PZPlatform.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        // Teardown order runs Unity player, then FPSDK, then PZPlatform, so neither SDK can rely
        // on the player still being alive here.
        super.onDestroy();
        FPSDK.onDestroyed(this);
        PZPlatform.getInstance().onDestroy(this);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FPSDK.onConfigurationChanged(newConfig);
        PZPlatform.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded without filtering by request code, so each SDK must ignore codes
        // it did not issue.
        FPSDK.onActivityResult(requestCode, resultCode, data);
        PZPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both SDKs receive every permission result, whichever component requested it.
        FPSDK.onRequestPermissionResult(requestCode, permissions, grantResults);
        PZPlatform.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed while FPViewManager asks to consume it, so an SDK view can close
        // before the game sees the key. Every other key, and Back otherwise, goes to PZPlatform
        // (which keeps Back, see BaseAppLifecycle), then, unless consumed, to the Unity player.
        if (keyCode == KeyEvent.KEYCODE_BACK && FPViewManager.isConsumeBackPressed()) {
            return true;
        }
        // Short-circuit: when PZPlatform returns true, the Unity player's onKeyDown is never
        // called for that event.
        return PZPlatform.getInstance().onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
