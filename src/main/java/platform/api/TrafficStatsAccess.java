package platform.api;

import java.util.List;

/**
 * Usage statistics (UsageStatsManager) for a time window: the usage events, or the usage stats
 * per package for an interval type.
 */
public interface TrafficStatsAccess {
    /**
     * Usage events between the two times, as UsageEventRecord.
     */
    List readEvents(long beginTime, long endTime);

    /**
     * UsageStats per package for the interval type (UsageStatsManager.INTERVAL_*).
     */
    List queryUsageStats(int intervalType, long beginTime, long endTime);
}
