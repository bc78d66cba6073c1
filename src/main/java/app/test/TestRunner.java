/*
 * Runs latency tests as a TaskHost step. It loads the configuration into the inherited worker and
 * then starts the tests, passing along the results and next-step callbacks.
 */
package app.test;

import latency.scan.LatencyTestConfiguration;

import pipeline.TaskHost;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class TestRunner extends TaskHost {

    public TestRunner() {
    }

    @Override // pipeline.TaskHost
    public void process(LatencyTestConfiguration latencyTestConfiguration, Function1 onTestResults, Function1 onNextStep) {
        Intrinsics.checkNotNullParameter(latencyTestConfiguration, "configuration");
        Intrinsics.checkNotNullParameter(onTestResults, "onTestResults");
        Intrinsics.checkNotNullParameter(onNextStep, "onNextStep");
        // The worker is configured before runTests so the tests run with this configuration.
        getWorker().configure(latencyTestConfiguration);
        getWorker().runTests(onTestResults, onNextStep);
    }
}
