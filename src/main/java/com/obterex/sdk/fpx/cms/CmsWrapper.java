/*
 * Plugs the CMS module into the wrapper framework as a singleton. Each lifecycle step first runs
 * the BaseCoreWrapper behaviour and then passes to a WrapperInternal that holds the CmsTemplate
 * loaded from config. callFunction sends "open" to that template's open method and passes every
 * other name to ClassUtils.invoke on the template under the "cms" label. This is how calls such as
 * cmsOpenUrl or cmsClose reach CmsPocker by name.
 */
package com.obterex.sdk.fpx.cms;

import android.app.Application;
import android.content.Context;

import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

import java.util.Map;

public class CmsWrapper extends BaseCoreWrapper {

    private final static CmsWrapper sInstance = new CmsWrapper();
    /**
     * Created once in the constructor and holds all template state, so this wrapper keeps none of
     * its own.
     */
    private final WrapperInternal mInternal;

    public static CmsWrapper getInstance() {
        return sInstance;
    }

    private CmsWrapper() {
        // init internal
        mInternal = new WrapperInternal();
    }

    @Override
    public void attachBaseContext(Application application, Context context, String config) {
        super.attachBaseContext(application, context, config);
        mInternal.attachBaseContext(application, context, config);
    }

    @Override
    public void appOnCreate(Context context) {
        super.appOnCreate(context);
        mInternal.appOnCreate(context);
    }

    @Override
    public void init(Map<String, String> params, OnWrapperListener listener) {
        super.init(params, listener);
        mInternal.init(params, listener);
    }

    @Override
    public String getWrapperName() {
        return getClass().getName();
    }

    @Override
    public Object callFunction(String function, Map<String, Object> params) {
        // "open" always returns null here. Other functions return whatever ClassUtils.invoke
        // yields, and the template passed to it is null when config loading found no plugin.
        if ("open".equals(function)) {
            mInternal.open(params);
            return null;
        }
        return ClassUtils.invoke(mInternal.getTemplateImpl(),
                "cms", function, params);
    }

    @Override
    public WrapperLifecycleTemplate getWrapperLifecycleTemplate() {
        // The same template doubles as the lifecycle template and is null until attachBaseContext
        // has loaded a plugin.
        return mInternal.getTemplateImpl();
    }

    @Override
    public String getWrapperVersion() {
        return "0.0.1";
    }

}
