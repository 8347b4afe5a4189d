package com.dravorio.sdk.analyze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PZFirebaseHelperTest {
    private PZFirebaseHelper helper;
    private FirebaseAnalytics analytics;
    private FirebaseCrashlytics crashlytics;

    @Before
    public void setUp() {
        helper = PZFirebaseHelper.getInstance(RuntimeEnvironment.getApplication());
        analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        crashlytics = FirebaseCrashlytics.getInstance();
        analytics.eventNames.clear();
        analytics.eventParams.clear();
        crashlytics.customKeys.clear();
        crashlytics.recordedExceptions.clear();
    }

    @Test
    public void analyticsReachFirebase() {
        helper.setUserId("fp-1");
        assertEquals("fp-1", analytics.userId);
        assertEquals("fp-1", crashlytics.userId);

        Map<String, Object> props = new HashMap<>();
        props.put("level", 7);
        props.put("guild", null);
        helper.setUserProperties(props);
        assertEquals("7", analytics.userProperties.get("level"));
        assertEquals("null", analytics.userProperties.get("guild"));

        helper.setSessionTimeoutDuration(60000);
        assertEquals(60000, analytics.sessionTimeoutDuration);

        helper.traceEvent("boss_killed", null);
        Bundle login = new Bundle();
        login.putString("fpid", "fp-1");
        helper.traceLoginEvent(login);
        helper.traceTutorialCompleteEvent();
        helper.tracePurchaseEvent(null);
        assertEquals(java.util.Arrays.asList("boss_killed", "login", "tutorial_complete", "purchase"), analytics.eventNames);
        assertTrue(analytics.eventParams.get(0).isEmpty());
        assertEquals("fp-1", analytics.eventParams.get(1).getString("fpid"));
        assertTrue(analytics.eventParams.get(3).isEmpty());
    }

    @Test
    public void crashKeysKeepTheirTypeAndOthersAreSkipped() {
        Map<String, Object> keys = new HashMap<>();
        keys.put("s", "x");
        keys.put("b", true);
        keys.put("i", 3);
        keys.put("f", 1.5f);
        keys.put("d", 2.5d);
        keys.put("l", 9L);
        keys.put("list", new ArrayList<>());
        keys.put("none", null);
        helper.setCrashCustomKey(keys);
        assertEquals(6, crashlytics.customKeys.size());
        assertEquals(Boolean.TRUE, crashlytics.customKeys.get("b"));
        assertEquals(3, crashlytics.customKeys.get("i"));
        assertEquals(1.5f, crashlytics.customKeys.get("f"));
        assertEquals(9L, crashlytics.customKeys.get("l"));
        assertFalse(crashlytics.customKeys.containsKey("list"));
        helper.setCrashCustomKey(null);
    }

    @Test
    public void recordExceptionBuildsTheStackAndSkipsMalformedJson() {
        helper.recordException("Error", "boom",
                "[{\"class\":\"A\",\"method\":\"b\",\"file\":\"A.java\",\"line\":3},{\"class\":\"C\"}]");
        assertEquals(1, crashlytics.recordedExceptions.size());
        Throwable recorded = crashlytics.recordedExceptions.get(0);
        assertEquals("boom", recorded.getMessage());
        assertEquals("A.b(A.java:3)", recorded.getStackTrace()[0].toString());
        assertEquals("C", recorded.getStackTrace()[1].getClassName());
        assertEquals(0, recorded.getStackTrace()[1].getLineNumber());

        helper.recordException("Error", "bad", "{not a stack");
        assertEquals(1, crashlytics.recordedExceptions.size());
    }
}
