/*
 * Unchecked exception for programming errors; it carries only a message.
 */
package com.obterex.sdk.core.exceptions;

/**
 * Thrown for a misuse that the developer must fix, e.g. reading a response stream on the UI thread.
 */
public class FPDevTimeException extends RuntimeException {
    public FPDevTimeException(String message) {
        super(message);
    }
}
