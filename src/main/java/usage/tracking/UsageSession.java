package usage.tracking;

import android.util.SparseArray;

/**
 * Foreground use of one package: a count and a duration per time slot (the FT table rows of the
 * package, keyed by their timestamp).
 */
public class UsageSession {

	/** Uses and seconds in one time slot. */
	public static final class SessionCounters {
		public int count;
		public int durationSeconds;
	}

	private final String packageName;
	private final SparseArray<SessionCounters> hourlyCounters = new SparseArray<>();

	public UsageSession(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}

	/** Counters by slot timestamp. */
	public SparseArray getHourlyCounters() {
		return hourlyCounters;
	}

	/** Adds count and duration (seconds) to the slot's counters. */
	public void putCounter(int timestamp, int count, int durationSeconds) {
		SessionCounters counters = hourlyCounters.get(timestamp);
		if (counters == null) {
			counters = new SessionCounters();
			hourlyCounters.put(timestamp, counters);
		}
		counters.count += count;
		counters.durationSeconds += durationSeconds;
	}
}
