/*
 * A single boolean callback: true means the user passed verification.
 */
package com.obterex.sdk.fpx.core.wrapper.userverify;

/**
 * The outcome of a real-name verification.
 */
public interface OnUserVerifyWrapperListener {
    void onResult(boolean isVerified);
}
