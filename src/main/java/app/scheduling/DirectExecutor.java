/*
 * Runs each task at once on the calling thread, without a queue; a NullPointerException from the
 * task is swallowed, and other exceptions reach the caller.
 */
package app.scheduling;

import java.util.concurrent.Executor;

import kotlin.jvm.internal.Intrinsics;

public final class DirectExecutor implements Executor {
    @Override // java.util.concurrent.Executor
    public void execute(Runnable runnable) {
        Intrinsics.checkNotNullParameter(runnable, "runnable");
        try {
            runnable.run();
        } catch (NullPointerException expected) {
        }
    }
}
