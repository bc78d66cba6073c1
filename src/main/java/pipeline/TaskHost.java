/*
 * Holds the speed test worker that subclasses use when they implement process. init must run
 * before getWorker. It picks a repeating test when its int argument is 1, and otherwise a
 * sequential test given that int. Either way the worker is bound to the supplied coroutine scope.
 */
package pipeline;

import app.test.RepeatingSpeedTest;
import app.test.SequentialSpeedTest;
import app.test.SpeedTestBase;
import kotlin.jvm.functions.Function1;
import latency.scan.LatencyTestConfiguration;

import kotlinx.coroutines.CoroutineScope;

import kotlin.jvm.internal.Intrinsics;

public abstract class TaskHost {
    protected SpeedTestBase worker;

    /**
     * When no worker is set, Intrinsics.r is called with "worker" and null is returned.
     */
    protected final SpeedTestBase getWorker() {
        SpeedTestBase speedTestBase = this.worker;
        if (speedTestBase != null) {
            return speedTestBase;
        }
        // This call throws, so the null return below is never reached. Reading the worker before
        // init or setWorker fails here.
        Intrinsics.throwUninitializedPropertyAccessException("worker");
        return null;
    }

    protected final void setWorker(SpeedTestBase speedTestBase) {
        Intrinsics.checkNotNullParameter(speedTestBase, "<set-?>");
        this.worker = speedTestBase;
    }

    public final void init(int i, CoroutineScope coroutineScope) {
        Intrinsics.checkNotNullParameter(coroutineScope, "scope");
        // Passing 1 skips the int entirely, since the repeating test takes only the scope.
        setWorker(i == 1 ? new RepeatingSpeedTest(coroutineScope) : new SequentialSpeedTest(coroutineScope, i));
    }

    public abstract void process(LatencyTestConfiguration latencyTestConfiguration, Function1 transformer, Function1 transformer2);
}
