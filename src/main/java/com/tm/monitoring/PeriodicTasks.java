package com.tm.monitoring;

import app.scheduling.Cancellable;
import app.scheduling.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * While started, asks the session once a minute for a call-monitor sample (see
 * MonitorManager.requestGpsUpdate), which the session hands to its usage monitor. Runs on the
 * event scheduler, the session's thread.
 */
class PeriodicTasks {

	/** Interval between two samples */
	private static final long SAMPLE_INTERVAL_MS = 60 * 1000L;

	private Cancellable pending;

	/** Starting again while started changes nothing. */
	synchronized void start() {
		if (pending != null) return;
		pending = Schedulers.eventScheduler().scheduleRepeating(SAMPLE_INTERVAL_MS, TimeUnit.MILLISECONDS,
				PeriodicTasks::requestSample);
	}

	synchronized void stop() {
		if (pending != null) {
			pending.cancel();
			pending = null;
		}
	}

	private static void requestSample() {
		try {
			MonitorManager session = RoMonitor.getMonitorManager();
			if (session != null) {
				session.requestGpsUpdate();
			}
		} catch (Exception e) {
			RoMonitor.logException(e);
		}
	}
}
