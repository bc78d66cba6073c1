/*
 * Builds per-day byte counts by network type for the last `days` days. It first makes an empty
 * bucket for each local day, keyed by start-of-day milliseconds. It then loads that many days of
 * usage history and adds each record to the bucket for its day. The technology setting decides
 * which records count.
 */
package app.stats2;

import app.monitor.DataUsageHistory;
import app.monitor.UsageRecord;
import app.usage2.IxneBexRequests;

import com.tm.monitoring.NetworkTypeTimeStats;

import java.util.List;
import java.util.TreeMap;

import netinfo.StorageInfo;

import network.NetworkTypes;

import app.time.TimeFormatter;

public final class DailyTechnologyUsage {

    private final int days;

    private final IxneBexRequests.Technology technology;

    public DailyTechnologyUsage(int days, IxneBexRequests.Technology technology) {
        this.days = days;
        this.technology = technology;
    }

    // One empty bucket per day, going back from today.
    private final TreeMap createEmptyBuckets() {
        long todayEpoch = TimeFormatter.startOfDay(StorageInfo.getCurrentTimeMillis());
        TreeMap buckets = new TreeMap();
        // With days = 3, the keys are today's start, then that minus 86400000, then minus
        // 172800000. With days 0 or less, the map is empty.
        for (int dayIndex = 0; dayIndex < this.days; dayIndex++) {
            long dayEpochMs = todayEpoch;
            buckets.put(Long.valueOf(dayEpochMs), new NetworkTypeTimeStats());
            todayEpoch = dayEpochMs - 86400000;
        }
        return buckets;
    }

    private final void addEntryToBucket(NetworkTypeTimeStats bucket, UsageRecord entry) {
        // For any technology other than these two, nothing is added and every bucket stays empty.
        switch (this.technology) {
            case MOBILE_ONLY:
                // Drops only records classed as Wi-Fi; every other network type counts as mobile.
                if (entry.getNetworkType() != NetworkTypes.NetworkType.CLASS_WIFI) {
                    bucket.addBytes(entry.getNetworkType(), entry.bytes);
                }
                break;
            case MOBILE_AND_WIFI:
                bucket.addBytes(entry.getNetworkType(), entry.bytes);
                break;
            default:
                break;
        }
    }

    public final TreeMap build() {
        TreeMap map = createEmptyBuckets();
        List entries = DataUsageHistory.loadHistory(this.days);
        for (UsageRecord entry : (List<UsageRecord>) entries) {
            // The key comes from truncateToDay. A record counts only if that key equals a bucket
            // key built with startOfDay, so days outside the range are dropped.
            NetworkTypeTimeStats netStats = (NetworkTypeTimeStats) map.get(Long.valueOf(TimeFormatter.DateFields.truncateToDay(entry.timestamp)));
            if (netStats != null) {
                addEntryToBucket(netStats, entry);
            }
        }
        return map;
    }
}
