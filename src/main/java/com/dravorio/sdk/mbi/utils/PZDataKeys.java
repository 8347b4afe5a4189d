package com.dravorio.sdk.mbi.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * MBI key names.
 */
public class PZDataKeys {

    /**
     * Events the SDK itself sends; they go out with event_tag "core", any other with "custom".
     */
    public static final Set<String> coreEvents = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "launch_start", "launch_end", "session_start", "session_end", "focus_in", "focus_out",
            "new_user", "payment")));
}
