/*
 * Turns a sparse map of timestamps to values into a continuous daily series. Keys are trimmed to
 * the start of their day, then every missing day between the first timestamp's day start and the
 * end bound gets a value from the supplier. The results are TreeMaps, so keys come out in
 * ascending order.
 */
package com.tm.util;

import app.time.TimeFormatter;
import time.TimeRange;

import java.util.Calendar;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class TimeSeriesFiller {

    public interface ValueSupplier {
        /**
         * Called once per missing slot.
         */
        Object get();
    }

    private enum Granularity {
        DAY (Calendar.DAY_OF_YEAR, 24L * 60L * 60L * 1000L),
        HOURS (Calendar.HOUR_OF_DAY, 60L * 60L * 1000L);

        private final int field;
        private final long durationMs;

        Granularity(int field, long durationMs) {
            this.field = field;
            this.durationMs = durationMs;
        }
    }

    private final ValueSupplier valueSupplier;

    public TimeSeriesFiller(ValueSupplier valueSupplier) {
        this.valueSupplier = valueSupplier;
    }

    private Map normalizeKeys(Map source) {
        Map normalized = new TreeMap();
        for (Map.Entry e : (Set<Map.Entry>)source.entrySet()) {
            long trimmedKey = TimeFormatter.toDayStart((Long)e.getKey());
            // Two source keys on the same day collapse into one; the value put last, in the
            // source's iteration order, wins.
            normalized.put(trimmedKey, e.getValue());
        }
        return normalized;
    }

    private TreeMap fillGaps(Map sparseStamps, long firstTimestamp, long predefindedLastTimestamp, Granularity granularity, int stride) {

        // Starts as a copy, so entries outside the range are kept unchanged.
        TreeMap filled = new TreeMap(sparseStamps);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(firstTimestamp);
        long currentTimestamp = calendar.getTimeInMillis();

        // The end bound is inclusive and not trimmed. For example, with a start at day D, an end
        // at D+2 noon and only D+1 present, D and D+2 get supplier values and D+1 keeps its own.
        while (currentTimestamp <= predefindedLastTimestamp) {

            if (!sparseStamps.containsKey(currentTimestamp)) {
                filled.put(currentTimestamp, valueSupplier.get());
            }

            // Calendar.add moves by calendar units rather than a fixed millisecond count, so steps
            // keep the same time of day across daylight-saving changes.
            calendar.add(granularity.field, stride);

            currentTimestamp = calendar.getTimeInMillis();
        }

        return filled;
    }

    public TreeMap fillRange(Map sparseStamps, long firstTimestamp, long predefinedLastTimestamp) {
        Map normalized = normalizeKeys(sparseStamps);
        TreeMap result = fillGaps(
                normalized,
                TimeFormatter.toDayStart(firstTimestamp),
                predefinedLastTimestamp,
                Granularity.DAY,
                1
        );
        return result;
    }

    public TreeMap fillRangeFor(Map sparseStamps, TimeRange range) {
        // The range's start and end become the first and last timestamps.
        return fillRange(sparseStamps, range.getStart(), range.getEnd());
    }

}
