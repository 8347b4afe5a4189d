/*
 * CMS config subclass whose parseConfigDiff does nothing, so it adds no keys of its own.
 */
package com.obterex.sdk.cms;

import org.json.JSONObject;

/**
 * The CMS config of this SDK: the common keys only.
 */
final class FPConfigImpl extends FPConfig {
    @Override
    public void parseConfigDiff(final JSONObject config) {
        // no keys beyond the common ones
    }
}
