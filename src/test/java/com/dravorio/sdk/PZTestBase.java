/*
 * Gives each test fresh process state and helpers to run the SDK. resetProcess restores the
 * channel config and clears static singletons before every test. launch and start bring up the
 * activity and the SDK, guestLogin logs in, and await polls a condition while draining the main
 * looper. Recorder turns each listener callback into a text line that tests search by prefix.
 */
package com.dravorio.sdk;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import com.dravorio.sdk.account.PZUserInfo;
import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.mbi.PZAnalyticsSDK;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.payment.PZProduct;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.stub.PassportServer;
import com.obterex.sdk.core.activity.FPUnityPlayerActivity;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Starts the SDK as a game does: Android launches FPUnityPlayerActivity, the game calls
 * PZPlatform.SDKInit. The passport stand-in serves the accounts. Constants fixes the passport URL
 * the first time it is used, so these classes share the sandbox of the passport tests, whose channel
 * config points it at the stand-in.
 */
@Config(instrumentedPackages = "com.dravorio.stub")
public abstract class PZTestBase {

    protected final PZPlatform pz = PZPlatform.getInstance();
    /**
     * A new Recorder for every test, as JUnit builds one test object per test method.
     */
    protected final Recorder listener = new Recorder();
    protected ActivityController<FPUnityPlayerActivity> controller;
    protected Activity activity;

    @Before
    public void resetProcess() throws Exception {
        // Runs first, so the config holds only the shipped values and the passport url, undoing
        // keys set by the previous test.
        channelConfig();
        // The MBI facade is per process; each test's activity starts a fresh one on its own app.
        Field instance = PZAnalyticsSDK.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // So are the attribute snapshots PZAppData takes on first use.
        for (String name : new String[] {"rumAttrs", "kpiAttrs", "mbiAttrs", "aPFBaseAttrs"}) {
            Field snapshot = PZAppData.class.getDeclaredField(name);
            snapshot.setAccessible(true);
            snapshot.set(null, null);
        }
    }

    /** The shipped channel config, the passport at its stand-in, with these keys set. */
    protected static void channelConfig(Object... keyValues) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(PZChannelConfig.CONFIG_FILE)) {
            JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // Set before the caller's pairs, so a caller passing passportUrl would override it.
            json.put("passportUrl", PassportServer.start().url());
            for (int i = 0; i < keyValues.length; i += 2) {
                json.put((String) keyValues[i], keyValues[i + 1]);
            }
            // Builds a PZChannelConfig through its private String constructor and stores it in the
            // static sInstance, replacing whatever getInstance returned before.
            Constructor<PZChannelConfig> c = PZChannelConfig.class.getDeclaredConstructor(String.class);
            c.setAccessible(true);
            Field f = PZChannelConfig.class.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, c.newInstance(json.toString()));
        }
    }

    protected void start() {
        launch();
        pz.SDKInit(listener);
        // Prefix match: any init callback with status 0 passes, whatever its message.
        await(() -> listener.has("init 0"));
    }

    /** Android starts the game's activity; the game has not called SDKInit yet. */
    protected void launch() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected Wi-Fi is set before the activity exists, so the SDK sees a network from its
        // first check.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // setup() runs create, start and resume, leaving the activity resumed.
        controller = Robolectric.buildActivity(FPUnityPlayerActivity.class).setup();
        activity = controller.get();
    }

    /** A connected, validated Wi-Fi network, as the MBI pipeline checks before it posts. */
    public static void online() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager shadow = Shadows.shadowOf(cm);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Clears earlier networks so that network 1 is the only one, then marks the active network
        // as validated.
        shadow.clearAllNetworks();
        shadow.addNetwork(ShadowNetwork.newInstance(1), wifi);
        shadow.setActiveNetworkInfo(wifi);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadow.setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    protected PZUserInfo guestLogin() {
        // A separate Recorder keeps the login callbacks out of the test's own listener.
        Recorder login = new Recorder();
        pz.login(PZType.TYPE_GUEST, login);
        await(() -> login.has("login"));
        // user is assigned before the login line is added, so it is already set once has("login")
        // is true.
        return login.user;
    }

    public static void await(BooleanSupplier done) {
        // A 10-second wall-clock deadline; fail ends the test if the condition never holds.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs the main-looper tasks first, so callbacks posted to the main thread have run
            // before the condition is checked.
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                // Gives background threads time between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Turns an interrupt into a test failure instead of ignoring it.
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Records each callback as "name code msg". */
    public static class Recorder extends PZSDKListener {
        /**
         * A CopyOnWriteArrayList and volatile fields, because callbacks may be written from SDK
         * threads while the test thread reads them.
         */
        public final List<String> calls = new CopyOnWriteArrayList<>();
        public volatile PZUserInfo user;
        public volatile PZOrder order;
        public volatile List<PZProduct> products;

        /**
         * Prefix match, so has("token ") is true for any token and has("login") for any login
         * result code.
         */
        public boolean has(String prefix) {
            for (String call : calls) {
                if (call.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onSDKInitFinish(int status, String msg) {
            calls.add("init " + status + " " + msg);
        }

        @Override
        public void onLoginFinish(int code, String msg, PZUserInfo userInfo) {
            user = userInfo;
            calls.add("login " + code + " " + msg);
        }

        @Override
        public void onSwitchAccountFinish(int code, String msg, PZUserInfo userInfo) {
            calls.add("switch " + code + " " + msg);
        }

        @Override
        public void onExitFinish(int code, String msg) {
            calls.add("exit " + code + " " + msg);
        }

        @Override
        public void onBindFinish(int code, String msg, PZUserInfo userInfo) {
            calls.add("bind " + code + " " + msg);
        }

        @Override
        public void onUnbindFinish(int code, String msg, PZUserInfo userInfo) {
            calls.add("unbind " + code + " " + msg);
        }

        @Override
        public void onResetFinish(int code, String msg, PZUserInfo userInfo) {
            calls.add("reset " + code + " " + msg);
        }

        @Override
        public void onPurchasedFinish(PZOrder order) {
            this.order = order;
            calls.add("paid " + order.getProductId());
        }

        @Override
        public void onPurchasedFail(int status, String msg) {
            calls.add("payfail " + status + " " + msg);
        }

        @Override
        public void onLocalizedProductsFinish(int status, String msg, List<PZProduct> products) {
            this.products = products;
            calls.add("products " + status + " " + msg);
        }

        @Override
        public void onPushDeviceToken(String deviceToken) {
            calls.add("token " + deviceToken);
        }

        @Override
        public void onReceiveNotification(String message) {
            calls.add("notification " + message);
        }

        @Override
        public void onDeepLink(String data) {
            calls.add("deeplink " + data);
        }

        @Override
        public void onGetDeviceFingerIdSuccess(String data) {
            calls.add("fingerid " + data);
        }

        @Override
        public void onGetDeviceFingerTokenSuccess(String data) {
            calls.add("fingertoken " + data);
        }
    }
}
