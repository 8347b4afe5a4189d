package com.obterex.sdk.fpx.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.lifecycle.FunLifecycle;
import com.obterex.sdk.core.activity.FPUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * FPXBridge as Unity calls it. FPX starts once per process, so this class gets a sandbox (and with
 * it a process state) of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.obterex.sdk.fpx.bridge")
public class FPXBridgeTest {

    private static JSONObject lastMessage() throws Exception {
        List<String[]> sent = UnityPlayer.sentMessages();
        String[] last = sent.get(sent.size() - 1);
        assertEquals("GameRoot", last[0]);
        assertEquals("FPXCallback", last[1]);
        return new JSONObject(last[2]);
    }

    @Test
    public void initCallAndCallBoolReachUnityAndTheLifecycleReachesFpxOnce() throws Exception {
        ActivityController<FPUnityPlayerActivity> game = Robolectric.buildActivity(FPUnityPlayerActivity.class).setup();
        FPXBridge.setGameObjectName("GameRoot");
        FPXBridge.init("{\"lang\":\"en\"}");

        FPXBridge.call("nope", "open", "null");
        JSONObject message = lastMessage();
        assertEquals("nope", message.getString("module"));
        assertEquals("open", message.getString("func"));
        assertEquals(-1001, message.getJSONObject("result").getInt("code"));
        assertFalse(FPXBridge.callBool("missing", "enabled", "{\"a\":{\"b\":1}}"));
        assertEquals("missing", lastMessage().getString("module"));

        // FPUnityPlayerActivity -> PZPlatform -> FPXBridge's listener -> FPX.lifecycle -> FunSdk.
        List<String> seen = new CopyOnWriteArrayList<>();
        FunSdk.registerLifecycleCallback("bridge-test", (FunLifecycle.ILifecycleCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{FunLifecycle.ILifecycleCallback.class},
                (proxy, method, args) -> {
                    if (method.getName().startsWith("on")) {
                        seen.add(method.getName());
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                }));
        game.pause().resume();
        assertEquals("[onPaused, onResumed]", seen.toString());
    }
}
