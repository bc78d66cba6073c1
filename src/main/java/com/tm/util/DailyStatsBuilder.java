package com.tm.util;

import app.monitor.TrafficCounters;
import app.time.TimeFormatter;

import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

public abstract class DailyStatsBuilder {
	/**
	 * Builds a map with one entry per day from the start of the day of beginTime up to endTime.
	 *
	 * @param rawStats  Counters keyed by day of year.
	 * @return     Keys are timestamps for the beginning of each day, values are the counters of that day,
	 * or empty counters if rawStats has none for it.
	 */
	public static TreeMap buildDailyMap(Map rawStats, long beginTime, long endTime) {
		TreeMap dailyMap = new TreeMap(); // needs to be in chronological order
		// The map is empty when this start of day is not before endTime.
		long startTime = TimeFormatter.startOfDay(beginTime);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(startTime);

		while (startTime < endTime) {
			// Counters are looked up by day of year alone, so days exactly a year apart map to the
			// same entry.
			int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
			TrafficCounters stats = (TrafficCounters) rawStats.get(dayOfYear);
			if (stats == null) {
				stats = new TrafficCounters();
			}
			dailyMap.put(calendar.getTimeInMillis(), stats);

			// Calendar.add advances one calendar day, keeping the time of day across daylight
			// saving shifts.
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			startTime = calendar.getTimeInMillis();
		}

		return dailyMap;
	}

}
