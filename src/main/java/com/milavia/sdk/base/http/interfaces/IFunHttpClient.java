/*
 * Client contract: initClient takes an executor; call reports to a FunCallback; callSync returns
 * the response directly.
 */
package com.milavia.sdk.base.http.interfaces;

import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;

import java.util.concurrent.ExecutorService;

public interface IFunHttpClient {
    void initClient(ExecutorService executorService);

    void call(FunRequest request, FunCallback callback);

    FunResponse callSync(FunRequest request);
}
