/*
 * Runnable that, when run, passes the task given to its constructor to EventDispatcher.dispatchEnd
 * with null as the first argument.
 */
package com.tm.monitoring;

import scheduling.ScheduledTask;
import scheduling.TaskScheduler;

public final class StopTaskRunnable implements Runnable {

    public final ScheduledTask task;

    public StopTaskRunnable(final TaskScheduler scheduler, final ScheduledTask taskConfig) {
        this.task = taskConfig;
    }

    @Override
    public final void run() {
        EventDispatcher.dispatchEnd(null, this.task);
    }
}
