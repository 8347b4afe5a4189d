/*
 * A single boolean callback: true when the prompt was accepted.
 */
package com.obterex.sdk.fpx.core.wrapper.privacy;

/**
 * The user's answer to the privacy prompt.
 */
public interface OnPrivacyWrapperListener {
    void onResult(boolean isAgree);
}
