/*
 * Notice page to game: named function calls with string params, plus a close signal.
 */
package com.obterex.sdk.notice;

import java.util.Map;

/**
 * What a notice page hands the game: its calls, and that it closed.
 */
public interface FPCmsCallback {

    /**
     * The page navigated to fpcms://function?key=value...; params hold the decoded query.
     */
    void onJavaScriptCallback(String function, Map<String, String> params);

    void onClosed();
}
