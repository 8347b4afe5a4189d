/*
 * Wrapper-side callback with the same three strings as OnFPXListener: module, function, JSON
 * result.
 */
package com.obterex.sdk.fpx.core.base;

/**
 * Wrappers report their results through this listener: module, function and the result as JSON
 * text.
 */
public interface OnWrapperListener {
    void onModule(String moduleName, String function, String result);
}
