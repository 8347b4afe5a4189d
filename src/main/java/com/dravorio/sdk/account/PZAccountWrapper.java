/*
 * Sets up third-party sign-in and keeps it tied to activity events. init registers this object for
 * lifecycle callbacks, initializes AccountProcess with the config, starts each login helper whose
 * plugin is enabled (Facebook whenever an app id is configured), and registers a network-change
 * receiver. onActivityResult forwards results to helpers chosen by the same checks as in init, and
 * onDestroy undoes the receiver and listener registration.
 */
package com.dravorio.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dravorio.sdk.PZType;
import com.dravorio.sdk.base.ActivityLifecycleAdapter;
import com.dravorio.sdk.base.BaseAppLifecycle;
import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.dravorio.sdk.google.PZGoogleHelper;
import com.dravorio.sdk.twitter.PZTwitterHelper;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.PZNetUtils;
import com.dravorio.sdk.utils.Utils;
import com.dravorio.sdk.vk.PZVKHelper;

public class PZAccountWrapper extends ActivityLifecycleAdapter {

    /**
     * Facebook is gated on a non-empty configured app id rather than a plugin flag, and it also
     * gets the configured avatar size right after init.
     */
    public void init(Context context, AccountConfig config) {
        BaseAppLifecycle.addActivityLifecycle(this);
        AccountProcess.getInstance().initialize(config);

        if (!TextUtils.isEmpty(PZChannelConfig.getInstance().getFacebook_app_id())) {
            PZFacebookHelper.getInstance().init(context, config.isNeedFriends());
            PZFacebookHelper.getInstance().setAvatarSize(PZChannelConfig.getInstance().getAvatarWidth(), PZChannelConfig.getInstance().getAvatarHeight());
        }
        if (Utils.isSupported(PZType.PZPlugin.PZ_TWITTER)) {
            PZTwitterHelper.getInstance().init(context, PZChannelConfig.getInstance().getTwitterConsumerKey(), PZChannelConfig.getInstance().getTwitterConsumerSecret());
        }
        if (Utils.isSupported(PZType.PZPlugin.PZ_GOOGLE)) {
            PZGoogleHelper.getInstance().init(context, PZChannelConfig.getInstance().getGoogleServerClientId());
        }
        if (Utils.isSupported(PZType.PZPlugin.PZ_VK)) {
            PZVKHelper.getInstance().init();
        }
        // The listener comes from AccountRequest, so network changes reach the account request
        // layer until onDestroy unregisters it.
        PZNetUtils.NetWorkChangeReceiver.registerReceiver(context, AccountRequest.mOnNetStateChangeListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These conditions mirror init, so a helper only receives results when init would have
        // started it.
        if (!TextUtils.isEmpty(PZChannelConfig.getInstance().getFacebook_app_id())) {
            PZFacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        if (Utils.isSupported(PZType.PZPlugin.PZ_TWITTER)) {
            PZTwitterHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        if (Utils.isSupported(PZType.PZPlugin.PZ_GOOGLE)) {
            PZGoogleHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        if (Utils.isSupported(PZType.PZPlugin.PZ_VK)) {
            PZVKHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        // Removing this listener as well stops later activities from forwarding results here.
        PZNetUtils.NetWorkChangeReceiver.unRegisterReceiver(activity);
        BaseAppLifecycle.removeActivityLifecycle(this);
    }
}
