/*
 * Singleton wrapper that routes statistics calls to one WrapperInternal. init runs the base init
 * and then sets up the log agent. callFunction sends the "stats" function straight to trace, and
 * any other function name goes through ClassUtils.invoke on the same internal object.
 */
package com.obterex.sdk.fpx.core.wrapper.stats;

import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

import java.util.Map;

public class StatsWrapper extends BaseCoreWrapper {

    private final WrapperInternal mInternal = new WrapperInternal();

    private static final StatsWrapper sInstance = new StatsWrapper();

    public static StatsWrapper getInstance() {
        return sInstance;
    }

    @Override
    public String getWrapperName() {
        return this.getClass().getName();
    }

    @Override
    public String getWrapperVersion() {
        return "1.0.0";
    }

    @Override
    public void init(Map<String, String> params, OnWrapperListener listener) {
        super.init(params, listener);
        mInternal.init();
    }

    @Override
    public Object callFunction(String funName, Map<String, Object> params) {
        if (funName.equals("stats")) {
            // The params map is passed unchanged; trace reads event_name, event_tag and extra from
            // it, and this branch returns null.
            mInternal.trace(params);
            return null;
        }
        // 统一通过反射访问wrapper的功能函数
        return ClassUtils.invoke(mInternal, "stats", funName, params);
    }

    @Override
    public WrapperLifecycleTemplate getWrapperLifecycleTemplate() {
        return null;
    }
}
