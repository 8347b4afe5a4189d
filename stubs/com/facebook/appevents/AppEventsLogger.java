// Stand-in for the Facebook SDK's app events (not served here): logs and keeps each event it is given.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppEventsLogger {
    /** Each event sent: "event" its name, "value" a purchase amount, "currency", then its parameters. */
    public static final List<Bundle> EVENTS = new CopyOnWriteArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        // The context is ignored, and no event is ever sent to Facebook, as the SDK's logger would
        // do in batches.
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        Bundle event = new Bundle();
        if (parameters != null) event.putAll(parameters);
        event.putString("event", eventName);
        keep(event);
    }

    public void logPurchase(BigDecimal purchaseAmount, java.util.Currency currency, Bundle parameters) {
        Bundle event = new Bundle();
        if (parameters != null) event.putAll(parameters);
        event.putString("event", "fb_mobile_purchase");
        event.putDouble("value", purchaseAmount.doubleValue());
        event.putString("currency", currency.getCurrencyCode());
        keep(event);
    }

    private static void keep(Bundle event) {
        EVENTS.add(event);
        Log.i("AppEventsLogger", "event " + event);
    }
}
