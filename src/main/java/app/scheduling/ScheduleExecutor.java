/*
 * Executor contract that adds cancellable submission and a shutdown/start lifecycle.
 */
package app.scheduling;

import java.util.concurrent.Executor;

public interface ScheduleExecutor extends Executor {
    Cancellable submit(Runnable runnable);

    /** Same as submit. */
    default Cancellable post(Runnable runnable) {
        return submit(runnable);
    }

    void shutdown();

    void start();

    abstract class ExecutorHelper {
        /**
         * A null runnable is ignored, and the returned Cancellable is discarded, so work passed
         * through execute cannot be cancelled.
         */
        public static void executeIfNotNull(ScheduleExecutor scheduleExecutor, Runnable runnable) {
            if (runnable != null) {
                scheduleExecutor.submit(runnable);
            }
        }
    }
}
