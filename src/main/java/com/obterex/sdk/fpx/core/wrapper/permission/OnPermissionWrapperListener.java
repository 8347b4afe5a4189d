/*
 * Signals completion only; callers learn nothing about which permissions were granted.
 */
package com.obterex.sdk.fpx.core.wrapper.permission;

/**
 * Called once the permission requests are done, whatever the answers.
 */
public interface OnPermissionWrapperListener {
    void onFinish();
}
