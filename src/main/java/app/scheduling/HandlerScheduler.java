/*
 * Schedules one-shot and repeating tasks on an Android Handler's looper thread. schedule wraps the
 * runnable in a HandlerTask and scheduleDelayed wraps it in a DelayedHandlerTask that re-posts
 * itself. Both go through postWithDelay, which drops the post while the scheduler is disposed, and
 * both return the task itself as the Cancellable. shutdown posts a disposal to the looper that
 * sets disposed and removes every pending callback on this handler, and start clears the flag
 * again. A generation counter lets start cancel a disposal that has not yet run.
 */
package app.scheduling;

import android.os.Handler;
import android.os.Looper;

import com.tm.monitoring.RoMonitor;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

public final class HandlerScheduler extends Scheduler {
    private final Handler handler;
    /**
     * While true, postWithDelay drops new tasks, yet schedule and scheduleDelayed still return a
     * task object that will never run.
     */
    private boolean disposed;
    /**
     * Volatile because start may change it on any thread while the posted disposal compares it on
     * the looper thread.
     */
    private volatile int generation;

    public HandlerScheduler(Handler handler) {
        super();
        Intrinsics.checkNotNullParameter(handler, "handler");
        this.handler = handler;
    }

    public HandlerScheduler(Looper looper) {
        this(new Handler(looper));
        Intrinsics.checkNotNullParameter(looper, "looper");
    }

    /**
     * One object serves as both the Runnable posted to the handler and the Cancellable given to
     * the caller, so removeCallbacks in cancel targets exactly this posted instance.
     */
    private static class HandlerTask implements Runnable, Cancellable {
        private final Runnable delegate;
        private final Handler handler;
        private volatile boolean cancelled;

        public HandlerTask(Handler handler, Runnable delegate) {
            Intrinsics.checkNotNullParameter(handler, "handler");
            Intrinsics.checkNotNullParameter(delegate, "delegate");
            this.handler = handler;
            this.delegate = delegate;
        }

        public final Handler getHandler() {
            return this.handler;
        }

        @Override // app.scheduling.Cancellable
        public void cancel() {
            // The flag is set first so that a run the looper has already dequeued, which
            // removeCallbacks can no longer stop, still returns without calling the delegate.
            this.cancelled = true;
            this.handler.removeCallbacks(this);
        }

        @Override // java.lang.Runnable
        public void run() {
            if (this.cancelled) {
                return;
            }
            try {
                this.delegate.run();
            } catch (Throwable t) {
                // Any Throwable from the delegate is logged and swallowed so it does not propagate
                // out of the looper's dispatch.
                RoMonitor.logThrowable(t);
            }
        }
    }

    // Re-posts itself after every run, so the delegate repeats with the given period.
    private static final class DelayedHandlerTask extends HandlerTask {
        private final long delay;
        private final TimeUnit unit;

        public DelayedHandlerTask(Handler handler, Runnable delegate, long delay, TimeUnit unit) {
            super(handler, delegate);
            Intrinsics.checkNotNullParameter(handler, "handler");
            Intrinsics.checkNotNullParameter(delegate, "delegate");
            Intrinsics.checkNotNullParameter(unit, "unit");
            this.delay = delay;
            this.unit = unit;
        }

        private final void repost() {
            // For example, a delay of 30 with SECONDS posts again 30000 ms later, so each gap is
            // measured from the end of the previous run rather than at a fixed rate.
            getHandler().postDelayed(this, this.unit.toMillis(this.delay));
        }

        @Override // app.scheduling.HandlerScheduler.HandlerTask, java.lang.Runnable
        public void run() {
            super.run();
            // Checked after the run, so a cancel made during the run, even by the delegate itself,
            // stops the repeat.
            if (!super.cancelled) {
                repost();
            }
        }
    }

    @Override // app.scheduling.Scheduler
    public Handler handler() {
        return this.handler;
    }

    private final void postWithDelay(Runnable runnable, long delay) {
        if (this.disposed) {
            return;
        }
        handler().postDelayed(runnable, delay);
    }

    @Override // app.scheduling.Scheduler
    public Cancellable schedule(long delay, TimeUnit unit, Runnable runnable) {
        Intrinsics.checkNotNullParameter(unit, "unit");
        Intrinsics.checkNotNullParameter(runnable, "runnable");
        HandlerTask handlerTask = new HandlerTask(handler(), runnable);
        postWithDelay(handlerTask, unit.toMillis(delay));
        return handlerTask;
    }

    @Override // app.scheduling.Scheduler
    public Cancellable scheduleDelayed(long delay, TimeUnit unit, Runnable runnable) {
        Intrinsics.checkNotNullParameter(unit, "unit");
        Intrinsics.checkNotNullParameter(runnable, "runnable");
        DelayedHandlerTask delayedTask = new DelayedHandlerTask(handler(), runnable, delay, unit);
        // The first run also waits one full period: a period of 5 seconds gives a first run 5 s
        // after this call and then runs 5 s after each one ends.
        postWithDelay(delayedTask, unit.toMillis(delay));
        return delayedTask;
    }

    @Override // app.scheduling.ScheduleExecutor
    public void shutdown() {
        final int gen = this.generation;
        // The disposal is posted rather than done inline, so tasks already queued ahead of it
        // still run and disposed is only written on the looper thread.
        handler().post(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                if (gen == HandlerScheduler.this.generation) {
                    HandlerScheduler.disposeAll(HandlerScheduler.this);
                }
            }
        });
    }

    private static final void disposeAll(HandlerScheduler this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.disposed = true;
        // Removes every pending callback and message whose target is this handler, which is also
        // what ends repeating tasks; other handlers on the same looper are unaffected.
        this$0.handler().removeCallbacksAndMessages(null);
    }

    @Override // app.scheduling.ScheduleExecutor
    public void start() {
        // Clears only the flag; tasks removed at shutdown are not restored. If start is called
        // before the posted disposal has run, that disposal is skipped.
        this.generation++;
        this.disposed = false;
    }
}
