/*
 * attachBaseContext hands each CMS implementation its own config; subclasses supply a name and a
 * version, which the default init logs as name_vversion, e.g. "foo_v1.2 init".
 */
package com.obterex.sdk.fpx.cms;

import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

import java.util.Map;

/**
 * One CMS implementation named in the cms module's "sdk_list". Its public one-Map methods are the
 * functions the game calls by name.
 */
public abstract class CmsTemplate extends WrapperLifecycleTemplate {

    /**
     * config is this implementation's own sdk_list entry as JSON text.
     */
    public abstract void attachBaseContext(Context context, String config);

    /**
     * An override that still wants this log line must call super.init().
     */
    public void init() {
        FunLog.d(getName() + "_v" + getVersion() + " init");
    }

    public abstract void open(Map<String, Object> params);

    public abstract String getName();

    public abstract String getVersion();
}
