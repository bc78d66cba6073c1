/*
 * Turns screen events recorded since the last run into hourly usage aggregates and appends them as
 * JSON. appendNorbeRix reads events from lastAggregationTime to now and keeps only
 * SCREEN_INTERACTIVE and SCREEN_NON_INTERACTIVE records. It sorts them by timestamp and pairs each
 * interactive event with the next non-interactive one into a TimeInterval. It then buckets those
 * intervals by the day and hour of their start and writes a count and summed duration per bucket.
 * Finally setLastTime stores the window end, so the next call starts where this one ended.
 */
package app.norberix;

import app.compat.ServiceRegistry;
import app.store.AppPrefs;
import app.time.TimeFormatter;
import com.tm.util.UsageFilter;
import json.JsonBuilder;
import netinfo.StorageInfo;
import telemetry.keys.Key2;
import telemetry.keys.UnknownDayHourKey;
import telemetry.keys.Granularity;
import telemetry.keys.RecordStore;
import usage.tracking.UsageEventRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class NorbeRixCollector {
    /**
     * Start of the next read window in wall-clock milliseconds; setLastTime mirrors it to AppPrefs
     * so it survives restarts.
     */
    long lastAggregationTime;

    public NorbeRixCollector() {
        this.lastAggregationTime = AppPrefs.getScreenLastTrigger(StorageInfo.getCurrentTimeMillis());
    }

    /**
     * Sums the durations of a list that must hold TimeInterval objects; null yields 0.
     */
    static long totalDuration(List intervals) {
        if (intervals == null) {
            return 0L;
        }
        long total = 0L;
        for (TimeInterval interval : (List<TimeInterval>) intervals) {
            total += interval.duration();
        }
        return total;
    }

    /**
     * Pairs the latest SCREEN_INTERACTIVE timestamp with the next SCREEN_NON_INTERACTIVE one. For
     * example, interactive at 100 and 130 followed by non-interactive at 160 gives one interval
     * (130, 160). The list passed in is sorted in place.
     */
    static List screenOffIntervals(List events) {
        ArrayList intervals = new ArrayList();
        if (events == null) {
            return intervals;
        }
        List sortedEvents = NorbeRixCollector.sortByTime(events);
        long lastInteractiveTime = 0L;
        for (Object event : sortedEvents) {
            UsageEventRecord usageEvent = (UsageEventRecord) event;
            if (usageEvent.getType() == UsageEventRecord.EventType.SCREEN_INTERACTIVE) {
                lastInteractiveTime = usageEvent.getTimestamp();
                continue;
            }
            if (usageEvent.getType() != UsageEventRecord.EventType.SCREEN_NON_INTERACTIVE
                    || usageEvent.getTimestamp() <= lastInteractiveTime
                    || lastInteractiveTime <= 0L) continue;
            intervals.add(new TimeInterval(lastInteractiveTime, usageEvent.getTimestamp()));
            // Closing the start means a second non-interactive event without a new interactive one
            // adds nothing.
            lastInteractiveTime = 0L;
        }
        return intervals;
    }

    static List filterScreenEvents(List records) {
        if (records == null) {
            return new ArrayList();
        }
        ArrayList<UsageEventRecord.EventType> allowed = new ArrayList<UsageEventRecord.EventType>();
        allowed.add(UsageEventRecord.EventType.SCREEN_INTERACTIVE);
        allowed.add(UsageEventRecord.EventType.SCREEN_NON_INTERACTIVE);
        return UsageFilter.filterByType(records, allowed);
    }

    private static int compareByTime(UsageEventRecord a, UsageEventRecord b) {
        return Long.compare(a.getTimestamp(), b.getTimestamp());
    }

    static List sortByTime(List records) {
        if (records == null) {
            return new ArrayList();
        }
        Collections.sort(records, (a, b) -> NorbeRixCollector.compareByTime((UsageEventRecord) a, (UsageEventRecord) b));
        return records;
    }

    /**
     * Keeps the field and the stored preference in step; it is called only after a report has been
     * appended.
     */
    private void setLastTime(long time) {
        this.lastAggregationTime = time;
        AppPrefs.setScreenLastTrigger(time);
    }

    /**
     * Writes one entry per bucket key, with cnt as the number of intervals and dur as their summed
     * milliseconds; each bucket value must be a list of intervals.
     */
    private JsonBuilder buildAggregates(Granularity granularity, HashMap buckets) {
        JsonBuilder json = new JsonBuilder().addInt("type", granularity.getCode());
        for (Key2 key : (Set<Key2>) buckets.keySet()) {
            List intervals = (List) buckets.get(key);
            JsonBuilder entry = new JsonBuilder()
                    .addKey("key", key)
                    .addInt("cnt", intervals.size())
                    .addLong("dur", NorbeRixCollector.totalDuration(intervals));
            json.addChild("entry", entry);
        }
        return json;
    }

    public boolean appendNorbeRix(StringBuilder out) {
        // Below API level 28, nothing is appended and the window start stays unchanged.
        if (ServiceRegistry.getSdkVersion() < 28) {
            return false;
        }
        long start = this.lastAggregationTime;
        long end = StorageInfo.getCurrentTimeMillis();
        List records = ServiceRegistry.getStorageProvider()
                .readEvents(start, end);
        List allRecords = NorbeRixCollector.filterScreenEvents(records);
        List intervals = NorbeRixCollector.screenOffIntervals(allRecords);
        RecordStore store = new RecordStore(
                new RecordStore.KeyProvider() {

                    public Key2 toKey(TimeInterval interval) {
                        // Intervals are keyed by their start only, so one that crosses an hour
                        // boundary counts wholly in its starting hour.
                        return new UnknownDayHourKey(interval.start);
                    }

                    @Override
                    public Granularity getGranularity() {
                        return Granularity.DAY_HOUR;
                    }

                    @Override
                    public Key2 keyOf(Object obj) {
                        return this.toKey((TimeInterval) obj);
                    }
                    });
        store.addAll(intervals);
        JsonBuilder json = new JsonBuilder()
                .addChild("norberix",
                    new JsonBuilder()
                    .addInt("version", 1)
                    .addString("startTs", TimeFormatter.formatTimestamp(start))
                    .addString("endTs", TimeFormatter.formatTimestamp(end))
                    .addChild("aggregates",
                            this.buildAggregates(store.getKeyProvider().getGranularity(), store.getBuckets())));
        out.append(json.toString());
        // The window advances only after the append, so the next window begins at this run's end
        // and no events are read twice.
        this.setLastTime(end);
        return true;
    }
}
