/*
 * Body contract. close is redeclared without IOException, so callers need no try-catch around it.
 */
package com.milavia.sdk.base.http.interfaces;

import java.io.Closeable;
import java.io.InputStream;

public interface IFunResponseBody extends Closeable {
    long contentLength();

    String contentType();

    String string();

    byte[] bytes();

    InputStream byteStream();

    @Override
    void close();
}
