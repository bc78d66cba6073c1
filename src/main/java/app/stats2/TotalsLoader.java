/*
 * Gets per-uid usage history for a clamped range and appends one summary entry. That entry holds
 * the sum of all the other entries.
 */
package app.stats2;

import java.util.List;

import traffic.TrafficHistoryManager;
import traffic.UsageCollector;
import traffic.UsageTotals;

public class TotalsLoader {

    private final UsageCollector collector;

    private final long startTime;

    private final long endTime;

    public TotalsLoader(UsageCollector source, long start, long end) {
        collector = source;
        startTime = TrafficHistoryManager.clampToEarliest(start);
        endTime = end;
    }

    private void appendTotal(List list) {
        // The summary has uid 1, the uid that EntryCollector.computeOther treats as the overall
        // entry.
        UsageTotals totals = new UsageTotals(1, false, false);
        for (UsageTotals entry : (List<UsageTotals>) list) {
            totals.addMobileRx(entry.getMobileRx());
            totals.addMobileTx(entry.getMobileTx());
            totals.addWifiRx(entry.getWifiRx());
            totals.addWifiTx(entry.getWifiTx());
        }
        // Added after the loop, so the summary does not count itself. The collector's own list is
        // changed and returned.
        list.add(totals);
    }

    public List load() {
        List history = collector.getHistory(startTime, endTime);
        appendTotal(history);
        return history;
    }
}
