package com.dravorio.sdk.mbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AppsFlyerLib;
import com.dravorio.sdk.PZTestBase;
import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * PZPlatform.traceEvent by target; in this package to read the MBI store.
 */
@RunWith(RobolectricTestRunner.class)
public class TraceEventTest extends PZTestBase {

    @Test
    public void traceEventReachesEachOfItsFiveTargets() throws Exception {
        channelConfig("url_MBI", "http://127.0.0.1:9", "key_MBI", "k", "facebook_app_id", "1700000000");
        start();
        PZFacebookHelper.getInstance().init(activity, false);
        pz.traceEvent(1, "fb_level", "{\"level\":1}");
        assertEquals("fb_level", AppEventsLogger.EVENTS.get(AppEventsLogger.EVENTS.size() - 1).getString("event"));
        pz.traceEvent(2, "fir_level", "{\"level\":2}");
        assertTrue(FirebaseAnalytics.getInstance(activity).eventNames.contains("fir_level"));
        pz.traceEvent(3, "adj_token", "{\"level\":3}");
        AdjustEvent last = Adjust.trackedEvents.get(Adjust.trackedEvents.size() - 1);
        assertEquals("adj_token", last.eventToken);
        pz.traceEvent(7, "af_level", "{\"level\":7}");
        assertTrue(AppsFlyerLib.getInstance().eventNames.contains("af_level"));
        pz.traceEvent(6, "mbi_level", "{\"level\":6}");
        // Offline here, so the event stays in the MBI store under the tag's stream.
        DatabaseAdapter db = DatabaseAdapter.getInstance(activity.getApplicationContext());
        await(() -> {
            synchronized (db) {
                String[] rows = db.generateDataString(PZChannelConfig.getInstance().getTag_MBI(), 100);
                return rows != null && rows[1].contains("mbi_level");
            }
        });
    }
}
