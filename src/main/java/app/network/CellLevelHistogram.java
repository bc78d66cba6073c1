/*
 * Accumulates, per signal level, the seconds spent at that level, for one time bucket fixed when
 * the histogram is built. Elements arrive through record, which drops any whose end time maps to
 * another bucket and files unknown levels under -1. They can also arrive through addSamples, which
 * takes a level and duration directly with no bucket check. classify reduces the counts to a small
 * code and appendTo writes them as text; both read the same map, and lastUpdate holds whatever
 * timestamp the last add supplied.
 */
package app.network;

import netinfo.StorageInfo;
import app.time.TimeFormatter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CellLevelHistogram {
    /**
     * Maps Integer level to Integer total seconds; it is package-visible because
     * SignalStrengthTrace reads it directly.
     */
    HashMap countsByLevel;
    private int timeBucket;

    private long lastUpdate;

    public CellLevelHistogram() {
        countsByLevel = new HashMap(32);
        timeBucket = TimeFormatter.bucketOf(StorageInfo.getCurrentTimeMillis());
    }

    public void addSamples(int level, int durationSeconds, long timestamp) {
        Integer key = Integer.valueOf(level);
        Integer count = (Integer) countsByLevel.get(key);
        lastUpdate = timestamp;
        if (count != null) {
            Integer updated = Integer.valueOf(count.intValue() + durationSeconds);
            countsByLevel.put(key, updated);
        } else {
            Integer updated = Integer.valueOf(durationSeconds);
            countsByLevel.put(Integer.valueOf(level), updated);
        }
    }

    public void record(HistogramElement e) {
        if (e == null || e.getSignal() == null) return;
        // Elements ending in a bucket other than the one captured at construction are not counted
        // at all.
        if (isOtherBucket(e.getEndTime())) return;
        Integer key = e.getSignal().getSignalLevel();
        key = e.getSignal().isLevelUnknown() ? Integer.valueOf(-1) : key;
        Integer count = (Integer) countsByLevel.get(key);
        lastUpdate = e.getEndTime();

        int duration = e.getDurationSeconds();
        if (count != null) {
            count = Integer.valueOf(count.intValue() + duration);
            countsByLevel.put(key, count);
        } else {
            count = Integer.valueOf(duration);
            countsByLevel.put(key, count);
        }
    }

    boolean isOtherBucket(long timeInMillis) {
        int localTimeBasedBucket = TimeFormatter.bucketOf(timeInMillis);
        return timeBucket != localTimeBasedBucket;
    }

    /**
     * Returns 2 when there is no map and 3 when the total is under 300 s; otherwise it checks each
     * level's share. For {-90: 600, -100: 20} the total is 620 and -90 holds 96.8%, above 95;
     * since 620 is not above 1800 the result is 0. With 2000 s at -90 it would be 5, and with no
     * level above 95% it is 1.
     */
    int classify() {
        if (countsByLevel == null) return 2;
        double totalSeconds = 0.0d;
        Collection values = countsByLevel.values();
        for (Integer value : (Collection<Integer>) values) {
            totalSeconds += value.doubleValue();
        }

        if (totalSeconds < 300.0d) return 3;

        for (Integer value : (Collection<Integer>) values) {
            double probability = totalSeconds > 0.0d ? (value.doubleValue() * 100.0d) / totalSeconds : 0.0d;
            if (probability > 95.0d) {
                if (totalSeconds > 1800.0d) return 5;
                return 0;
            }
        }
        return 1;
    }

    /**
     * Writes dt{formatted lastUpdate} followed by one e{level|seconds} per entry, in HashMap
     * iteration order, so the entry order is not stable.
     */
    void appendTo(StringBuilder sb) {
        sb.append("dt{");
        sb.append(TimeFormatter.format(lastUpdate));
        sb.append("}");
        Set entrySet = countsByLevel.entrySet();
        Iterator iter = entrySet.iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            sb.append("e{");
            sb.append(((Integer) entry.getKey()).intValue());
            sb.append("|");
            sb.append(((Integer) entry.getValue()).intValue());
            sb.append("}");
        }
    }
}
