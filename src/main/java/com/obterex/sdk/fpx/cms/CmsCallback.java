/*
 * Exposes one shared CmsCallback, created when the nested holder class is first loaded, so every
 * getInstance call returns the same object.
 */
package com.obterex.sdk.fpx.cms;

import org.json.JSONObject;

public class CmsCallback {
    private CmsCallback() {
    }

    public final static CmsCallback getInstance() {
        return InstanceImpl.mInstance;
    }

    public void pokerH5Callback(int errCode, String errTips, JSONObject data) {

    }

    private static class InstanceImpl {
        private final static CmsCallback mInstance = new CmsCallback();
    }
}
