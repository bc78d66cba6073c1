package com.tm.monitoring;

import app.config.CoreConfig;
import app.store.AppPrefs;
import com.tm.util.MonitoringDatabase;

/**
 * Resets collected data as the core config's reset flags ask: the session's in-memory counters
 * and the matching database tables. Both the session and the database may be null; a step then
 * only does what it can without them.
 */
public class MonitorController {

	private final MonitorManager session;

	private final MonitoringDatabase database;

	private final CoreConfig config = RoMonitor.getCoreConfig();

	MonitorController(MonitorManager session, MonitoringDatabase database) {
		this.session = session;
		this.database = database;
	}

	/**
	 * Runs the steps in order on the calling thread. The speed-test history and the scheduled
	 * tasks (purge) are only cleared when withHistory is set, so stopping the monitoring keeps
	 * them.
	 */
	public void runScheduled(boolean withHistory) {
		try {
			start();
			reloadConfig();
			pause();
			update();
			sync();
			if (withHistory) {
				purge();
			}
		} catch (Exception e) {
			RoMonitor.logException(e);
		}
	}

	/**
	 * App traces: the session's traffic counters, the stored traces and the daily totals.
	 */
	public void start() {
		if (config == null || !config.isResetAppTraces()) return;
		if (session != null) {
			session.getTraceStore().reset();
			session.getTraceStore().start();
			session.getSnapshotStore().clear();
		}
		if (database != null) {
			database.clearTraces();
			database.clearTotalTraffic();
		}
	}

	/**
	 * Writes the preference values the config lists for a reset.
	 */
	public void reloadConfig() {
		if (config != null) {
			AppPrefs.saveAll(config);
		}
	}

	/**
	 * Voice data (call statistics) and FaceTime records.
	 */
	public void pause() {
		if (config == null || database == null) return;
		if (config.isResetVoiceData()) {
			database.clearCdrStatistics();
		}
		if (config.isResetFacetime()) {
			database.clearFt();
		}
	}

	/**
	 * QoS trace, connection setups and signal strengths.
	 */
	public void update() {
		if (config == null) return;
		if (config.isResetQostrace()) {
			if (session != null) {
				session.resetQosTracker();
			}
			if (database != null) {
				database.clearQos();
			}
		}
		if (database == null) return;
		if (config.isResetConnectionSetup()) {
			database.clearConnectTests();
		}
		if (config.isResetSignalStrength()) {
			database.clearSignalStrength();
		}
	}

	/**
	 * Battery trace, RAT durations and service-state trace.
	 */
	public void sync() {
		if (config == null) return;
		if (config.isResetBattery()) {
			if (session != null) {
				session.resetBatteryMonitor();
			}
			if (database != null) {
				database.clearBattery();
			}
		}
		if (config.isResetRattrace()) {
			if (session != null) {
				session.resetUsageHistory();
			}
			if (database != null) {
				database.clearRatDurations();
			}
		}
		if (config.isResetServiceStateTrace() && database != null) {
			database.clearNetworkServiceStates();
		}
	}

	/**
	 * Speed-test history and scheduled tasks.
	 */
	public void purge() {
		if (config == null || database == null) return;
		if (config.isResetSpeedtestHistory()) {
			database.clearSpeedtests();
		}
		if (config.isResetScheduledTasks()) {
			database.clearSchedTasks();
			RoMonitor monitor = RoMonitor.getInstance();
			if (monitor != null && monitor.getTaskManager() != null) {
				monitor.getTaskManager().clearTasks();
			}
		}
	}
}
