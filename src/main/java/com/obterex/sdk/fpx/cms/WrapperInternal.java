/*
 * Loads the CMS plugin named in a JSON config and relays later init and open calls to it.
 * attachBaseContext must run first: it parses sdk_list and instantiates each entry whose
 * plugin_class_name passes ClassUtils.checkClass against CmsTemplate. Each loaded plugin receives
 * its own entry as config text. Until a plugin loads, mImpl stays null, and init and open do
 * nothing.
 */
package com.obterex.sdk.fpx.cms;

import android.app.Application;
import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.utils.JsonUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WrapperInternal {

    /**
     * Each entry that loads replaces the one before, so the last valid entry wins. For example,
     * entries [A, bad, B] leave B here, even though A was also attached.
     */
    private CmsTemplate mImpl;

    void attachBaseContext(Application application, Context context, String config) {
        JSONObject initInfo = JsonUtils.parseObject(config);
        if (initInfo == null) {
            FunLog.e("notice module init failed, please check config file");
            return;
        }
        JSONArray sdkList = initInfo.optJSONArray("sdk_list");
        // A missing or empty sdk_list stops with the same log as an unparsable config and leaves
        // mImpl as it was.
        if (sdkList == null || sdkList.length() == 0) {
            FunLog.e("notice module init failed, please check config file");
            return;
        }
        for (int i = 0; i < sdkList.length(); i++) {
            JSONObject initItem = sdkList.optJSONObject(i);
            // Entries that are not JSON objects are skipped, and the loop goes on to the next one.
            if (initItem == null) continue;
            String plugin = initItem.optString("plugin_class_name");
            CmsTemplate impl = null;
            if (ClassUtils.checkClass(plugin, CmsTemplate.class)) {
                impl = ClassUtils.getInstance(plugin, CmsTemplate.class);
            }
            if (impl != null) {
                impl.attachBaseContext(context, initItem.toString());
                mImpl = impl;
            }
        }
    }

    void appOnCreate(Context context) {

    }

    /**
     * Neither params nor listener is passed on, because the template's init takes no arguments.
     */
    void init(Map<String, String> params, OnWrapperListener listener) {
        if (mImpl != null) {
            mImpl.init();
        }
    }

    public CmsTemplate getTemplateImpl() {
        return mImpl;
    }

    public void open(Map<String, Object> params) {
        if (mImpl != null) {
            mImpl.open(params);
        }
    }

}
