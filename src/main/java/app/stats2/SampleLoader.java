/*
 * Turns the monitor's daily traffic map for a clamped range into TrafficRecord2 entries. Each
 * record counts all traffic as non-roaming.
 */
package app.stats2;

import com.tm.monitoring.RoMonitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.monitor.TrafficCounters;

import traffic.TotalTraffic;
import traffic.TrafficHistoryManager;
import traffic.TrafficRecord2;

public class SampleLoader {

    private long startTime;

    private long endTime;

    public SampleLoader(long start, long end) {
        startTime = TrafficHistoryManager.clampToEarliest(start);
        endTime = end;
    }

    public List load() {
        List result = new ArrayList();
        // Without a current monitor instance, or without a data sender, the result is empty.
        if (RoMonitor.peekInstance() != null) {
            // Flushes first, so the latest counted traffic is included in the map read below.
            RoMonitor.getInstance().flushData();
            TotalTraffic totalTraffic = RoMonitor.getInstance().getDataSender();
            if (totalTraffic != null) {
                totalTraffic.updateRecentDays();
                Iterator it = totalTraffic.getTrafficMapBetween(startTime, endTime).entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    // These records get offset 0, not the TimeFormatter offset that HistoryLoader
                    // uses.
                    TrafficRecord2 record = new TrafficRecord2(((Long) entry.getKey()).longValue(), 0);
                    record.getTotal().copyFrom((TrafficCounters) entry.getValue());
                    // All traffic is treated as non-roaming: the non-roaming part copies the
                    // total.
                    record.getNonRoaming().copyFrom(record.getTotal());
                    record.getRoaming().subtract(record.getRoaming());
                    result.add(record);
                }
            }
        }
        return result;
    }
}
