/*
 * Gives callers query and control calls over the monitor, reached through the current session and
 * backed mostly by RoMonitor's static accessors, its database and its instance. Time-range queries
 * are checked by TimestampValidator before any work is done. Availability and per-day results
 * accept only 1 to 30 days. A static poller holds ApiListener callbacks until a session exists,
 * then hands each of them the API and clears them.
 */
package com.tm.monitoring;

import com.tm.util.Preconditions;
import com.tm.util.MonitoringDatabase;

import app.monitor.events.ObservableBase;
import network.NetworkTypes;
import app.stats2.SampleLoader;
import app.usage.StepAligner;
import app.usage.UsageAggregator;
import app.network.ConnectionListener;
import speedtest.TestType;
import app.scheduling.Cancellable;
import app.scheduling.Schedulers;
import time.TimeRange;
import app.time.TimeFormatter;

import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class MonitorApi {
	/**
	 * Shared by all callers: the first listener added starts polling, and each poll checks for a
	 * session every 150 ms.
	 */
	static final ListenerPoller poller = new ListenerPoller();
	private ConnectionListener realtimeMonitor = null;

	MonitorApi() {}

	/**
	 * Returns null while no session exists; otherwise it returns the instance held by the session.
	 */
	public static MonitorApi getInstance() {
		MonitorManager session = RoMonitor.getSession();
		return session != null ? session.getEventStore() : null;
	}

	/**
	 * Result layout: indexes 0 to 2 hold the totals for the three category arrays with flag 0, and
	 * indexes 3 to 5 hold the same categories with flag 1, so callers depend on this order.
	 */
	private int[] countRecords(long start, long end, int[] first, int[] second, int[] third) {
		int[] counts = {0, 0, 0, 0, 0, 0};
		MonitoringDatabase database = RoMonitor.getConfiguration();
		int firstCount = database.sumCdrStatistics(start, end, first, 0);
		int secondCount = database.sumCdrStatistics(start, end, second, 0);
		int thirdCount = database.sumCdrStatistics(start, end, third, 0);
		counts[0] = firstCount;
		counts[1] = secondCount;
		counts[2] = thirdCount;
		int firstFlagged = database.sumCdrStatistics(start, end, first, 1);
		int secondFlagged = database.sumCdrStatistics(start, end, second, 1);
		int thirdFlagged = database.sumCdrStatistics(start, end, third, 1);
		counts[3] = firstFlagged;
		counts[4] = secondFlagged;
		counts[5] = thirdFlagged;
		return counts;
	}

	/**
	 * Rounds half up at the second decimal, e.g. 97.456 becomes 9745.6, then 9746, then 97.46.
	 */
	static double roundToTwoDecimals(double value) {
		return Math.round(value * 100.0) / 100.0;
	}

	public void stopRealtime() {
		// Reads the field into a local, then unregisters and clears it so the next startRealtime
		// builds a new listener.
		ConnectionListener monitor = realtimeMonitor;
		if (monitor != null) {
			monitor.unregister();
			realtimeMonitor = null;
		}
	}

	public void startRealtime(ConnectionListener.ConnectionCallback listener) {
		// A listener that already exists is kept, so a later call registers it again with its
		// first callback, and the argument is not used.
		if (realtimeMonitor == null) {
			realtimeMonitor = new ConnectionListener(listener);
		}
		realtimeMonitor.register();
	}

	public List queryUsage(TimeRange range, StepAligner options) {
		// Throws IllegalArgumentException on a bad range before any buckets are built.
		TimestampValidator.validateRange(range);
		return new UsageAggregator().buildBuckets(range, options);
	}

	public Double getAvailability(NetworkTypes.Network technology, int numberOfDays) {
		// The window starts at the start of the day numberOfDays-1 days ago, so 1 means today
		// only; e.g. 200 tests with 3 failed gives 197 * 100 / 200 = 98.5. Returns null when there
		// is no session or no tests.
		Preconditions.requireInRange(numberOfDays, 1, 30, "numberOfDays");
		if (RoMonitor.getSession() != null) {
			long since = TimeFormatter.startOfDay(TimeFormatter.daysAgoMillis(numberOfDays - 1));
			int total = RoMonitor.getConfiguration().countConnectTests(since, technology);
			int gaps = RoMonitor.getConfiguration().countFailedConnectTests(since, technology);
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
		Preconditions.requireInRange(numberOfDays, 1, 30, "numberOfDays");
		return RoMonitor.getInstance().getQosTracker().getRecentRatios(numberOfDays);
	}

	public int[] getRecordCounts(TimeRange range) {
		// Each category is passed as a one-element array, 0, 1 and 2, and fills slots 0/3, 1/4 and
		// 2/5 of the result.
		int[] first = {0};
		int[] second = {1};
		int[] third = {2};
		return countRecords(range.getStart(), range.getEnd(), first, second, third);
	}

	public Long getUsage(TimeRange range, TestType type) {
		return RoMonitor.getConfiguration().sumFileSizes(range, type);
	}

	public List getUsageEntries(TimeRange range) {
		TimestampValidator.validateRange(range);
		return new SampleLoader(range.getStart(), range.getEnd()).load();
	}

	public boolean isOptimizationEnabled() {
		return RoMonitor.getInstance().isOptimizationEnabled();
	}

	/**
	 * Queues the listener for the session's next quality-score outcome; scores older than one hour
	 * are requested again. Ignored while no session exists.
	 */
	public void registerListener(app.quality.QualityRequester.QualityListener listener) {
		MonitorManager session = RoMonitor.getSession();
		if (session != null) {
			session.requestQualityScores(listener, 3600000L);
		}
	}

	public void addUpdateListener(app.quality.QualityRequester.ResultListener listener) {
		// Unlike registerListener, a null listener is rejected up front, even when no session
		// exists.
		Preconditions.requireNonNull(listener, "listener");
		MonitorManager session = RoMonitor.getSession();
		if (session != null) {
			session.requestQualityScores(listener, 3600000L);
		}
	}

	/**
	 * Waits for the API of a session; the poller hands it over once one exists.
	 */
	public interface ApiListener {
		void onApiAvailable(MonitorApi api);
	}

	/**
	 * Polling is driven by the observable's hooks: the first added listener schedules a poll, and
	 * removing the last one cancels the pending poll.
	 */
	private static class ListenerPoller extends ObservableBase {
		/**
		 * Holds the most recently scheduled poll; each reschedule replaces it, so a cancel targets
		 * the poll still pending.
		 */
		private static Cancellable task;

		/**
		 * While no API is available, listeners stay registered and the poll runs again 150 ms later.
		 * Otherwise they are notified and then cleared under the same lock.
		 */
		private void poll() {
			MonitorApi api = MonitorApi.getInstance();
			if (api != null) {
				synchronized (this) {
					notifyListeners(api);
					clearListeners();
				}
			} else {
				task = Schedulers.mainScheduler().schedule(150L, TimeUnit.MILLISECONDS, this::poll);
			}
		}

		private synchronized void notifyListeners(MonitorApi api) {
			// Every registered listener is cast to ApiListener and receives the same API instance.
			Iterator iterator = getListeners().iterator();
			while (iterator.hasNext()) {
				((ApiListener) iterator.next()).onApiAvailable(api);
			}
		}

		@Override
		public void onFirstListenerAdded() {
			// The first check runs 150 ms after the first listener is added, not at once.
			task = Schedulers.mainScheduler().schedule(150L, TimeUnit.MILLISECONDS, this::poll);
		}

		@Override
		public void onLastListenerRemoved() {
			task.cancel();
		}
	}
}
