package com.tm.monitoring;

import app.config.CoreConfig;
import app.store.TrafficStatsStore;
import diag.report.ServerHelper;
import diag.report.UploadRequest;
import netinfo.NetworkUtils;
import netinfo.StorageInfo;

/**
 * Decides when the periodic (daily) message is due and hands requests to the transport.
 */
class UploadChecker {

	private static final long HOUR_MS = 60 * 60 * 1000L;

	/** Both are taken for symmetry with InfoCollector; the decision needs neither. */
	UploadChecker(RoMonitor monitor, MonitorManager session) {
	}

	/**
	 * Due once the last daily message was packed at least the config's tx interval ago: the Wi-Fi
	 * interval on Wi-Fi, the mobile interval on a cellular connection, and the store interval
	 * without a connection (the message is then queued).
	 */
	boolean shouldSend() {
		CoreConfig config = RoMonitor.getCoreConfig();
		if (config == null) {
			return false;
		}
		long hours;
		if (NetworkUtils.isWifiConnected()) {
			hours = config.getWifiTxInterval();
		} else if (NetworkUtils.isCellularNetwork(true)) {
			hours = config.getMobileTxInterval();
		} else {
			hours = config.getStoreTxInterval();
		}
		long last = TrafficStatsStore.getLastDailyMessagePackedTs2();
		long now = StorageInfo.getCurrentTimeMillis();
		return Math.abs(now - last) >= hours * HOUR_MS;
	}

	/**
	 * Sends the request when it carries something (a text or a tag). Returns whether it was handed
	 * to the transport.
	 */
	boolean sendIfLarge(UploadRequest request) {
		if (request == null || request.getLabel() == null) {
			return false;
		}
		ServerHelper.send(request);
		return true;
	}
}
