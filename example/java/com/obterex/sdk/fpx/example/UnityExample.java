/*
 * Drives an Android game session under Robolectric the way a Unity game's scripts would. It starts
 * local passport and log-agent servers and points the channel config and the log agent at them. It
 * then launches FPUnityPlayerActivity, runs SDK init and a guest login, makes cms and stats bridge
 * calls, and finally pauses and stops the activity. The static flags sInit and sLogin are set by
 * Listener callbacks and polled by await, which also drains the main looper so that posted
 * callbacks can run. The output is the callback lines, the messages UnityPlayer recorded and the
 * events the log server received.
 */
package com.obterex.sdk.fpx.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.PZSDKListener;
import com.dravorio.sdk.PZType;
import com.dravorio.sdk.account.PZUserInfo;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.payment.PZProduct;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.stub.PassportServer;
import com.obterex.sdk.bi.FPLogAgentConfig;
import com.obterex.sdk.bi.FunLogAgent;
import com.obterex.sdk.bi.server.LogAgentServer;
import com.obterex.sdk.core.activity.FPUnityPlayerActivity;
import com.obterex.sdk.fpx.bridge.FPXBridge;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Does the Unity game's part, and no more: launches FPUnityPlayerActivity (Android creates
 * FPXApplication from the manifest; the activity hands its lifecycle to FPSDK and PZPlatform), then
 * calls what a game's scripts call: FPXBridge.setGameObjectName and init, PZPlatform SDKInit and a
 * guest login, a cms and a stats call through FPXBridge.call. It prints every callback and every
 * UnitySendMessage. Run: mvn -B -q test-compile exec:exec@example
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    /**
     * Set from Listener callbacks and read by await's poll; volatile, so a write from whichever
     * thread delivers the callback is seen by the test thread.
     */
    private static volatile boolean sInit;
    private static volatile boolean sLogin;

    @Test
    public void run() throws Exception {
        // The stand-in servers on 127.0.0.1 and the settings that point at them.
        PassportServer passport = PassportServer.start();
        // Started before any SDK call, so its url exists when the log agent is pointed at it after
        // FPXBridge.init.
        LogAgentServer logServer = LogAgentServer.start("1001", "fpx_app_key");
        // Must come before setup() below, so that anything reading PZChannelConfig while the
        // activity is created already sees the local passport url.
        channelConfig("passportUrl", passport.url());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports an active, connected Wi-Fi network, so code that asks ConnectivityManager sees
        // the device online.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // setup() runs create, start, postCreate, resume and visible in one go, so the activity is
        // in the foreground before any bridge or platform call.
        ActivityController<FPUnityPlayerActivity> game = Robolectric.buildActivity(FPUnityPlayerActivity.class).setup();

        // Set before init, as a game's script does, so the bridge has an object name for its
        // UnitySendMessage calls; the final printout shows each message's object name first.
        FPXBridge.setGameObjectName("FPXRoot");
        FPXBridge.init("{}");
        // FPXBridge.init reads fpx_config.json again, so its logAgent_url is pointed at the stand-in now.
        Field config = FunLogAgent.class.getDeclaredField("mConfig");
        config.setAccessible(true);
        ((FPLogAgentConfig) config.get(FunLogAgent.getInstance())).setLogAgentUrl(logServer.url());

        // SDKInit answers through onSDKInitFinish, which sets sInit; await gives it up to 500
        // rounds of 20 ms, roughly ten seconds plus looper time.
        PZPlatform.getInstance().SDKInit(new Listener());
        await(() -> sInit);
        // The guest login answers through onLoginFinish, which sets sLogin; the ids printed next
        // are read only after that.
        PZPlatform.getInstance().login(PZType.TYPE_GUEST, new Listener());
        await(() -> sLogin);
        System.out.println("[PZPlatform] user id " + PZPlatform.getInstance().getCurrentUserId()
                + ", device id " + PZPlatform.getInstance().getDeviceId());

        // Each cms step is followed by idle(), so main-looper work posted by opening the page runs
        // before it is closed, and the close's work runs before stats.
        FPXBridge.call("cms", "cmsInit", "{\"baseUrl\":\"http://127.0.0.1/cms\"}");
        FPXBridge.call("cms", "cmsOpenUrl", "{\"url\":\"http://127.0.0.1/notice\"}");
        idle();
        FPXBridge.call("cms", "cmsClose", null);
        idle();
        // The extra value is JSON text inside a JSON string, escaped twice: the Java literal
        // yields "extra":"{\"step\":5}", whose value is {"step":5}.
        FPXBridge.call("stats", "stats", "{\"event_name\":\"tutorial_done\",\"event_tag\":\"game\",\"extra\":\"{\\\"step\\\":5}\"}");
        FPXBridge.call("nope", "open", null);

        // Pausing and stopping the activity ends the session; awaitEvent is given 15_000 as its
        // limit, so session_end is in the event list before it is printed.
        game.pause().stop();
        logServer.awaitEvent("session_end", 15_000);
        for (String[] message : UnityPlayer.sentMessages()) {
            System.out.println("[UnitySendMessage] " + message[0] + "." + message[1] + " " + message[2]);
        }
        for (JSONObject event : logServer.events()) {
            System.out.println("[log-agent server] " + event);
        }
        logServer.stop();
    }

    /** The shipped channel config with one setting changed, as a game would ship it. */
    private static void channelConfig(String key, String value) throws Exception {
        // Takes the current config text, changes one key and swaps a new instance into the private
        // static sInstance through the private String constructor, so every later getInstance()
        // returns the changed config; e.g. passportUrl set to the local url leaves every other key
        // as shipped.
        JSONObject json = new JSONObject(PZChannelConfig.getInstance().getConfigContent()).put(key, value);
        Constructor<PZChannelConfig> c = PZChannelConfig.class.getDeclaredConstructor(String.class);
        c.setAccessible(true);
        Field f = PZChannelConfig.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, c.newInstance(json.toString()));
    }

    /**
     * Polls at most 500 times, draining the main looper and then sleeping 20 ms each round; on
     * timeout it returns silently, leaving the flag false, and the run goes on.
     */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
    }

    /**
     * Runs every task queued on Robolectric's paused main looper; without it, callbacks posted to
     * the main thread would never run on this test thread.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(String callback) {
        System.out.println("[PZSDKListener] " + callback);
    }

    /** Prints every callback the Puzzle SDK gives the game. */
    private static class Listener extends PZSDKListener {
        @Override
        public void onSDKInitFinish(int status, String msg) {
            print("onSDKInitFinish " + status + " " + msg);
            sInit = true;
        }

        @Override
        public void onLoginFinish(int code, String msg, PZUserInfo userInfo) {
            // userInfo can be null on a failed login, hence the guard before reading the user id.
            print("onLoginFinish " + code + " " + msg + " " + (userInfo == null ? null : userInfo.getUserId()));
            // The flag is set after printing, so await returns only once the line is out.
            sLogin = true;
        }

        @Override
        public void onSwitchAccountFinish(int code, String msg, PZUserInfo userInfo) {
            print("onSwitchAccountFinish " + code + " " + msg);
        }

        @Override
        public void onExitFinish(int code, String msg) {
            print("onExitFinish " + code + " " + msg);
        }

        @Override
        public void onBindFinish(int code, String msg, PZUserInfo userInfo) {
            print("onBindFinish " + code + " " + msg);
        }

        @Override
        public void onUnbindFinish(int code, String msg, PZUserInfo userInfo) {
            print("onUnbindFinish " + code + " " + msg);
        }

        @Override
        public void onResetFinish(int code, String msg, PZUserInfo userInfo) {
            print("onResetFinish " + code + " " + msg);
        }

        @Override
        public void onPurchasedFinish(PZOrder order) {
            print("onPurchasedFinish " + order);
        }

        @Override
        public void onPurchasedFail(int status, String msg) {
            print("onPurchasedFail " + status + " " + msg);
        }

        @Override
        public void onLocalizedProductsFinish(int status, String msg, List<PZProduct> products) {
            print("onLocalizedProductsFinish " + status + " " + products);
        }

        @Override
        public void onPushDeviceToken(String deviceToken) {
            print("onPushDeviceToken " + deviceToken);
        }

        @Override
        public void onReceiveNotification(String message) {
            print("onReceiveNotification " + message);
        }

        @Override
        public void onDeepLink(String data) {
            print("onDeepLink " + data);
        }

        @Override
        public void onGetDeviceFingerIdSuccess(String data) {
            print("onGetDeviceFingerIdSuccess " + data);
        }

        @Override
        public void onGetDeviceFingerTokenSuccess(String data) {
            print("onGetDeviceFingerTokenSuccess " + data);
        }
    }
}
