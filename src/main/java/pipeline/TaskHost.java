package pipeline;

import app.test.RepeatingSpeedTest;
import app.test.SequentialSpeedTest;
import app.test.SpeedTestBase;
import app.callbacks.Transformer;
import latency.scan.LatencyTestConfiguration;

import ga.b0_2;

import w9.m_2;

public abstract class TaskHost {
    protected SpeedTestBase worker;

    /**
     * When no worker is set, m_2.r is called with "worker" and null is returned.
     */
    protected final SpeedTestBase getWorker() {
        SpeedTestBase speedTestBase = this.worker;
        if (speedTestBase != null) {
            return speedTestBase;
        }
        m_2.r("worker");
        return null;
    }

    protected final void setWorker(SpeedTestBase speedTestBase) {
        m_2.f(speedTestBase, "<set-?>");
        this.worker = speedTestBase;
    }

    public final void init(int i, b0_2 coroutineScope) {
        m_2.f(coroutineScope, "scope");
        // Mode 1 selects RepeatingSpeedTest. Any other value builds a SequentialSpeedTest that
        // receives the same value.
        setWorker(i == 1 ? new RepeatingSpeedTest(coroutineScope) : new SequentialSpeedTest(coroutineScope, i));
    }

    public abstract void process(LatencyTestConfiguration latencyTestConfiguration, Transformer transformer, Transformer transformer2);
}
