/*
 * Declares the logging agent contract: init with a context and base URL, then attach extra data
 * per agent tag and trace named events with optional properties.
 */
package com.obterex.sdk.core.log;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

public interface ILogAgent {

    @StringDef({ TAG_SDK_LOG, TAG_ACTION, TAG_CORE, TAG_RUM, TAG_CUSTOM })
    @Retention(RetentionPolicy.SOURCE)
    @interface LogTag {
    }

    String TAG_SDK_LOG = "sdklog";
    String TAG_CORE = "core";
    String TAG_ACTION = "action";
    String TAG_RUM = "rum";
    String TAG_CUSTOM = "custom";
    String PAYMENT = "payment";
    String SESSION_END = "session_end";

    void init(@NonNull Context context, @NonNull String baseUrl);

    void setExtData(@NonNull @LogTag String agent, Object obj);

    void traceEvent(@NonNull String eventId, @NonNull @LogTag String agent, @Nullable Map<String, Object> props);

}
