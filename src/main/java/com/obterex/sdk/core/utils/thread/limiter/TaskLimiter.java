package com.obterex.sdk.core.utils.thread.limiter;

import java.util.LinkedList;
import java.util.concurrent.Executor;

/**
 * Limit the number of tasks running simultaneously.
 *
 */
public final class TaskLimiter {
    private final Executor mExecutor;
    private final int mMaxTaskSize;
    private final LinkedList<RunnableWrapper> mTaskList;
    private int mCurrentTaskCount;
    /**
     * Handed to every wrapper; invoking it frees one running slot and starts the oldest queued
     * task, if any.
     */
    private final Trigger mTrigger = () -> TaskLimiter.this.scheduleNext();

    public TaskLimiter(int maxTaskSize, final Executor executor) {
        this.mMaxTaskSize = maxTaskSize;
        this.mExecutor = executor;
        this.mTaskList = new LinkedList<>();
    }

    /**
     * Queued at the tail while all slots are busy; with a limit of zero or less every task is
     * queued and none starts.
     */
    public void exec(final Runnable task) {
        schedule(new RunnableWrapper(task, mTrigger));
    }

    public void firstExec(final Runnable task) {
        firstSchedule(new RunnableWrapper(task, mTrigger));
    }

    public void clearTasks() {
        // Clearing is scheduled at the queue head, so with all slots busy it waits for one to
        // free; running tasks are unaffected. It clears under the lock that exec and
        // scheduleNext hold.
        firstExec(() -> {
            synchronized (TaskLimiter.this) {
                mTaskList.clear();
            }
        });
    }

    private void startTask(Runnable task) {
        if (task == null) {
            return;
        }

        // Only reached from synchronized methods, so the counter shares the instance lock.
        ++mCurrentTaskCount;
        mExecutor.execute(task);
    }

    private synchronized void firstSchedule(RunnableWrapper task) {
        if (mCurrentTaskCount < mMaxTaskSize) {
            startTask(task);
        } else {
            mTaskList.addFirst(task);
        }
    }

    private synchronized void schedule(RunnableWrapper task) {
        if (mCurrentTaskCount < mMaxTaskSize) {
            startTask(task);
        } else {
            mTaskList.addLast(task);
        }
    }

    private synchronized void scheduleNext() {
        --mCurrentTaskCount;
        if (mCurrentTaskCount < mMaxTaskSize && !mTaskList.isEmpty()) {
            startTask(mTaskList.pollFirst());
        }
    }
}
