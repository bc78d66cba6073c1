package platform.api;

import java.util.List;

/**
 * Usage lists for a window given by two longs, overall or by an int.
 */
public interface TrafficStatsAccess {
    List queryAppUsage(long j, long j2);

    List queryNetworkStats(int i, long j, long j2);
}
