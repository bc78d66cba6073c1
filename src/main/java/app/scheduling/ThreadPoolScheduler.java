/*
 * ScheduleExecutor over a fixed-size thread pool whose threads are named by NamedThreadFactory.
 * submit hands the runnable to the current ExecutorService and returns a CancellableFuture. If
 * submission throws, for example once the pool is shut down, it logs and returns a Cancellable
 * that does nothing. shutdown stops the pool, waiting up to five seconds before forcing it, and
 * start swaps in a fresh pool only when the current one is shut down.
 */
package app.scheduling;

import com.tm.monitoring.RoMonitor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ThreadPoolScheduler implements ScheduleExecutor {
    private ExecutorService executor;
    private final String name;
    private final int threadCount;

    public ThreadPoolScheduler(String name, int threadCount) {
        Intrinsics.checkNotNullParameter(name, "name");
        this.name = name;
        // Must be at least one, since Executors.newFixedThreadPool throws IllegalArgumentException
        // for lower counts.
        this.threadCount = threadCount;
        ExecutorService createNewExecutor = createExecutor();
        Intrinsics.checkNotNullExpressionValue(createNewExecutor, "createNewExecutor(...)");
        this.executor = createNewExecutor;
    }

    // Bit 2 of the mask means the thread count defaults to the number of processors.
    public ThreadPoolScheduler(String name, int threadCount, int mask, DefaultConstructorMarker marker) {
        this(name, (mask & 2) != 0 ? Runtime.getRuntime().availableProcessors() : threadCount);
    }

    private static final void ignoreCancel() {
    }

    private final ExecutorService createExecutor() {
        return Executors.newFixedThreadPool(this.threadCount, new NamedThreadFactory(this.name));
    }

    public final class CancellableFuture implements Cancellable {
        private final Future future;

        public CancellableFuture(Future future) {
            Intrinsics.checkNotNullParameter(future, "future");
            this.future = future;
        }

        @Override // app.scheduling.Cancellable
        public void cancel() {
            // true interrupts the task if it is already running; a task that has not started will
            // not run.
            this.future.cancel(true);
        }
    }

    private final void shutdownExecutor() {
        this.executor.shutdown();
        try {
            // Queued tasks may still run during the 5 s wait; after that, shutdownNow interrupts
            // running tasks and drops the rest of the queue.
            if (!this.executor.awaitTermination(5L, TimeUnit.SECONDS)) {
                this.executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            RoMonitor.logException(e);
            this.executor.shutdownNow();
        }
    }

    @Override // app.scheduling.ScheduleExecutor
    public Cancellable submit(Runnable runnable) {
        Intrinsics.checkNotNullParameter(runnable, "runnable");
        try {
            Future<?> future = this.executor.submit(runnable);
            Intrinsics.checkNotNullExpressionValue(future, "submit(...)");
            return new CancellableFuture(future);
        } catch (Exception e) {
            RoMonitor.logException(e);
            return new Cancellable() {
                @Override // app.scheduling.Cancellable
                public final void cancel() {
                    ThreadPoolScheduler.ignoreCancel();
                }
            };
        }
    }

    @Override // java.util.concurrent.Executor
    public void execute(Runnable runnable) {
        ScheduleExecutor.ExecutorHelper.executeIfNotNull(this, runnable);
    }

    @Override // app.scheduling.ScheduleExecutor
    public void shutdown() {
        shutdownExecutor();
    }

    @Override // app.scheduling.ScheduleExecutor
    public void start() {
        if (this.executor.isShutdown()) {
            // Tasks dropped by the old pool are not carried over; only later submissions reach the
            // new pool.
            ExecutorService createNewExecutor = createExecutor();
            Intrinsics.checkNotNullExpressionValue(createNewExecutor, "createNewExecutor(...)");
            this.executor = createNewExecutor;
        }
    }
}
