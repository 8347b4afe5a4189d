/*
 * RequestWrapper.run dispatches to this worker by method, and onComplete uses it to post a
 * ResponseWrapper to the main thread.
 */
package com.milavia.sdk.base.http.interfaces;

import com.milavia.sdk.base.http.impl.RequestWrapper;
import com.milavia.sdk.base.http.impl.ResponseWrapper;

/**
 * Does the network work for a RequestWrapper and hands results to the main thread.
 */
public interface IFunRequestWorker {
    void doGet(RequestWrapper wrapper);

    void doPost(RequestWrapper wrapper);

    void sendResponseToUIThread(ResponseWrapper responseWrapper);
}
