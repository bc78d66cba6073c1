/*
 * Sends events through the shared event dispatcher, either at once or throttled so that an update
 * is dispatched only when the elapsed-time clock has moved more than 30000 ms since the last one.
 */
package com.tm.monitoring;

import netinfo.StorageInfo;

class EventThrottle {
	/**
	 * Starts at 0, so the first throttled update goes out only once the elapsed time itself
	 * exceeds 30000.
	 */
	private long lastDispatch = 0L;

	synchronized void dispatchNow() {
		RoMonitor.getEventDispatcher().dispatchNow();
	}

	/**
	 * Dispatches an update at most once every 30 seconds.
	 */
	synchronized void dispatchThrottled() {
		long now = StorageInfo.getElapsedTime();
		// The absolute difference lets a clock reading below lastDispatch also pass, once the gap
		// in either direction exceeds 30000.
		if (Math.abs(now - lastDispatch) > 30000L) {
			lastDispatch = now;
			RoMonitor.getEventDispatcher().dispatchUpdate();
		}
	}
}
