/*
 * Builds per-uid usage totals for a time range from a TrafficTracker. Entries of type 1 may be
 * replaced by the device-wide traffic counters, and entries of type 2 are skipped. An entry with
 * uid 6 holds the gap between the uid 1 entry and all other entries. The tracker is stopped when
 * the collector is created, so each RangeLoader.load stops it again.
 */
package app.stats2;

import com.tm.monitoring.RoMonitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.monitor.TrafficCounters;

import traffic.TotalTraffic;
import traffic.TrafficTracker;
import traffic.UidTraffic;
import traffic.UsageTotals;

class EntryCollector {

    private final TrafficTracker tracker;

    EntryCollector(TrafficTracker tracker) {
        this.tracker = tracker;
        tracker.stop();
    }

    // Uses the overall counters instead of the per-uid totals when they report more traffic.
    private static void addEntry(List list, TrafficCounters counters, UsageTotals totals) {
        // Example: the per-uid totals show 300 bytes and the counters sum to 500, so a new entry
        // keeps the uid and mobile flag but takes all four counter values; at 300 or more, the
        // original totals are kept.
        long uidTotal = totals.getMobileTotal() + totals.getWifiTotal();
        long summaryTotal = counters.mobileRx + counters.mobileTx + counters.wifiRx + counters.wifiTx;
        if (summaryTotal > uidTotal) {
            UsageTotals adjusted = new UsageTotals(totals.getUid(), totals.isMobile(), false);
            adjusted.addMobileRx(counters.mobileRx);
            adjusted.addMobileTx(counters.mobileTx);
            adjusted.addWifiRx(counters.wifiRx);
            adjusted.addWifiTx(counters.wifiTx);
            list.add(adjusted);
        } else {
            list.add(totals);
        }
    }

    // Difference between the uid 1 entry and the sum of all other entries.
    private static UsageTotals computeOther(List list) {
        UsageTotals unknownUid = null;
        long totalMobileRx = 0L;
        long totalMobileTx = 0L;
        long totalWifiRx = 0L;
        long totalWifiTx = 0L;
        if (!list.isEmpty()) {
            UsageTotals totals = null;
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                UsageTotals uidTotal = (UsageTotals) iterator.next();
                // If several entries have uid 1, the last one wins. Each of them is also left out
                // of the sums.
                if (uidTotal.getUid() == 1) {
                    totals = uidTotal;
                } else {
                    totalMobileRx += uidTotal.getMobileRx();
                    totalMobileTx += uidTotal.getMobileTx();
                    totalWifiRx += uidTotal.getWifiRx();
                    totalWifiTx += uidTotal.getWifiTx();
                }
            }
            unknownUid = totals;
        }
        // With an empty list, or no uid 1 entry, no gap entry is made.
        if (unknownUid == null) {
            return null;
        }
        UsageTotals other = new UsageTotals(6, false, false);
        // Each field takes the absolute difference: uid 1 mobileRx 1000 against 700 from the rest
        // gives 300. Against 1200, it gives 200.
        other.addMobileRx(Math.abs(unknownUid.getMobileRx() - totalMobileRx));
        other.addMobileTx(Math.abs(unknownUid.getMobileTx() - totalMobileTx));
        other.addWifiRx(Math.abs(unknownUid.getWifiRx() - totalWifiRx));
        other.addWifiTx(Math.abs(unknownUid.getWifiTx() - totalWifiTx));
        return other;
    }

    private static TrafficCounters loadSummary(long startTime, long endTime) {
        TrafficCounters summary = new TrafficCounters();
        TotalTraffic totalTraffic = RoMonitor.getInstance().getDataSender();
        // Without a data sender, the summary is a fresh TrafficCounters, so addEntry compares
        // against its default values.
        if (totalTraffic != null) {
            totalTraffic.updateRecentDays();
            summary = totalTraffic.getTrafficBetween(startTime, endTime);
        }
        return summary;
    }

    List collectEntries(long startTime, long endTime) {
        List entries = new ArrayList();
        TrafficCounters summary = loadSummary(startTime, endTime);
        List uidList = new ArrayList(tracker.getRecords().values());
        // With no tracked uids, the result is empty and no gap entry is added.
        if (!uidList.isEmpty()) {
            Iterator iterator = uidList.iterator();
            while (iterator.hasNext()) {
                UidTraffic uidTraffic = (UidTraffic) iterator.next();
                if (uidTraffic.getType() != 2) {
                    UsageTotals totals = uidTraffic.getUsageBetween(startTime, endTime);
                    if (uidTraffic.getType() == 1) {
                        addEntry(entries, summary, totals);
                    } else if (totals.getMobileTotal() + totals.getWifiTotal() > 0) {
                        entries.add(totals);
                    }
                }
            }
            // Run after every uid is added, so the gap covers the final list, including any
            // counter-based replacement.
            UsageTotals other = computeOther(entries);
            if (other != null) {
                entries.add(other);
            }
        }
        return entries;
    }
}
