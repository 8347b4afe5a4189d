/*
 * Unchecked exception for API calls made in the wrong state; it carries only a message.
 */
package com.obterex.sdk.core.exceptions;

/**
 * Thrown when an API is called in a state that does not allow it, e.g. reading a one-shot body twice.
 */
public class FPIllegalCallApiException extends RuntimeException {
    public FPIllegalCallApiException(String message) {
        super(message);
    }
}
