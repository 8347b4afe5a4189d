/*
 * Checked exception that keeps the underlying cause, so callers must handle or declare it.
 */
package com.obterex.sdk.core.exceptions;

/**
 * Checked failure of an FP SDK call, e.g. a request whose host could not be resolved.
 */
public class FPException extends Exception {
    public FPException(String message, Throwable cause) {
        super(message, cause);
    }
}
