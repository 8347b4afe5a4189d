/*
 * Callback through which a finished task tells its limiter to go on.
 */
package com.milavia.sdk.base.utils.thread.limiter;

/**
 * Called by a RunnableWrapper when its task has finished, so the limiter can start the next.
 */
public interface Trigger {
    void trigger();
}
