package com.tm.monitoring;

import app.calltask.AutoTestManager;
import app.network.SignalHistogramMonitor;
import app.qos.QosTracker;
import app.sim.SimInfoMonitor;
import diag.report.UploadRequest;
import tasks.TaskManager;
import traffic.TrafficSource;
import usage.tracking.UsageTrackerBase;

import java.util.List;

/**
 * Builds the text of the session's periodic message from the state of the session's components,
 * and keeps the time of the last upload decision.
 */
class InfoCollector {

	private final RoMonitor monitor;

	private final MonitorManager session;

	private long lastRun = 0L;

	InfoCollector(RoMonitor monitor, MonitorManager session) {
		this.monitor = monitor;
		this.session = session;
	}

	/**
	 * A request without text (a periodic or app-update message) gets the collected state as its
	 * text; a request that already has one (notifications, dumps) is returned as it is.
	 */
	UploadRequest fillParameter(UploadRequest request) {
		if (request != null && request.getLabel() == null) {
			StringBuilder builder = new StringBuilder(50000);
			appendInfo(builder);
			request.setBody(builder.toString());
		}
		return request;
	}

	/**
	 * Appends every registered tag as signature{label...}, then the traffic, QoS, signal, auto-test,
	 * SIM, task and usage state, then the collected SDK errors and side-channel messages. A
	 * component that fails is logged and skipped.
	 */
	void appendInfo(StringBuilder builder) {
		for (MonitorInfo tag : (List<MonitorInfo>) monitor.getTagStore().getMessages()) {
			try {
				MonitorInfo.Formatter2 formatter = tag.getEntryFormatter();
				StringBuilder entry = formatter != null ? formatter.appendTo() : null;
				if (entry != null && entry.length() > 0) {
					builder.append(tag.getSignature()).append("{").append(tag.getLabel()).append(entry).append("}");
				}
			} catch (Exception e) {
				RoMonitor.logException(e);
			}
		}
		try {
			TrafficSource traffic = session.getTraceStore();
			if (traffic != null) {
				traffic.appendStatus(builder);
			}
		} catch (Exception e) {
			RoMonitor.logException(e);
		}
		try {
			QosTracker qos = session.getDataStore();
			if (qos != null) {
				qos.appendReport(builder);
			}
		} catch (Exception e) {
			RoMonitor.logException(e);
		}
		try {
			SignalHistogramMonitor signal = session.getDeviceInfo();
			if (signal != null) {
				signal.appendReport(builder);
			}
		} catch (Exception e) {
			RoMonitor.logException(e);
		}
		try {
			AutoTestManager autoTests = session.getTaskScheduler();
			if (autoTests != null) {
				autoTests.appendTo(builder);
			}
		} catch (Exception e) {
			RoMonitor.logException(e);
		}
		try {
			SimInfoMonitor sims = session.getAppStatsTracker();
			if (sims != null) {
				sims.appendTo(builder);
			}
		} catch (Exception e) {
			RoMonitor.logException(e);
		}
		try {
			TaskManager tasks = monitor.getTaskManager();
			if (tasks != null) {
				tasks.appendTaskLog(builder);
			}
		} catch (Exception e) {
			RoMonitor.logException(e);
		}
		try {
			UsageTrackerBase usage = session.getServiceRegistry();
			if (usage != null) {
				usage.appendTo(builder);
			}
		} catch (Exception e) {
			RoMonitor.logException(e);
		}
		RoMonitor.appendErrors(builder);
		RoMonitor.appendMessages(builder);
	}

	long getLastRun() {
		return lastRun;
	}

	void setLastRun(long lastRun) {
		this.lastRun = lastRun;
	}
}
