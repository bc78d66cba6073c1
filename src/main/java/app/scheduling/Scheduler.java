package app.scheduling;

import android.os.Handler;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handler-backed scheduler. schedule runs a task once after a delay.
 */
public abstract class Scheduler implements ScheduleExecutor {
    public abstract Handler handler();

    public abstract Cancellable schedule(long delay, TimeUnit timeUnit, Runnable runnable);

    @Override // app.scheduling.ScheduleExecutor
    public Cancellable submit(Runnable runnable) {
        Intrinsics.checkNotNullParameter(runnable, "runnable");
        // submit is schedule with zero delay.
        return schedule(0L, TimeUnit.MILLISECONDS, runnable);
    }

    public abstract Cancellable scheduleDelayed(long delay, TimeUnit timeUnit, Runnable runnable);

    /** Same as schedule: runs once after the delay. */
    public Cancellable scheduleAfter(long delay, TimeUnit timeUnit, Runnable runnable) {
        return schedule(delay, timeUnit, runnable);
    }

    /** Same as scheduleDelayed: runs after the period, then again a period after each run. */
    public Cancellable scheduleRepeating(long period, TimeUnit timeUnit, Runnable runnable) {
        return scheduleDelayed(period, timeUnit, runnable);
    }

    @Override // java.util.concurrent.Executor
    public void execute(Runnable runnable) {
        // A null runnable is ignored instead of throwing.
        ScheduleExecutor.ExecutorHelper.executeIfNotNull(this, runnable);
    }
}
