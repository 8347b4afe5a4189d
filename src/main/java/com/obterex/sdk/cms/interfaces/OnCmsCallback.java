/*
 * Single-method listener that receives one JSON object per CMS event or answer.
 */
package com.obterex.sdk.cms.interfaces;

import org.json.JSONObject;

/**
 * Receives the CMS events ({type, data}, see FPCms.buildJson) and the answers of FPCmsApi.
 */
public interface OnCmsCallback {
    void onCallback(JSONObject data);
}
