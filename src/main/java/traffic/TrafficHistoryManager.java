/*
 * A lazily created single instance that picks a loader for traffic history. getRecords chooses the
 * loader by the type of the monitor's trace store, and queryTraffic chooses by SDK version and
 * permission state. Two static helpers clamp a time to the earliest stored data and merge the
 * records whose start lies in a window.
 */
package traffic;

import app.compat.ServiceRegistry;
import app.stats2.HistoryLoader;
import app.stats2.RangeLoader;
import app.stats2.SampleLoader;
import app.stats2.TotalsLoader;
import com.tm.monitoring.MonitorManager;
import com.tm.monitoring.RoMonitor;
import time.TimeRange;
import netinfo.StorageInfo;
import ixnebex.IxneBexContext;

import java.util.List;

public final class TrafficHistoryManager
{
	private static TrafficHistoryManager instance;

	/**
	 * With no data sender the floor is the current time, so any past time moves up to now. For
	 * example, an earliest of 1000 and a time of 500 gives 1000.
	 */
	public static long clampToEarliest(long time)
	{
        long earliest;
        if (RoMonitor.getInstance().getDataSender() != null)
        {
            earliest = RoMonitor.getInstance().getDataSender().getEarliestTimestamp();
        }
        else
        {
            earliest = StorageInfo.getCurrentTimeMillis();
        }

		return (time < earliest) ? earliest : time;
	}

	/**
	 * Both bounds are inclusive. With no match, the result is a fresh record with zero counters.
	 */
	public static TrafficRecord2 filterRecords(List<TrafficRecord2> trafficRecords, long startTime, long endTime)
	{
		TrafficRecord2 result = new TrafficRecord2();
		for (TrafficRecord2 trafficRecord : trafficRecords)
		{
			if (trafficRecord.startTime >= startTime && trafficRecord.startTime <= endTime)
			{
				result.merge(trafficRecord);
			}
		}
		return result;
	}

	public static synchronized TrafficHistoryManager getInstance()
	{
		if (instance == null)
		{
			instance = new TrafficHistoryManager();
		}
		return instance;
	}

	private TrafficHistoryManager()
	{
	}

    @SuppressWarnings("unchecked")
	public List<TrafficRecord2> getRecords(long from, long to)
	{
        // Returns null when there is no monitor manager. Any store that is not a TrafficTracker is
        // cast to UsageCollector.
        MonitorManager monitor = RoMonitor.getMonitorManager();
        if (monitor == null)
            return null;

        TrafficSource trafficSource = monitor.getTraceStore();

        if (trafficSource instanceof TrafficTracker)
            return (new RangeLoader((TrafficTracker) trafficSource, from, to)).load();

        return (new TotalsLoader((UsageCollector) trafficSource, from, to)).load();
	}

    /**
     * HistoryLoader is used only when the SDK version is at least 23 and the permission state is
     * GRANTED; otherwise SampleLoader is used.
     */
    public List<TrafficRecord2> queryTraffic(long from, long to, int opKey)
    {
        if (ServiceRegistry.getSdkVersion() >= 23
                && IxneBexContext.Permissions.getPermissionState() == IxneBexContext.Permissions.PermissionState.GRANTED)
            return (new HistoryLoader(from, to, opKey)).load();

        return (new SampleLoader(from, to)).load();
    }

	public List<TrafficRecord2> queryTrafficFor(TimeRange timeRange)
	{
        return this.queryTraffic(timeRange.getStartTime(), timeRange.getEndTime(), -1);
	}
}
