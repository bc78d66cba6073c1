package time;

import java.util.Calendar;

/**
 * A span of time in milliseconds, start and end inclusive.
 */
public final class TimeRange {

	public static final Companion Companion = new Companion();

	private final long start;
	private final long end;

	public TimeRange(long start, long end) {
		this.start = start;
		this.end = end;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}

	public long getStartTime() {
		return start;
	}

	public long getEndTime() {
		return end;
	}

	public long startMillis() {
		return start;
	}

	@Override
	public String toString() {
		return "TimeRange(" + start + ".." + end + ")";
	}

	public static final class Companion {

		private Companion() {
		}

		/** From local midnight (days - 1) days ago up to now, so lastDays(1) is today. */
		public TimeRange lastDays(int days) {
			long now = System.currentTimeMillis();
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(now);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.add(Calendar.DAY_OF_YEAR, -(days - 1));
			return new TimeRange(calendar.getTimeInMillis(), now);
		}

		public TimeRange last30Days() {
			return lastDays(30);
		}

		public TimeRange today() {
			return lastDays(1);
		}

		/** The range the statistics screens show: the last 30 days. */
		public TimeRange current() {
			return last30Days();
		}
	}
}
