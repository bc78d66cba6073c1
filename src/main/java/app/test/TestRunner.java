package app.test;

import latency.scan.LatencyTestConfiguration;

import pipeline.TaskHost;

import app.callbacks.l_2;

import w9.m_2;

public final class TestRunner extends TaskHost {

    public TestRunner() {
    }

    @Override // pipeline.TaskHost
    public void process(LatencyTestConfiguration latencyTestConfiguration, l_2 onTestResults, l_2 onNextStep) {
        m_2.f(latencyTestConfiguration, "configuration");
        m_2.f(onTestResults, "onTestResults");
        m_2.f(onNextStep, "onNextStep");
        // The worker receives the configuration before start, so it runs with this call's
        // settings.
        getWorker().setConfiguration(latencyTestConfiguration);
        getWorker().start(onTestResults, onNextStep);
    }
}
