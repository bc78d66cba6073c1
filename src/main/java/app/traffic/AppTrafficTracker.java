package app.traffic;

import android.net.TrafficStats;

import app.cellinfo.CellIdentityWrapper;
import app.compat.ServiceRegistry;
import com.tm.monitoring.RoMonitor;
import netinfo.NetworkUtils;
import netinfo.StorageInfo;
import platform.api.TelephonyAccess;

/**
 * Feeds once-a-second traffic samples to a TrafficSessionTracker, which groups bursts of traffic
 * into sessions and has them analysed and reported. The session drives it: start takes one sample
 * (and marks the tracker running), stop ends the run and flushes the current session, pause
 * prepares a new run, resume keeps a running one going.
 */
public class AppTrafficTracker {

	private final RoMonitor monitor;

	private final TrafficSessionTracker sessionTracker = new TrafficSessionTracker("ats");

	private TrafficSample lastSample = null;

	private boolean running = false;

	private boolean paused = false;

	private boolean active = false;

	/** Whether the platform reports total traffic counters at all. */
	public static boolean isSupported() {
		return TrafficStats.getTotalRxBytes() != TrafficStats.UNSUPPORTED;
	}

	public AppTrafficTracker(RoMonitor monitor) {
		this.monitor = monitor;
	}

	public synchronized boolean isRunning() {
		return running;
	}

	/** Running, and the last sample saw traffic. */
	public synchronized boolean isActive() {
		return running && active;
	}

	/** Takes one sample; the first one after pause starts a new run. */
	public synchronized void start() {
		if (!running || paused) {
			lastSample = null;
		}
		running = true;
		paused = false;
		TrafficSample sample = captureSample();
		active = lastSample != null &&
				(sample.rxBytes > lastSample.rxBytes || sample.txBytes > lastSample.txBytes);
		lastSample = sample;
		sessionTracker.add(sample);
	}

	/** A new run starts with the next sample; the per-app baseline is taken now. */
	public synchronized void pause() {
		paused = true;
		sessionTracker.refreshStats();
	}

	public synchronized void resume() {
		paused = false;
	}

	/** Ends the run; a session of at least three samples is handed to the analyser. */
	public synchronized void stop() {
		running = false;
		active = false;
		lastSample = null;
		sessionTracker.flushSession();
	}

	private TrafficSample captureSample() {
		TrafficSample sample = new TrafficSample();
		sample.timestamp = StorageInfo.getCurrentTimeMillis();
		sample.duration = lastSample != null ? sample.timestamp - lastSample.timestamp : 0L;
		sample.rxBytes = TrafficStats.getTotalRxBytes();
		sample.txBytes = TrafficStats.getTotalTxBytes();
		sample.roaming = NetworkUtils.isCellularNetwork(false);
		sample.enabled = monitor.getScreenStateHelper().isScreenOn();
		TelephonyAccess telephony = ServiceRegistry.getSignalProvider();
		if (telephony != null) {
			CellIdentityWrapper cell = telephony.getCellLocation();
			if (cell != null) {
				sample.networkInfo = cell;
				sample.netType = cell.getNetworkType();
				sample.networkName = cell.getOperator() != null ? cell.getOperator().getOperatorName() : "";
			}
			sample.wasActive = telephony.isDataEnabled();
		}
		return sample;
	}
}
