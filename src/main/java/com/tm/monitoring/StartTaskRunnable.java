/*
 * Runnable that, when run, passes the task given to its constructor to
 * EventDispatcher.dispatchBegin with null as the first argument.
 */
package com.tm.monitoring;

import scheduling.ScheduledTask;
import scheduling.TaskScheduler;

public final class StartTaskRunnable implements Runnable {

    public final ScheduledTask task;

    public StartTaskRunnable(final TaskScheduler scheduler, final ScheduledTask taskConfig) {
        this.task = taskConfig;
    }

    @Override
    public final void run() {
        EventDispatcher.dispatchBegin(null, this.task);
    }
}
