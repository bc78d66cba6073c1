package collection;

import com.tm.monitoring.MonitorManager;
import com.tm.monitoring.RoMonitor;
import config.RemoteConfig;

/**
 * Collection window of the call monitor: while it is open, a call-state change asks the session
 * for a call-monitor sample at once instead of waiting for the periodic one. Only opened while the
 * remote config allows call monitoring.
 */
public class CollectionManager {

	private boolean enabled = false;

	private boolean collecting = false;

	/** Reads from the remote config whether calls may be monitored. */
	public void initialize() {
		RemoteConfig config = RoMonitor.getPermissions();
		enabled = config != null && config.isCalls();
	}

	/** Back to a closed window, as after a session start. */
	public synchronized void restore() {
		collecting = false;
	}

	public synchronized void startCollection() {
		if (!enabled || collecting) return;
		collecting = true;
	}

	public synchronized void stopCollection() {
		collecting = false;
	}

	public synchronized boolean isCollecting() {
		return collecting;
	}

	public void onCallState() {
		if (!isCollecting()) return;
		MonitorManager session = RoMonitor.getMonitorManager();
		if (session != null) {
			session.requestGpsUpdate();
		}
	}
}
