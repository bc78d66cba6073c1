/*
 * Reads a SIM's mobile usage and all Wi-Fi usage for a range from DataUsageReader and aggregates
 * each set by day. It merges them into one record per day and adds empty records for missing days.
 * It returns the records in day order. The start is clamped by TrafficHistoryManager before any
 * query.
 */
package app.stats2;

import app.compat.ServiceRegistry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.time.TimeFormatter;

import traffic.DataUsageReader;
import traffic.TrafficHistoryManager;
import traffic.TrafficRecord2;
import traffic.UsageAggregator;

public class HistoryLoader {

    private long startTime;

    private long endTime;

    private final int simCardId;

    public HistoryLoader(long start, long end, int simCardId) {
        startTime = TrafficHistoryManager.clampToEarliest(start);
        endTime = end;
        this.simCardId = simCardId;
    }

    // Adds an empty record for every day in the range that has none yet.
    static TreeMap fillMissingDays(TreeMap map, long startTime, long endTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startTime);
        // Calendar fields HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND: the walk starts at local
        // midnight of the start day.
        cal.set(11, 0);
        cal.set(12, 0);
        cal.set(13, 0);
        cal.set(14, 0);
        // The end is exclusive. Example: a start of 10:30 on day D and an end of midnight D+2
        // visit keys D and D+1.
        while (cal.getTimeInMillis() < endTime) {
            if (!map.containsKey(Long.valueOf(cal.getTimeInMillis()))) {
                map.put(Long.valueOf(cal.getTimeInMillis()), new TrafficRecord2(cal.getTimeInMillis(), TimeFormatter.getOffset(cal.getTimeInMillis())));
            }
            // Moving by calendar day, not by fixed milliseconds, keeps each key at local midnight
            // even across DST changes.
            cal.add(6, 1);
        }
        return map;
    }

    static TreeMap mergeDailyMaps(Map mobileMap, Map wifiMap) {
        TreeMap result = new TreeMap();
        // The union of both key sets, so a day with only mobile or only Wi-Fi data still gets a
        // record.
        HashSet allDays = new HashSet();
        allDays.addAll(mobileMap.keySet());
        allDays.addAll(wifiMap.keySet());
        Iterator it = allDays.iterator();
        while (it.hasNext()) {
            Long day = (Long) it.next();
            TrafficRecord2 record = new TrafficRecord2(day.longValue(), TimeFormatter.getOffset(day.longValue()));
            if (mobileMap.containsKey(day)) {
                UsageAggregator.UsageAggregate usage = (UsageAggregator.UsageAggregate) mobileMap.get(day);
                // The mobile total includes both roaming and non-roaming bytes, while each split
                // gets its own part.
                record.getTotal().mobileRx += usage.nonRoamingRx;
                record.getTotal().mobileTx += usage.nonRoamingTx;
                record.getTotal().mobileRx += usage.roamingRx;
                record.getTotal().mobileTx += usage.roamingTx;
                record.getNonRoaming().mobileRx += usage.nonRoamingRx;
                record.getNonRoaming().mobileTx += usage.nonRoamingTx;
                record.getRoaming().mobileRx += usage.roamingRx;
                record.getRoaming().mobileTx += usage.roamingTx;
            }
            if (wifiMap.containsKey(day)) {
                UsageAggregator.UsageAggregate usage2 = (UsageAggregator.UsageAggregate) wifiMap.get(day);
                // Only the non-roaming fields of the Wi-Fi aggregate are used, and the record's
                // roaming Wi-Fi stays unset.
                record.getTotal().wifiRx += usage2.nonRoamingRx;
                record.getTotal().wifiTx += usage2.nonRoamingTx;
                record.getNonRoaming().wifiRx += usage2.nonRoamingRx;
                record.getNonRoaming().wifiTx += usage2.nonRoamingTx;
            }
            result.put(day, record);
        }
        return result;
    }

    public List load() {
        // The subscriber id of the chosen SIM limits the mobile query to that subscription; the
        // Wi-Fi query has no such filter.
        String subscriberId = ServiceRegistry.getSignalProvider().forSubscription(simCardId).getSubscriberId();
        DataUsageReader reader = new DataUsageReader();
        List mobileLines = reader.queryMobileUsageFor(startTime, endTime, subscriberId);
        Map mobileUsage = UsageAggregator.aggregateBuckets(mobileLines);
        List wifiLines = reader.queryWifiUsageRaw(startTime, endTime);
        Map wifiUsage = UsageAggregator.aggregateBuckets(wifiLines);
        TreeMap t = mergeDailyMaps(mobileUsage, wifiUsage);
        // Changes t in place; the return value is not needed.
        fillMissingDays(t, startTime, endTime);
        // In ascending day order, because t is a TreeMap keyed by day.
        return new ArrayList(t.values());
    }
}
