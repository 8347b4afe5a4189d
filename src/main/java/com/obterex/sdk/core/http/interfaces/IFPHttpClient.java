/*
 * Pluggable HTTP client: initClient receives an executor service, call answers through an
 * FPCallback, and callSync returns the response directly.
 */
package com.obterex.sdk.core.http.interfaces;

import com.obterex.sdk.core.http.FPRequest;
import com.obterex.sdk.core.http.FPResponse;

import java.util.concurrent.ExecutorService;

public interface IFPHttpClient {
    void initClient(ExecutorService executorService);

    void call(FPRequest request, FPCallback callback);

    FPResponse callSync(FPRequest request);
}
