package com.tm.monitoring;

import com.tm.util.ArgumentChecks;
import com.tm.util.MonitoringDatabase;

import datausage.UsageType;
import events.ListenerGroup;
import network.NetworkInfo;
import query.QueryOptions;
import query.QueryRunner;
import realtime.RealtimeMonitor;
import scheduling.ScheduledTask;
import app.scheduling.Schedulers;
import time.TimeRange;
import time.TimeUtils;
import updates.UpdateNotifier;
import usage.UsageHistory;

import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * Public query API obtained from the current session; getInstance returns null while no session
 * exists.
 */
public class MonitorApi {
	static final ListenerPoller poller = new ListenerPoller();
	private RealtimeMonitor realtimeMonitor = null;

	MonitorApi() {}

	public static MonitorApi getInstance() {
		return RoMonitor.getSession() != null ? RoMonitor.getSession().getApi() : null;
	}

	/**
	 * Returns six counts for the range: slots 0–2 hold the three groups with flag 0, and slots 3–5
	 * hold the same groups with flag 1.
	 */
	private int[] countRecords(long start, long end, int[] first, int[] second, int[] third) {
		int[] counts = {0, 0, 0, 0, 0, 0};
		MonitoringDatabase database = RoMonitor.getConfiguration();
		int firstCount = database.countRecords(start, end, first, 0);
		int secondCount = database.countRecords(start, end, second, 0);
		int thirdCount = database.countRecords(start, end, third, 0);
		counts[0] = firstCount;
		counts[1] = secondCount;
		counts[2] = thirdCount;
		int firstFlagged = database.countRecords(start, end, first, 1);
		int secondFlagged = database.countRecords(start, end, second, 1);
		int thirdFlagged = database.countRecords(start, end, third, 1);
		counts[3] = firstFlagged;
		counts[4] = secondFlagged;
		counts[5] = thirdFlagged;
		return counts;
	}

	/**
	 * Example: 97.456 gives 97.46; 97.454 gives 97.45.
	 */
	static double roundToTwoDecimals(double value) {
		return Math.round(value * 100.0) / 100.0;
	}

	public void stopRealtime() {
		RealtimeMonitor monitor = realtimeMonitor;
		if (monitor != null) {
			monitor.stop();
			realtimeMonitor = null;
		}
	}

	/**
	 * An existing monitor is reused, so a second call's listener is ignored until stopRealtime.
	 */
	public void startRealtime(RealtimeMonitor.Listener listener) {
		if (realtimeMonitor == null) {
			realtimeMonitor = new RealtimeMonitor(listener);
		}
		realtimeMonitor.start();
	}

	public List queryUsage(TimeRange range, QueryOptions options) {
		TimestampValidator.validateRange(range);
		return new QueryRunner().run(range, options);
	}

	/**
	 * numberOfDays must be 1 to 30. Returns null with no session or no samples. Example: 200
	 * samples with 10 gaps gives 95.0.
	 */
	public Double getAvailability(NetworkInfo.Technology technology, int numberOfDays) {
		ArgumentChecks.checkRange(numberOfDays, 1, 30, "numberOfDays");
		if (RoMonitor.getSession() != null) {
			long since = TimeUtils.startOfDaysAgo(numberOfDays - 1);
			int total = RoMonitor.getConfiguration().countSamples(since, technology);
			int gaps = RoMonitor.getConfiguration().countGaps(since, technology);
			if (total > 0) {
				return roundToTwoDecimals((total - gaps) * 100.0 / total);
			}
		}
		return null;
	}

	public List getOptimizationEntries() {
		return RoMonitor.getInstance().getOptimizationEntries();
	}

	public TreeMap getDailyQos(int numberOfDays) {
		ArgumentChecks.checkRange(numberOfDays, 1, 30, "numberOfDays");
		return RoMonitor.getInstance().getQosTracker().getDailyValues(numberOfDays);
	}

	/**
	 * Groups 0, 1 and 2, each passed as a single-element array.
	 */
	public int[] getRecordCounts(TimeRange range) {
		int[] first = {0};
		int[] second = {1};
		int[] third = {2};
		return countRecords(range.getStart(), range.getEnd(), first, second, third);
	}

	public Long getUsage(TimeRange range, UsageType type) {
		return RoMonitor.getConfiguration().getUsage(range, type);
	}

	public List getUsageEntries(TimeRange range) {
		TimestampValidator.validateRange(range);
		return UsageHistory.getInstance().getEntries(range);
	}

	public boolean isOptimizationEnabled() {
		return RoMonitor.getInstance().isOptimizationEnabled();
	}

	public void addUpdateListener(UpdateNotifier.Listener listener) {
		ArgumentChecks.checkNotNull(listener, "listener");
		TmMonitor session = RoMonitor.getSession();
		if (session != null) {
			// Ignored while no session exists; the listener is added with 3,600,000 ms (one hour).
			session.addUpdateListener(listener, 3600000L);
		}
	}

	private static class ListenerPoller extends ListenerGroup {
		private static ScheduledTask task;

		/**
		 * Nothing happens while no API is available, so listeners stay registered. Otherwise they
		 * are notified and then cleared under the same lock.
		 */
		private void poll() {
			MonitorApi api = MonitorApi.getInstance();
			if (api != null) {
				synchronized (this) {
					notifyListeners(api);
					clear();
				}
			}
		}

		private synchronized void notifyListeners(MonitorApi api) {
			Iterator iterator = getListeners().iterator();
			if (iterator.hasNext()) {
				androidx.appcompat.app.e0_2.a(iterator.next());
				throw null;
			}
		}

		@Override
		public void onStart() {
			// The first poll runs 150 ms after start.
			task = Schedulers.mainScheduler().schedule(150L, TimeUnit.MILLISECONDS, this::poll);
		}

		@Override
		public void onStop() {
			task.cancel();
		}
	}
}
