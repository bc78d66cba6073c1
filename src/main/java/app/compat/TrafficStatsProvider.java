package app.compat;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

import com.tm.monitoring.RoMonitor;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import platform.api.TrafficStatsAccess;
import usage.tracking.UsageEventRecord;

/**
 * UsageStatsManager wrapper. The manager exists from API 22 on and is looked up on first use;
 * without it, or without usage access, every query gives an empty list.
 */
public final class TrafficStatsProvider implements TrafficStatsAccess {
    private final Context context;
    private UsageStatsManager usageStatsManager;

    public TrafficStatsProvider(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    private UsageStatsManager getUsageStatsManager() {
        if (usageStatsManager == null && Build.VERSION.SDK_INT >= 22) {
            usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        }
        return usageStatsManager;
    }

    /**
     * The usage events of the window, in the order the platform gives them.
     */
    @Override
    public List readEvents(long beginTime, long endTime) {
        List<UsageEventRecord> records = new ArrayList<>();
        UsageStatsManager manager = getUsageStatsManager();
        if (manager == null) {
            return records;
        }
        try {
            UsageEvents events = manager.queryEvents(beginTime, endTime);
            if (events != null) {
                while (events.hasNextEvent()) {
                    UsageEvents.Event event = new UsageEvents.Event();
                    events.getNextEvent(event);
                    records.add(new UsageEventRecord(event));
                }
            }
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
        return records;
    }

    @Override
    public List queryUsageStats(int intervalType, long beginTime, long endTime) {
        UsageStatsManager manager = getUsageStatsManager();
        if (manager == null) {
            return new ArrayList();
        }
        try {
            List result = manager.queryUsageStats(intervalType, beginTime, endTime);
            return result != null ? result : new ArrayList();
        } catch (Exception e) {
            RoMonitor.logException(e);
            return new ArrayList();
        }
    }
}
