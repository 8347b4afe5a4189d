/*
 * Game-side sink for results: module name, function name and a JSON result string.
 */
package com.obterex.sdk.fpx.core.base;

/**
 * The game's listener for every wrapper result: module, function and the result as JSON text.
 */
public interface OnFPXListener {
    void callback(String wrapperName, String wrapperFunc, String result);
}
