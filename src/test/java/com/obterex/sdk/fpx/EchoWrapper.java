/*
 * A module named echo whose callFunction hands back the "value" param unchanged, so the tests can
 * observe how FPX's typed calls convert results. It stores its init params in a static field and
 * provides no lifecycle template.
 */
package com.obterex.sdk.fpx;

import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

import java.util.Map;

/**
 * A test module whose functions return the "value" param, to see FPX's typed calls convert it. It
 * keeps the params it was initialised with.
 */
final class EchoWrapper extends BaseCoreWrapper {
    /**
     * The field is static because FPX is initialised once per process, and tests read these params
     * long after init has run.
     */
    static Map<String, String> initParams;

    @Override
    public void init(Map<String, String> params, OnWrapperListener listener) {
        super.init(params, listener);
        initParams = params;
    }

    @Override
    public String getWrapperName() {
        return "echo";
    }

    @Override
    public String getWrapperVersion() {
        return "1";
    }

    @Override
    public WrapperLifecycleTemplate getWrapperLifecycleTemplate() {
        return null;
    }

    @Override
    public Object callFunction(String functionName, Map<String, Object> params) {
        return params.get("value");
    }
}
