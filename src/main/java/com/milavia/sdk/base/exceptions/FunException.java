/*
 * Checked base exception of the SDK, with constructors taking a message, a cause, or both.
 */
package com.milavia.sdk.base.exceptions;

/**
 * Checked exception of the Fun base SDK.
 */
public class FunException extends Exception {

    public FunException(String message) {
        super(message);
    }

    public FunException(String message, Throwable cause) {
        super(message, cause);
    }

    public FunException(Throwable cause) {
        super(cause);
    }
}
