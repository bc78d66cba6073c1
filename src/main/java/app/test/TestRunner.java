package app.test;

import latency.scan.LatencyTestConfiguration;

import pipeline.TaskHost;

import app.callbacks.l_2;

import kotlin.jvm.internal.Intrinsics;

public final class TestRunner extends TaskHost {

    public TestRunner() {
    }

    @Override // pipeline.TaskHost
    public void process(LatencyTestConfiguration latencyTestConfiguration, l_2 onTestResults, l_2 onNextStep) {
        Intrinsics.checkNotNullParameter(latencyTestConfiguration, "configuration");
        Intrinsics.checkNotNullParameter(onTestResults, "onTestResults");
        Intrinsics.checkNotNullParameter(onNextStep, "onNextStep");
        // The worker receives the configuration before start, so it runs with this call's
        // settings.
        getWorker().setConfiguration(latencyTestConfiguration);
        getWorker().start(onTestResults, onNextStep);
    }
}
