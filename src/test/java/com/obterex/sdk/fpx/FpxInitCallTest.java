/*
 * Checks that FPX starts once with the game's params and that later init calls do not replace the
 * first listener. It also checks how callString, callInt and callBool convert the echo module's
 * results. Unknown modules are answered with an error code through the listener, while empty names
 * are refused silently.
 */
package com.obterex.sdk.fpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obterex.sdk.fpx.core.FPX;

import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FpxInitCallTest {

    @Before
    public void setUp() throws Exception {
        FpxHarness.initFpx();
    }

    @Test
    public void initRunsOnceAndResultsReachTheFirstListener() throws Exception {
        // Stats is started once: one "launch" reached the log-agent stand-in.
        assertEquals(1, FpxHarness.launchCount);
        // the modules were started with the game's params
        assertEquals("7", EchoWrapper.initParams.get("region"));
        boolean[] secondListener = {false};
        // A second init with a new listener does not replace the first: the later results still
        // reach CALLBACKS, and secondListener stays false.
        FPX.init(new HashMap<>(), (module, func, result) -> secondListener[0] = true);

        FpxHarness.CALLBACKS.clear();
        // An unknown module returns an empty string, and its error reaches the listener with code
        // -1001.
        assertEquals("", FPX.callString("nope", "open", null));
        JSONObject result = FpxHarness.next("nope", "open");
        assertNotNull(result);
        assertEquals(-1001, result.getInt("code"));
        assertFalse(secondListener[0]);

        // Empty names are refused before any module is asked.
        assertEquals("", FPX.callString("", "open", null));
        assertTrue(FpxHarness.CALLBACKS.isEmpty());
    }

    @Test
    public void typedCallsConvertResults() throws Exception {
        // The Integer 42 and the string "42" both convert to 42.
        assertEquals(42, FPX.callInt("echo", "get", Collections.singletonMap("value", 42)));
        assertEquals(42, FPX.callInt("echo", "get", Collections.singletonMap("value", "42")));
        // Values that do not parse as an int give 0: "4.2" is not an integer, and 9999999999 is
        // beyond the int range.
        assertEquals(0, FPX.callInt("echo", "get", Collections.singletonMap("value", "4.2")));
        assertEquals(0, FPX.callInt("echo", "get", Collections.singletonMap("value", "9999999999")));
        // Only a string equal to "true", ignoring case, gives true; "yes" and the Integer 1 give
        // false.
        assertTrue(FPX.callBool("echo", "get", Collections.singletonMap("value", "TRUE")));
        assertFalse(FPX.callBool("echo", "get", Collections.singletonMap("value", "yes")));
        assertFalse(FPX.callBool("echo", "get", Collections.singletonMap("value", 1)));
        assertEquals("42", FPX.callString("echo", "get", Collections.singletonMap("value", 42)));
        // A missing value gives "" from callString. Null params give 0 from callInt and false from
        // callBool.
        assertEquals("", FPX.callString("echo", "get", new HashMap<>()));
        assertEquals(0, FPX.callInt("echo", "get", null));
        assertFalse(FPX.callBool("echo", "get", null));
    }
}
