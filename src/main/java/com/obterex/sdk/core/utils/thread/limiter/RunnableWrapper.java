/*
 * Pairs a task with a Trigger so a limiter learns when the task completes; the trigger must not be
 * null.
 */
package com.obterex.sdk.core.utils.thread.limiter;

/**
 * Runs a task, then fires the trigger, also when the task throws.
 */
final class RunnableWrapper implements Runnable {
    private final Runnable mTask;
    private final Trigger mTrigger;

    RunnableWrapper(Runnable task, Trigger trigger) {
        mTask = task;
        mTrigger = trigger;
    }

    @Override
    public void run() {
        try {
            if (mTask != null) mTask.run();
        } finally {
            // In finally so a throwing task still frees its slot before the exception propagates;
            // a null task is skipped, yet the trigger still fires.
            mTrigger.onTaskFinished();
        }
    }
}
