/*
 * Single-method callback from a finished task to its limiter.
 */
package com.obterex.sdk.core.utils.thread.limiter;

/**
 * Told by a RunnableWrapper when its task has finished, so the limiter can start the next one.
 */
interface Trigger {
    void onTaskFinished();
}
