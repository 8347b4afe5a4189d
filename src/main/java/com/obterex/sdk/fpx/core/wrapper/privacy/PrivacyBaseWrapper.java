/*
 * Adds a consent-reporting init overload beside the inherited listener-based one.
 */
package com.obterex.sdk.fpx.core.wrapper.privacy;

import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;

import java.util.Map;

/**
 * Base for privacy wrappers. The listener-based init asks for consent and must report the answer
 * exactly once; the map-based init only forwards to the base class.
 */
public abstract class PrivacyBaseWrapper extends BaseCoreWrapper {

    /**
     * The two overloads differ only in listener type, so a literal null listener makes the call
     * ambiguous and needs a cast.
     */
    public abstract void init(Map<String, String> params, OnPrivacyWrapperListener listener);

    @Override
    public void init(Map<String, String> params, OnWrapperListener listener) {
        super.init(params, listener);
    }
}
