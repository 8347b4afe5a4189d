/*
 * Runs tasks on a given Executor while keeping at most mMaxTaskSize of them started and not yet
 * finished, queueing the rest in mTaskList. Each submission is wrapped together with mTrigger,
 * bound to scheduleNext, which is the only place the running count drops; it must be called once
 * per started task, after which the head of the queue, with firstExec entries ahead of exec ones,
 * takes the freed slot.
 */
package com.milavia.sdk.base.utils.thread.limiter;

import java.util.LinkedList;
import java.util.concurrent.Executor;

public final class FunTaskLimiter {

    private final Trigger mTrigger;
    /**
     * 最大同时执行的任务数
     */
    private final int mMaxTaskSize;

    private final Executor mExecutor;
    private int mCurrentTaskCount;
    private final LinkedList<RunnableWrapper> mTaskList;

    public FunTaskLimiter(final int maxTaskSize, final Executor executor) {
        mTrigger = this::scheduleNext;
        mMaxTaskSize = maxTaskSize;
        mExecutor = executor;
        mTaskList = new LinkedList<>();
    }

    /**
     * 按照优先级LOW加入队列, FIFO
     */
    public void exec(final Runnable runnable) {
        schedule(new RunnableWrapper(runnable, mTrigger));
    }

    /**
     * 按照优先级HIGH加入队列,如果当前执行的任务数未达上限,则直接开始执行
     */
    public void firstExec(final Runnable runnable) {
        firstSchedule(new RunnableWrapper(runnable, mTrigger));
    }

    /**
     * Submitted at the front, so once it runs it drops every task still waiting, including ones
     * queued after this call; tasks already running are unaffected.
     */
    public void clearTasks() {
        firstExec(() -> {
            synchronized (FunTaskLimiter.this) {
                mTaskList.clear();
            }
        });
    }

    private void startTask(final Runnable runnable) {
        if (runnable == null) {
            return;
        }
        mCurrentTaskCount++;
        mExecutor.execute(runnable);
    }

    private synchronized void firstSchedule(final RunnableWrapper runnable) {
        if (mCurrentTaskCount < mMaxTaskSize) {
            startTask(runnable);
        } else {
            mTaskList.addFirst(runnable);
        }
    }

    private synchronized void schedule(final RunnableWrapper runnable) {
        if (mCurrentTaskCount < mMaxTaskSize) {
            startTask(runnable);
        } else {
            mTaskList.addLast(runnable);
        }
    }

    private synchronized void scheduleNext() {
        mCurrentTaskCount--;
        if ((mCurrentTaskCount < mMaxTaskSize) && (!mTaskList.isEmpty())) {
            startTask(mTaskList.pollFirst());
        }
    }
}
