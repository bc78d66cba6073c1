package app.time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time helpers shared by the reports: text form of timestamps (UTC, with milliseconds, no braces so
 * it can stand inside a {@code key{value}} field) and local-time day/hour boundaries and buckets.
 */
public final class TimeFormatter {

	public static final TimeFormatter INSTANCE = new TimeFormatter();

	private static final long MINUTE_MS = 60000L;
	private static final long HOUR_MS = 3600000L;
	private static final long DAY_MS = 86400000L;

	private static final String TIMESTAMP_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

	private TimeFormatter() {
	}

	/* ---- text ---- */

	/** UTC text of a time in milliseconds, e.g. 0 gives "1970-01-01T00:00:00.000Z". */
	public static String formatTimestamp(long timeMillis) {
		SimpleDateFormat sdf = new SimpleDateFormat(TIMESTAMP_PATTERN, Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date(timeMillis));
	}

	public static String format(long timeMillis) {
		return formatTimestamp(timeMillis);
	}

	public static String formatTime(long timeMillis) {
		return formatTimestamp(timeMillis);
	}

	public static String formatDate(Date date) {
		return formatTimestamp(date.getTime());
	}

	/* ---- calendar fields (local time) ---- */

	public Calendar toCalendar(long timeMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);
		return calendar;
	}

	public static int getDayOfYear(long timeMillis) {
		return INSTANCE.toCalendar(timeMillis).get(Calendar.DAY_OF_YEAR);
	}

	public static int dayOf(long timeMillis) {
		return getDayOfYear(timeMillis);
	}

	public static int getHourOfDay(long timeMillis) {
		return INSTANCE.toCalendar(timeMillis).get(Calendar.HOUR_OF_DAY);
	}

	/* ---- boundaries (local time) ---- */

	/** Local midnight at the start of the day holding the given time. */
	public static long startOfDay(long timeMillis) {
		Calendar calendar = INSTANCE.toCalendar(timeMillis);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	public static long toDayStart(long timeMillis) {
		return startOfDay(timeMillis);
	}

	/** Start of the next local day, i.e. the end of the day holding the given time. */
	public static long getOffset(long timeMillis) {
		Calendar calendar = INSTANCE.toCalendar(startOfDay(timeMillis));
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		return calendar.getTimeInMillis();
	}

	/** Start of the local hour holding the given time. */
	public static long truncateToHour(long timeMillis) {
		Calendar calendar = INSTANCE.toCalendar(timeMillis);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/** Database rows are keyed by the hour, so values of the same hour add up in one row. */
	public static long toStorageTime(long timeMillis) {
		return truncateToHour(timeMillis);
	}

	/** The current local day, from its midnight up to the next one. */
	public static long getIntervalStart(long timeMillis) {
		return startOfDay(timeMillis);
	}

	public static long getIntervalEnd(long timeMillis) {
		return getOffset(timeMillis);
	}

	/**
	 * Hour bucket in local time: the number of whole local hours since the epoch. Two times share a
	 * bucket only when they lie in the same hour of the same day.
	 */
	public static int bucketOf(long timeMillis) {
		long local = timeMillis + TimeZone.getDefault().getOffset(timeMillis);
		return (int) Math.floorDiv(local, HOUR_MS);
	}

	/** Minutes since the epoch, rounded down to the start of the hour: one slot per hour. */
	public static long toTimeSlot(long timeMillis) {
		return Math.floorDiv(timeMillis, HOUR_MS) * 60L;
	}

	public static long minutesToMillis(long minutes) {
		return minutes * MINUTE_MS;
	}

	public static long toMillis(long minutes) {
		return minutesToMillis(minutes);
	}

	/** The time the given number of days before now. */
	public static long daysAgoMillis(int days) {
		return System.currentTimeMillis() - days * DAY_MS;
	}

	/** Day fields of a time. */
	public static final class DateFields {

		private DateFields() {
		}

		public static long truncateToDay(long timeMillis) {
			return startOfDay(timeMillis);
		}
	}
}
