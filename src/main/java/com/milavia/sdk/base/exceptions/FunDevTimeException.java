/*
 * Unchecked, so it reaches the caller without a throws clause; FunResponseBody throws it on a
 * second read.
 */
package com.milavia.sdk.base.exceptions;

/**
 * A misuse of the API that the developer must fix; it is never swallowed.
 */
public class FunDevTimeException extends RuntimeException {

    public FunDevTimeException(String message) {
        super(message);
    }
}
