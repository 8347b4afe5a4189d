/*
 * Checks the order in which Constants picks the account base URL. A URL set in
 * Constants.accountConfigUrl wins first, then the channel config's passportUrl, and last a host
 * chosen by the channel config's env. The private getAccountBaseUrl is called through reflection,
 * and the PZChannelConfig singleton is swapped through its private sInstance field before each
 * step. Both statics are cleared again after every test, so one test's values never reach the
 * next.
 */
package com.dravorio.sdk.account;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.dravorio.sdk.utils.PZChannelConfig;
import com.milavia.sdk.base.FunSdk;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Constants computes its URLs once per process, so the rule is checked through the method that
 * computes them, with channel configs of other content put in place of the shipped one.
 */
@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {

    /**
     * The reflected static sInstance field of PZChannelConfig; setting it to null drops any config
     * that an earlier test or step put in place.
     */
    private Field instance;

    @Before
    public void setUp() throws Exception {
        FunSdk.setAppContext(RuntimeEnvironment.getApplication());
        instance = PZChannelConfig.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        // accountConfigUrl is static and outlives the test; left set, it would win over every
        // channel config a later test installs.
        Constants.accountConfigUrl = null;
        instance.set(null, null);
    }

    /**
     * Invokes the private static getAccountBaseUrl on each call, so every step sees the current
     * settings rather than a URL computed once.
     */
    private static String baseUrl() throws Exception {
        Method m = Constants.class.getDeclaredMethod("getAccountBaseUrl");
        m.setAccessible(true);
        return (String) m.invoke(null);
    }

    /**
     * Builds a PZChannelConfig from json with its private String constructor and installs it as
     * the singleton, so the next baseUrl() reads exactly these keys.
     */
    private void channelConfig(String json) throws Exception {
        Constructor<PZChannelConfig> c = PZChannelConfig.class.getDeclaredConstructor(String.class);
        c.setAccessible(true);
        instance.set(null, c.newInstance(json));
    }

    @Test
    public void passportUrlFromSettingThenChannelConfigThenEnv() throws Exception {
        // The shipped channel config: no passportUrl, env 0.
        assertEquals("https://passport.puzzleplusgames.net/api/v2", baseUrl());

        Constants.accountConfigUrl = "http://127.0.0.1:1234";
        assertEquals("http://127.0.0.1:1234/api/v2", baseUrl());

        Constants.accountConfigUrl = null;
        // Only the first entry of a comma-separated passportUrl is used, then "/api/v2" is
        // appended: the ".../a" entry gives ".../a/api/v2", and ".../b" is ignored.
        channelConfig("{\"passportUrl\":\"http://127.0.0.1:9/a,http://127.0.0.1:9/b\"}");
        assertEquals("http://127.0.0.1:9/a/api/v2", baseUrl());

        channelConfig("{\"env\":1}");
        assertEquals("https://test-passport.puzzleplusgames.net/api/v2", baseUrl());
        channelConfig("{\"env\":2}");
        assertEquals("http://dev-passport.puzzleplusgames.net:8080/api/v2", baseUrl());
        channelConfig("{\"env\":5}");
        // An env with no known host gives null, not the production URL.
        assertEquals(null, baseUrl());
    }
}
