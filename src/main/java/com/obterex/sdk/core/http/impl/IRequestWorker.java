/*
 * Package-private contract with one method per HTTP verb, plus the hand-off of a finished
 * response.
 */
package com.obterex.sdk.core.http.impl;

/**
 * Runs a RequestWrapper's request and hands its ResponseWrapper on.
 */
interface IRequestWorker {
    void doGet(RequestWrapper rw);

    void doPost(RequestWrapper rw);

    void sendResponseToUIThread(ResponseWrapper response);
}
