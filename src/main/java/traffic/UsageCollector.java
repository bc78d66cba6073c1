/*
 * Produces the per-app usage report and passes the remaining TrafficSource calls to a wrapped
 * TrafficTracker. appendStatus drives the report. It takes the current time, reads the persisted
 * mobile and Wi-Fi start marks, clamps each to at most a week back, and gathers buckets from
 * DataUsageReader and the monitoring database. If total tracking is on, it also adds hourly totals
 * from the tracker, then serialises everything through AppUsageWriter. The constructor loads the
 * remote settings first, because the tracker's total flags copy them.
 */
package traffic;

import app.compat.ServiceRegistry;
import app.monitor.TrafficCounters;
import app.store.AppPrefs;
import com.tm.monitoring.RoMonitor;
import com.tm.util.MonitoringDatabase;
import config.RemoteConfig;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import json.JsonBuilder;
import netinfo.StorageInfo;
import traffic.DataUsageReader.DisplayOnBucket;
import traffic.DataUsageReader.TrafficBucket;

public class UsageCollector implements TrafficSource {

    /**
     * Keeps the per-network query start marks and the last report time in memory. Each setter
     * writes to AppPrefs before updating the field.
     */
    static class Checkpoints {


        enum MarkKind {MOBILE, WIFI}

        private long mobileMark;
        private long wifiMark;
        private long lastReport;

        Checkpoints() {
            loadMarks();
        }

        private void loadMarks() {
            // Each stored timestamp is read with the current time passed in as the argument.
            long now = StorageInfo.getCurrentTimeMillis();
            mobileMark = AppPrefs.getAppUsageMobileQueryTs(now);
            wifiMark = AppPrefs.getAppUsageWifiQueryTs(now);
            lastReport = AppPrefs.getAppUsageQueryTs(now);
        }

        long getMobileMark() {
            return mobileMark;
        }

        long getWifiMark() {
            return wifiMark;
        }

        /**
         * Forwards to the matching setter, so the new mark is persisted at once.
         */
        void advance(long timeMs, MarkKind type) {
            switch(type) {
                case MOBILE: setMobileMark(timeMs); break;
                case WIFI: setWifiMark(timeMs); break;
            }
        }

        void setLastReport(long timeMs) {
            AppPrefs.setAppUsageQueryTs(timeMs);
            lastReport = timeMs;
        }

        void setMobileMark(long mark) {
            AppPrefs.setAppUsageMobileQueryTs(mark);
            mobileMark = mark;
        }

        void setWifiMark(long mark) {
            AppPrefs.setAppUsageWifiQueryTs(mark);
            wifiMark = mark;
        }

    }

    private final Checkpoints checkpoints = new Checkpoints();
    private final DataUsageReader store = new DataUsageReader();
    private final MonitoringDatabase stats;
    private TrafficTracker delegate;
    private boolean mobileEnabled = false;
    private boolean wifiEnabled = false;
    private boolean mobileMarking = false;
    private boolean wifiMarking = false;

    public UsageCollector(MonitoringDatabase stats) {
        this(new TrafficTracker(), stats);
    }

    /**
     * Looks up totals by the bucket's getType value. A missing entry is created as non-mobile and
     * non-metered and stored before it is returned.
     */
    private static UsageTotals getOrCreate(HashMap<Integer, UsageTotals> map, TrafficBucket b) {
        UsageTotals totals = map.get(b.getType());
        if (totals == null) {
            totals = new UsageTotals(b.getType(), false, false);
            map.put(totals.getUid(), totals);
        }
        return totals;
    }

    /**
     * Returns the largest bucket end time, or the query start when the list is empty or no end
     * exceeds -1. For example, ends of 100 and 250 give 250, and an empty list gives the query
     * start.
     */
    static long latestTimestamp(List<TrafficBucket> dist, long query) {
        long hi = -1;
        for (TrafficBucket record : dist) {
            if (record.getEndTs() > hi) {
                hi = record.getEndTs();
            }
        }

        return hi != -1 ? hi : query;
    }

    private void loadSettings() {
        // With no remote config, all four flags keep their false defaults.
        RemoteConfig cfg = RoMonitor.getPermissions();
        if (cfg != null) {
            mobileEnabled = cfg.isAppsMobile();
            wifiEnabled = cfg.isAppsWifi();
            mobileMarking = cfg.isTotalMobile();
            wifiMarking = cfg.isTotalWifi();
        }
    }

    /**
     * Sums mobile and Wi-Fi byte counts per uid into one UsageTotals each; the result order
     * follows the HashMap, not the input.
     */
    private static List<UsageTotals> merge(List<TrafficBucket> mobile, List<TrafficBucket> wifi) {
        HashMap<Integer, UsageTotals> map = new HashMap<>();
        for(TrafficBucket record : mobile) {
            UsageTotals totals = getOrCreate(map, record);
            totals.addMobileRx(record.getRxBytes());
            totals.addMobileTx(record.getTxBytes());
            map.put(totals.getUid(), totals);
        }

        for(TrafficBucket record: wifi) {
            UsageTotals totals = getOrCreate(map, record);
            totals.addWifiRx(record.getRxBytes());
            totals.addWifiTx(record.getTxBytes());
        }

        return new ArrayList<>(map.values());
    }

    /**
     * When enabled, the first query covers from to to, and the mark is persisted as the latest
     * bucket end seen. Buckets stored earlier in the database are added next. A second query from
     * that end to to is then added and also saved, so the next report can reuse it. Hourly tracker
     * totals are added only when mobile marking is on.
     */
    private List<TrafficBucket> mobileUsage(long from, long to, String subscriberId) {
        List<TrafficBucket> query;
        if (mobileEnabled) {
            query = store.queryMobileUsageFor(from, to, subscriberId);
            long latest = latestTimestamp(query, from);

            checkpoints.setMobileMark(latest);

            query.addAll(stats.loadAppDataBuckets(MonitoringDatabase.NetworkType.MOBILE));

            List<TrafficBucket> buckets = store.queryMobileUsage(latest, to, subscriberId);
            query.addAll(buckets);
            stats.saveAppDataBuckets(buckets, MonitoringDatabase.NetworkType.MOBILE);
        } else {
            query = new ArrayList<>();
        }

        if (mobileMarking) {
            addHourly(from, to, MonitoringDatabase.NetworkType.MOBILE, query);
        }

        return query;
    }

    /**
     * Same steps as mobileUsage, for Wi-Fi buckets, with no subscriber filter.
     */
    private List<TrafficBucket> wifiUsage(long from, long to) {
        List<TrafficBucket> query;
        if (wifiEnabled) {
            query = store.queryWifiUsageRaw(from, to);
            long latest = latestTimestamp(query, from);

            checkpoints.setWifiMark(latest);

            query.addAll(stats.loadAppDataBuckets(MonitoringDatabase.NetworkType.WIFI));

            List<TrafficBucket> buckets = store.queryWifiUsage(latest, to);
            query.addAll(buckets);
            stats.saveAppDataBuckets(buckets, MonitoringDatabase.NetworkType.WIFI);
        } else {
            query = new ArrayList<>();
        }

        if (wifiMarking) {
            addHourly(from, to, MonitoringDatabase.NetworkType.WIFI, query);
        }

        return query;
    }

    /**
     * Both window bounds are inclusive. Only connected records count, and for the Wi-Fi type any
     * non-mobile record matches.
     */
    private boolean matches(TrafficRecord record, MonitoringDatabase.NetworkType type, long from, long to) {
        return record.timestamp >= from && record.timestamp <= to &&
                record.isConnected() &&
                (type == MonitoringDatabase.NetworkType.MOBILE && record.mobile ||
                        type == MonitoringDatabase.NetworkType.WIFI && !record.mobile);
    }

    private static void clearMinuteFields(Calendar cal) {
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    // Limits the query start to at most one week back; a mark lying in the future is reset to now.
    static long clampStart(long v, long lastReport, Checkpoints checkpoints, Checkpoints.MarkKind type) {
        // 604800000 ms is seven days. A mark ten days old is raised to now minus seven days. A
        // mark one hour ahead of now is above now, so the mark is persisted as now and now is
        // returned.
        long min = Math.max(v, lastReport - 604800000L);
        if (min > lastReport) {
            checkpoints.advance(lastReport, type);
        } else {
            lastReport = min;
        }
        return lastReport;
    }

    @Override
    public TrafficCounters getUsage(Calendar cal) {
        return delegate.getUsage(cal);
    }

    /**
     * Hourly windows run from the hour containing from up to the hour after to. For example, 10:25
     * to 12:40 gives the windows 10–11, 11–12 and 12–13.
     */
    void addHourly(long from, long to, MonitoringDatabase.NetworkType type, List<TrafficBucket> query) {
        // Runs before the records are read so that they reflect the distributed traffic; the copy
        // keeps removals out of the tracker's own list.
        delegate.distributeTraffic();
        List<TrafficRecord> records = new ArrayList<>(((UidTraffic) delegate.getRecords().get(1)).getRecords());

        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(from);
        clearMinuteFields(start);

        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(to);
        end.add(Calendar.HOUR_OF_DAY, 1);
        clearMinuteFields(end);

        while (start.getTimeInMillis() < end.getTimeInMillis()) {

            long s = start.getTimeInMillis();
            long e = s + 3600000L;

            Iterator<TrafficRecord> iter = records.iterator();
            while (iter.hasNext()){
                TrafficRecord record = iter.next();
                if (matches(record, type, s, e)) {
                    query.add(new DisplayOnBucket(1, s, e,
                            record.getRxBytes(), record.getTxBytes(), record.isWifi()));

                    // Removing a matched record stops it from also matching the next window, since
                    // a timestamp exactly on an hour falls inside both inclusive bounds.
                    iter.remove();
                }
            }


            start.add(Calendar.HOUR_OF_DAY, 1);
        }
    }

    @Override
    public void reset() {
        delegate.reset();
    }

    /**
     * Uses the current subscriber id for the mobile side and merges both networks per uid; it does
     * not touch the marks.
     */
    public List<UsageTotals> getHistory(long from, long to) {
        String subscriberId = ServiceRegistry.getDataSignalProvider().getSubscriberId();
        List<TrafficBucket> mobile = store.queryBucketsForSubscriber(from, to, subscriberId);
        List<TrafficBucket> wifi = store.queryWifiBuckets(from, to);

        return merge(mobile, wifi);
    }

    @Override
    public boolean isEnabled() {
        return delegate.isEnabled();
    }

    @Override
    public void setCallback(MonitoringDatabase stats) {
        delegate.setCallback(stats);
    }

    @Override
    public void setEnabled(boolean en) {
        delegate.setEnabled(en);
    }

    @Override
    public void start() {
        delegate.start();
    }

    @Override
    public void stop() {
        delegate.stop();
    }

    @Override
    public void load(List<TrafficRecord> usage, long historyRxBytes, boolean validate) {
        delegate.load(usage, historyRxBytes, validate);
    }

    @Override
    public synchronized void appendStatus(StringBuilder sb) {

        // This single time is the end of both windows and becomes the stored last report time.
        long lastReport = StorageInfo.getCurrentTimeMillis();

        long fromMobile = checkpoints.getMobileMark();
        long fromWifi = checkpoints.getWifiMark();


        // Clamping may already persist a mark, and the usage queries below may persist it again as
        // the latest bucket end.
        long mobileFrom = clampStart(fromMobile, lastReport, checkpoints, Checkpoints.MarkKind.MOBILE);
        long wifiFrom = clampStart(fromWifi, lastReport, checkpoints, Checkpoints.MarkKind.WIFI);

        String subscriberId = ServiceRegistry.getDataSignalProvider().getSubscriberId();
        List<TrafficBucket> mobile = mobileUsage(mobileFrom, lastReport, subscriberId);
        List<TrafficBucket> wifi = wifiUsage(wifiFrom, lastReport);

        JsonBuilder report = new AppUsageWriter(ServiceRegistry.getRoamingProvider()).
                withMobile(mobileFrom, lastReport, subscriberId, mobile).
                withWifi(wifiFrom, lastReport, wifi).
                build();

        sb.append(report.toString());

        // Stored only after the report text has been appended.
        checkpoints.setLastReport(lastReport);

    }

    @Override
    public void setStats(MonitoringDatabase stats) {
        delegate.setStats(stats);
    }

    /**
     * The tracker's per-app tracking is switched off, its total tracking follows the remote
     * marking flags, and its listener is unregistered.
     */
    UsageCollector(TrafficTracker delegate, MonitoringDatabase stats) {
        this.delegate = delegate;
        this.stats = stats;
        loadSettings();
        this.delegate.setMobileEnabled(false);
        this.delegate.setWifiEnabled(false);
        this.delegate.setTotalMobileEnabled(mobileMarking);
        this.delegate.setTotalWifiEnabled(wifiMarking);
        this.delegate.unregisterListener();
    }
}
