/*
 * Wraps a limiter task so that its Trigger always fires once the task ends.
 */
package com.milavia.sdk.base.utils.thread.limiter;

/**
 * Runs a task and then fires the trigger, even when the task throws, so its slot is freed.
 */
final class RunnableWrapper implements Runnable {
    private final Runnable mRunnable;
    private final Trigger mTrigger;

    RunnableWrapper(Runnable runnable, Trigger trigger) {
        mRunnable = runnable;
        mTrigger = trigger;
    }

    @Override
    public void run() {
        try {
            mRunnable.run();
        } finally {
            // An exception from the task still propagates, but only after the trigger has fired.
            mTrigger.trigger();
        }
    }
}
