/*
 * Serves usage queries through one shared instance: per-app traffic shares, radio-technology
 * shares, data usage, call records and automatic speed-test usage. Most request methods first
 * check isEnabled and validate their arguments. They then wrap a blocking query in a
 * CallableObservable and subscribe a listener object that reshapes the raw result and calls the
 * caller's callback, returning the Disposable, or null when nothing was started. The public
 * request methods time themselves through ApiCallTracker in a finally block, so the log entry is
 * also written on early returns and thrown exceptions. Results are shaped by the nested
 * TopAppsAggregator and by the Companion's conversion of technology statistics into RatShare
 * values.
 */
package app.usage2;

import app.compat.ServiceRegistry;
import app.pkg2.AppInfo;
import app.scheduling.CallableObservable;
import app.stats2.DailyTechnologyUsage;
import app.usage.StepAligner;
import com.tm.monitoring.MonitorApi;
import com.tm.monitoring.MonitorController;
import com.tm.monitoring.NetworkTypeTimeStats;
import com.tm.monitoring.RoMonitor;
import com.tm.util.Average;
import com.tm.util.Preconditions;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import monitoring.log.ApiCallTracker;
import ixnebex.IxneBexContext;
import network.NetworkTypes;
import speedtest.TestType;
import app.time.TimeFormatter;
import time.TimeRange;
import traffic.TrafficHistoryManager;
import traffic.UsageTotals;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.TreeMap;

public class IxneBexRequests {

    /**
     * Backing field for the shared instance. It stays null until obtain or Companion.getInstance
     * creates it, or until setInstance assigns it.
     */
    private static IxneBexRequests instance;

    public static final Companion companion = new Companion();
    /**
     * Read once, when an instance is constructed; isEnabled combines it with the configuration
     * flag on every call.
     */
    public boolean enabled = RoMonitor.getStateMachine().isActive();

    public enum Technology {
        MOBILE_ONLY,
        MOBILE_AND_WIFI
    }

    public enum PermissionError {
        UNKNOWN,
        MISSING_USAGE_STATS_PERMISSIONS_MANIFEST,
        MISSING_USAGE_STATS_PERMISSIONS_SYSTEM_SETTINGS
    }

    public static final class Companion {
        private Companion() {}

        /**
         * Static bridge to the private conversion, used by buildSummary and RatShareListener.
         */
        public static final TreeMap<Long, RatShare> filterTraces(Companion companion, TreeMap map) {
            return companion.toSummaries(map);
        }

        /**
         * Creates the instance on first use and returns the same one afterwards. If setInstance
         * clears the field, the next call creates a new instance.
         */
        public final IxneBexRequests getInstance() {
            if (IxneBexRequests.getInstance() == null) {
                IxneBexRequests.setInstance(new IxneBexRequests());
            }
            IxneBexRequests instance = IxneBexRequests.getInstance();
            Intrinsics.checkNotNull(instance);
            return instance;
        }

        /**
         * Keys are copied unchanged and null values are skipped. Each remaining day becomes a
         * RatShare holding its 2G, 3G, 4G, 5G and Wi-Fi percentages.
         */
        private TreeMap<Long, RatShare> toSummaries(TreeMap<Long, NetworkTypeTimeStats> stats) {
            TreeMap<Long, RatShare> ratShare = new TreeMap<>();
            for (Long t : stats.keySet()) {
                NetworkTypeTimeStats networkTypeTimeStats = stats.get(t);
                if (networkTypeTimeStats != null) {
                    Intrinsics.checkNotNull(t);
                    ratShare.put(t, new RatShare(t.longValue(), networkTypeTimeStats.getPercent2g(), networkTypeTimeStats.getPercent3g(), networkTypeTimeStats.getPercent4g(), networkTypeTimeStats.getPercent5g(), networkTypeTimeStats.getPercentWifi()));
                }
            }
            return ratShare;
        }
    }

    /**
     * Runs inside the observable of requestRATShareAverages and builds day-keyed technology
     * statistics for pastDays and the chosen technology.
     */
    private static final TreeMap<Long, NetworkTypeTimeStats> buildDailyTechnologyUsageAverages(int pastDays, Technology technology) {
        Intrinsics.checkNotNullParameter(technology, "$technology");
        DailyTechnologyUsage dailyTechnologyUsage = new DailyTechnologyUsage(pastDays, technology);
        return dailyTechnologyUsage.build();
    }

    /**
     * Runs inside the observable of requestRATSharePerDay and builds the statistics the same way
     * as the averages builder.
     */
    private static final TreeMap<Long, NetworkTypeTimeStats> buildDailyTechnologyUsagePerDay(int pastDays, Technology technology) {
        Intrinsics.checkNotNullParameter(technology, "$technology");
        DailyTechnologyUsage dailyTechnologyUsage = new DailyTechnologyUsage(pastDays, technology);
        return dailyTechnologyUsage.build();
    }

    /**
     * Stateless singleton that ranks per-app traffic and turns it into at most ten percentage
     * shares.
     */
    public static final class TopAppsAggregator {
        public static final TopAppsAggregator instance = new TopAppsAggregator();

        private TopAppsAggregator() {}

        public static final class TrafficComparator implements Comparator {
            /**
             * MOBILE compares mobile traffic only, WIFI compares Wi-Fi traffic only, and any other
             * type compares the sum of both.
             */
            private final NetworkTypes.NetworkType selector;

            public TrafficComparator(NetworkTypes.NetworkType networkTypeSelector) {
                Intrinsics.checkNotNullParameter(networkTypeSelector, "networkTypeSelector");
                selector = networkTypeSelector;
            }

            public int compareTraffic(UsageTotals lhs, UsageTotals rhs) {
                Intrinsics.checkNotNullParameter(lhs, "lhs");
                Intrinsics.checkNotNullParameter(rhs, "rhs");
                long lhsTraffic = lhs.getMobileTotal() + lhs.getWifiTotal();
                long rhsTraffic = rhs.getMobileTotal() + rhs.getWifiTotal();
                NetworkTypes.NetworkType networkType = selector;
                if (networkType == NetworkTypes.NetworkType.MOBILE) {
                    lhsTraffic = lhs.getMobileTotal();
                    rhsTraffic = rhs.getMobileTotal();
                } else if (networkType == NetworkTypes.NetworkType.WIFI) {
                    lhsTraffic = lhs.getWifiTotal();
                    rhsTraffic = rhs.getWifiTotal();
                }
                // Returning -1 for the larger value sorts in descending order: with 500 and 200
                // bytes, the 500 entry comes first. Equal traffic compares as 0.
                if (lhsTraffic > rhsTraffic) {
                    return -1;
                }
                return lhsTraffic < rhsTraffic ? 1 : 0;
            }

            @Override
            public int compare(Object first, Object second) { return compareTraffic((UsageTotals) first, (UsageTotals) second); }

        }

        /**
         * Resolves the uid to a package name and keeps only the part before the first colon, so
         * pkg.name:worker becomes pkg.name. A name without a colon is returned whole.
         */
        private final String extractAppName(UsageTotals usageTotals) {
            String packageName = ServiceRegistry.Companion.getRoamingProvider().getPackageNameForUid(usageTotals.getUid());
            if (kotlin.text.StringsKt.contains(packageName, ":", false)) {
                packageName = packageName.substring(0, kotlin.text.StringsKt.indexOf(packageName, ":", 0, false));
                Intrinsics.checkNotNullExpressionValue(packageName, "substring(...)");
            }
            return packageName;
        }

        public final LinkedHashMap<String, Double> topShares(PriorityQueue<UsageTotals> queue, long totalTraffic, NetworkTypes.NetworkType networkTypeSelector) {
            Intrinsics.checkNotNullParameter(queue, "sortQueue");
            Intrinsics.checkNotNullParameter(networkTypeSelector, "networkTypeSelector");
            // The initial capacity of 10 matches the ten-entry limit below.
            LinkedHashMap<String, Double> resultMap = new LinkedHashMap<>(10);
            if (!queue.isEmpty()) {
                // A PriorityQueue iterates in heap order, not sorted order, so its contents are
                // copied and sorted with the queue's own comparator to put the highest traffic
                // first.
                List<UsageTotals> sorted = new ArrayList<>(queue);
                sorted.sort(queue.comparator());
                Iterator it = sorted.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    UsageTotals item = (UsageTotals) it.next();
                    Intrinsics.checkNotNull(item);
                    String appName = extractAppName(item);
                    AppInfo appInfo = ServiceRegistry.Companion.getRoamingProvider().getUidState(appName, 0);
                    // A non-empty application label replaces the package name. When uids resolve
                    // to the same name, they share one key: the later value, never larger given
                    // the sort, overwrites the earlier one, and the key keeps its first position.
                    if (appInfo.getApplicationLabel().length() > 0) {
                        appName = appInfo.getApplicationLabel();
                    }
                    long usageTracked = 0;
                    switch (networkTypeSelector) {
                        case MOBILE:
                            usageTracked = item.getMobileTotal();
                            break;
                        case WIFI:
                            usageTracked = item.getWifiTotal();
                            break;
                        default:
                            usageTracked = item.getMobileTotal() + item.getWifiTotal();
                            break;
                    }
                    // Share in percent of totalTraffic: 250 of 1000 bytes gives 25.0. Zero on both
                    // sides yields NaN, which is stored as 0.
                    double usageRatio = (usageTracked * 100.0d) / totalTraffic;
                    if (Double.isNaN(usageRatio)) {
                        usageRatio = 0.0d;
                    }
                    resultMap.put(appName, Double.valueOf(usageRatio));
                    // Stops once ten distinct names are stored. An overwrite does not grow the
                    // map, so more than ten items may be read.
                    if (resultMap.size() > 9) {
                        break;
                    }
                }
            }
            // Overwrites can break the descending order, and normalizePercentages restores it.
            return normalizePercentages(resultMap);
        }

        // Sorts by share, highest first, and rescales the shares when their sum exceeds 100.
        private LinkedHashMap<String, Double> normalizePercentages(LinkedHashMap<String, Double> map) {
            List entries = new ArrayList<>(map.entrySet());
            Function2 comparator = EntryValueComparator.instance;
            // compareEntries adapts the Function2 comparator to the Comparator form that sortWith
            // takes.
            CollectionsKt.sortWith(entries, (o1, o2) -> compareEntries(comparator, o1, o2));
            double sum = 0;
            Iterator it = entries.iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                Intrinsics.checkNotNull(entry);
                // The sum keeps its fractional part. For example, 40.7, 30.6 and 30.5 sum to
                // 101.8, so the shares are rescaled.
                sum = sum + ((Number) entry.getValue()).doubleValue();
            }
            LinkedHashMap<String, Double> result = new LinkedHashMap<>();
            Iterator it2 = entries.iterator();
            while (it2.hasNext()) {
                Map.Entry entry = (Map.Entry) it2.next();
                Double valueOf = Double.valueOf(((Number) entry.getValue()).doubleValue());
                // Shares are left unchanged when the sum is at most 100. Above that, each share is
                // scaled by 100/sum so they add up to 100: 60 and 50 (sum 110) become about 54.55
                // and 45.45.
                if (sum > 100) {
                    valueOf = Double.valueOf((valueOf.doubleValue() * 100) / sum);
                }
                result.put((String) entry.getKey(), valueOf);
            }
            return result;
        }

        /**
         * Unboxes the Integer returned by the Function2 into the int that a comparator must
         * return.
         */
        private static final int compareEntries(Function2 function, Object o, Object o1) {
            Intrinsics.checkNotNullParameter(function, "$tmp0");
            return ((Number) function.invoke(o, o1)).intValue();
        }
    }

    /**
     * Returns null without a callback when disabled. numberOfDays must lie between 1 and 40, and
     * the query covers TimeRange.lastDays of that count.
     */
    private final Disposable requestTopApps(UsageCallbacks usageCallbacks, NetworkTypes.NetworkType networkTypeSelector, int numberOfDays) {
        if (!isEnabled()) {
            return null;
        }
        Preconditions.requireNonNull(usageCallbacks, "listener");
        Preconditions.requireInRange(numberOfDays, 1, 40, "numberOfDays");
        TimeRange timeSpan = TimeRange.Companion.lastDays(numberOfDays);
        // The permission state is read on each call, so a permission granted later takes effect on
        // the next request.
        IxneBexContext.Permissions.PermissionState permissionState = IxneBexContext.Permissions.getPermissionState();
        // Only a granted permission starts a query. The two missing-permission states report a
        // PermissionError through onUsageDetail, and any other state returns null with no
        // callback.
        switch (permissionState) {
            case GRANTED:
                return requestAppTraffic(timeSpan, networkTypeSelector, usageCallbacks);
            case MISSING_MANIFEST_DECLARATION:
                usageCallbacks.onUsageDetail(PermissionError.MISSING_USAGE_STATS_PERMISSIONS_MANIFEST);
                break;
            case PERMISSION_NOT_GRANTED:
                usageCallbacks.onUsageDetail(PermissionError.MISSING_USAGE_STATS_PERMISSIONS_SYSTEM_SETTINGS);
                break;
            default:
                break;
        }
        return null;
    }

    private final Disposable requestAutomaticSpeedTest(DataUsageCallback usageCallback, TimeRange timeRange, TestType speedTestType) {
        Preconditions.requireNonNull(usageCallback, "listener");
        // The query runs inside the observable, and AutomaticSpeedTestListener wraps its Long
        // result into a DataUsage.
        return new CallableObservable(() -> queryAutomaticSpeedTests(timeRange, speedTestType)).subscribe(new AutomaticSpeedTestListener(usageCallback));
    }

    private static final Long queryAutomaticSpeedTests(TimeRange timeSpan, TestType type) {
        Intrinsics.checkNotNullParameter(timeSpan, "$timeSpan");
        Intrinsics.checkNotNullParameter(type, "$type");
        return MonitorApi.getInstance().getUsage(timeSpan, type);
    }

    private final Disposable requestAppTraffic(TimeRange timeRange, NetworkTypes.NetworkType networkTypeSelector, UsageCallbacks usageCallback) {
        // There are no argument checks here; requestTopApps makes them before calling.
        return new CallableObservable(() -> loadAppTraces(timeRange)).subscribe(new AppTraceListener(networkTypeSelector, usageCallback));
    }

    private static final List loadAppTraces(TimeRange timeSpan) {
        Intrinsics.checkNotNullParameter(timeSpan, "$timeSpan");
        // Reads the per-uid traffic records between the range's start and end. AppTraceListener
        // casts each item to UsageTotals and treats uid 1 as the total.
        return TrafficHistoryManager.getInstance().getRecords(timeSpan.getStart(), timeSpan.getEnd());
    }

    private final Disposable requestCallDuration(RequestFinishedCallback callback, boolean dataUsageIncomingSelector) {
        Preconditions.requireNonNull(callback, "listener");
        // Without a MonitorApi instance no query is started and null is returned, so the callback
        // is never called.
        if (MonitorApi.getInstance() == null) {
            return null;
        }
        return new CallableObservable(() -> queryCallDurations()).subscribe(new CallDurationListener(dataUsageIncomingSelector, callback));
    }

    private static final List queryCallDurations() {
        // The range is always the last 30 days, whatever the caller, and the buckets are formed
        // through a StepAligner.
        return MonitorApi.getInstance().queryUsage(TimeRange.Companion.last30Days(), new StepAligner());
    }

    private final Disposable requestDataUsage(RequestFinishedCallback callback, boolean dataUsageIncomingSelector, TimeRange timeRange) {
        Preconditions.requireNonNull(callback, "listener");
        if (MonitorApi.getInstance() == null) {
            return null;
        }
        // The same timeRange is passed to the listener, so the series is padded over exactly the
        // range that was queried.
        return new CallableObservable(() -> queryDataUsage(timeRange)).subscribe(new DataUsageListener(dataUsageIncomingSelector, timeRange, callback));
    }

    private static final List queryDataUsage(TimeRange timeSpan) {
        Intrinsics.checkNotNullParameter(timeSpan, "$timeSpan");
        return MonitorApi.getInstance().getUsageEntries(timeSpan);
    }

    private final Disposable requestDataUsageLast30Days(RequestFinishedCallback listener, boolean selector) {
        return requestDataUsage(listener, selector, TimeRange.Companion.last30Days());
    }

    /**
     * Averages each technology's percentage over only the days that have usage, so days without
     * usage do not pull the averages down. The result's time is the day start of the map's first
     * key. The map must not be empty, because TreeMap.firstKey throws NoSuchElementException in
     * that case.
     */
    private RatShare buildSummary(TreeMap<Long, NetworkTypeTimeStats> map) {
        TreeMap traces = Companion.filterTraces(companion, map);
        Average average2g = new Average();
        Average average3g = new Average();
        Average average4g = new Average();
        Average average5g = new Average();
        Average averageWifi = new Average();
        Object first = map.firstKey();
        Intrinsics.checkNotNullExpressionValue(first, "firstKey(...)");
        long time = TimeFormatter.toDayStart(((Number) first).longValue());
        for (RatShare ratShare : (Collection<RatShare>) traces.values()) {
            if (ratShare.hasUsage()) {
                average2g.add(ratShare.getPercentage2G());
                average3g.add(ratShare.getPercentage3G());
                average4g.add(ratShare.getPercentage4G());
                average5g.add(ratShare.getPercentage5G());
                averageWifi.add(ratShare.getPercentageWifi());
            }
        }
        return new RatShare(time, average2g.average(), average3g.average(), average4g.average(), average5g.average(), averageWifi.average());
    }

    public boolean isEnabled() {
        return IxneBexContext.companion.isEnabledByConfig() && enabled;
    }

    /**
     * Delivers one RatShare averaged over pastDays, which must be 1 to 7, through the listener.
     * When disabled it returns null and never calls back.
     */
    public final Disposable requestRATShareAverages(RatShareAveragesListener listener, int pastDays, Technology technology) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        Intrinsics.checkNotNullParameter(technology, "technology");
        ApiCallTracker.Companion tracker = ApiCallTracker.companion;
        // The finally block logs the time spent in this call, whether it returns a subscription,
        // returns null or throws from a precondition.
        long startedAt = tracker.getElapsed();
        try {
            Disposable subscription = null;
            if (IxneBexRequests.this.isEnabled()) {
                Preconditions.requireNonNull(listener, "listener");
                Preconditions.requireInRange(pastDays, 1, 7, "pastDays");
                Preconditions.requireNonNull(technology, "technology");
                // The anonymous observer reduces the day-keyed statistics to one summary through
                // buildSummary. On error it reports a RatShare with time -1 and all percentages 0.
                subscription = new CallableObservable(() -> buildDailyTechnologyUsageAverages(pastDays, technology)).subscribe(new CallableObservable.Observer2() {

                    @Override
                    public void onNext(Object result) {
                        handleResults((TreeMap) result);
                    }

                    public void handleResults(TreeMap results) {
                        Intrinsics.checkNotNullParameter(results, "results");
                        RatShare summary = buildSummary(results);
                        listener.onResult(summary);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Intrinsics.checkNotNullParameter(e, "e");
                        listener.onResult(new RatShare(-1, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d));
                    }

                });
            }
            return subscription;
        } finally {
            ApiCallTracker.Companion tracker2 = ApiCallTracker.companion;
            tracker2.logWithEnd("IxneBexData", "requestRATShareAverages", startedAt, tracker2.getElapsed());
        }
    }

    /**
     * Uses the same checks as the averages request, but the statistics go to RatShareListener,
     * which delivers one RatShare per day instead of an average.
     */
    public final Disposable requestRATSharePerDay(RequestFinishedListener listener, int pastDays, Technology technology) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        Intrinsics.checkNotNullParameter(technology, "technology");
        ApiCallTracker.Companion tracker = ApiCallTracker.companion;
        long startedAt = tracker.getElapsed();
        try {
            if (!IxneBexRequests.this.isEnabled()) {
                return null;
            }
            Preconditions.requireNonNull(listener, "listener");
            Preconditions.requireInRange(pastDays, 1, 7, "pastDays");
            Preconditions.requireNonNull(technology, "technology");
            RatShareListener ratShareListener = new RatShareListener(listener);
            return new CallableObservable(() -> buildDailyTechnologyUsagePerDay(pastDays, technology)).subscribe(ratShareListener);
        } finally {
            ApiCallTracker.Companion tracker2 = ApiCallTracker.companion;
            tracker2.logWithEnd("IxneBexData", "requestRATSharePerDay", startedAt, tracker2.getElapsed());
        }
    }

    /**
     * Entry point for omitted arguments: bit 2 of mask marks numberOfDays as omitted, and it then
     * becomes 30. A non-null handler is rejected with UnsupportedOperationException.
     */
    public static Disposable requestTopTenAppsMobile$default(IxneBexRequests ixneBexRequests, UsageCallbacks usageCallbacks, int numberOfDays, int mask, Object handler) {
        if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: requestTopTenAppsMobile");
        }
        if ((mask & 2) != 0) {
            numberOfDays = 30;
        }
        return ixneBexRequests.requestTopTenAppsMobile(usageCallbacks, numberOfDays);
    }

    /**
     * Top-ten app shares for mobile traffic. The checks, the permission handling and the null
     * returns all come from requestTopApps.
     */
    public final Disposable requestTopTenAppsMobile(UsageCallbacks requestListener, int numberOfDays) {
        Intrinsics.checkNotNullParameter(requestListener, "requestListener");
        ApiCallTracker.Companion tracker = ApiCallTracker.companion;
        long startedAt = tracker.getElapsed();
        try {
            return IxneBexRequests.this.requestTopApps(requestListener, NetworkTypes.NetworkType.MOBILE, numberOfDays);
        } finally {
            ApiCallTracker.Companion tracker2 = ApiCallTracker.companion;
            tracker2.logWithEnd("IxneBexData", "requestTopTenAppsMobile", startedAt, tracker2.getElapsed());
        }
    }

    /**
     * Same handling as the mobile variant, with numberOfDays defaulting to 30.
     */
    public static Disposable requestTopTenAppsWifi$default(IxneBexRequests ixneBexRequests, UsageCallbacks usageCallbacks, int numberOfDays, int mask, Object handler) {
        if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: requestTopTenAppsWifi");
        }
        if ((mask & 2) != 0) {
            numberOfDays = 30;
        }
        return ixneBexRequests.requestTopTenAppsWifi(usageCallbacks, numberOfDays);
    }

    /**
     * Wi-Fi counterpart of requestTopTenAppsMobile.
     */
    public final Disposable requestTopTenAppsWifi(UsageCallbacks requestListener, int numberOfDays) {
        Intrinsics.checkNotNullParameter(requestListener, "requestListener");
        ApiCallTracker.Companion tracker = ApiCallTracker.companion;
        long startedAt = tracker.getElapsed();
        try {
            return IxneBexRequests.this.requestTopApps(requestListener, NetworkTypes.NetworkType.WIFI, numberOfDays);
        } finally {
            ApiCallTracker.Companion tracker2 = ApiCallTracker.companion;
            tracker2.logWithEnd("IxneBexData", "requestTopTenAppsWifi", startedAt, tracker2.getElapsed());
        }
    }

    /**
     * Returns without action when the context is personalized or when RoMonitor has no instance.
     * The timing log is written in both cases.
     */
    public final void resetNetworkCounters() {
        ApiCallTracker.Companion tracker = ApiCallTracker.companion;
        long startedAt = tracker.getElapsed();
        try {
            if (IxneBexContext.companion.isPersonalized()) {
                return;
            }
            RoMonitor monitor = RoMonitor.getInstance();
            if (monitor != null) {
                MonitorController dataCleaner = monitor.newReporter();
                Intrinsics.checkNotNullExpressionValue(dataCleaner, "getDataCleaner(...)");
                dataCleaner.start();
                dataCleaner.reloadConfig();
                dataCleaner.pause();
                dataCleaner.update();
                dataCleaner.sync();
                dataCleaner.purge();
            }
        } finally {
            ApiCallTracker.Companion tracker2 = ApiCallTracker.companion;
            tracker2.logWithEnd("IxneBexData", "resetNetworkCounters", startedAt, tracker2.getElapsed());
        }
    }

    /**
     * Queries automatic speed-test usage over the last 30 days. It returns null with no callback
     * when disabled.
     */
    public final Disposable requestAutomaticSpeedTestUsagePast30Days(DataUsageCallback dataUsageCallback) {
        Intrinsics.checkNotNullParameter(dataUsageCallback, "listener");
        ApiCallTracker.Companion tracker = ApiCallTracker.companion;
        long startedAt = tracker.getElapsed();
        try {
            if (!isEnabled()) {
                return null;
            }
            DataUsageCallback listener = dataUsageCallback;
            TimeRange timeRange = TimeRange.Companion.last30Days();
            TestType type = TestType.AUTOMATIC;
            return requestAutomaticSpeedTest(listener, timeRange, type);
        } finally {
            ApiCallTracker.Companion tracker2 = ApiCallTracker.companion;
            tracker2.logWithEnd("IxneBexData", "requestAutomaticSpeedTestUsagePast30Days", startedAt, tracker2.getElapsed());
        }
    }

    /**
     * Returns element 1 of today's record counts, or null when disabled. It runs the query
     * directly and returns the value instead of subscribing a listener.
     */
    public final Integer getCallDurationOutgoingToday() {
        ApiCallTracker.Companion tracker = ApiCallTracker.companion;
        long startedAt = tracker.getElapsed();
        try {
            if (!isEnabled()) {
                return null;
            }
            Integer callDuration = MonitorApi.getInstance().getRecordCounts(TimeRange.Companion.today())[1];
            return callDuration;
        } finally {
            ApiCallTracker.Companion tracker2 = ApiCallTracker.companion;
            tracker2.logWithEnd("IxneBexData", "getCallDurationOutgoingToday", startedAt, tracker2.getElapsed());
        }
    }

    /**
     * Passing true makes CallDurationListener report each 30-day bucket's in-counter bytes.
     * Returns null when disabled or when no MonitorApi instance exists.
     */
    public final Disposable requestCallDurationOutgoingPast30Days(RequestFinishedCallback requestListener) {
        Intrinsics.checkNotNullParameter(requestListener, "requestListener");
        ApiCallTracker.Companion tracker = ApiCallTracker.companion;
        long startedAt = tracker.getElapsed();
        try {
            if (!isEnabled()) {
                return null;
            }
            RequestFinishedCallback callback = requestListener;
            return requestCallDuration(callback, true);
        } finally {
            ApiCallTracker.Companion tracker2 = ApiCallTracker.companion;
            tracker2.logWithEnd("IxneBexData", "requestCallDurationOutgoingPast30Days", startedAt, tracker2.getElapsed());
        }
    }

    /**
     * True selects the non-roaming mobile total of each record over the last 30 days, with the
     * series padded over that range. Returns null when disabled or when no MonitorApi instance
     * exists.
     */
    public final Disposable requestDataUsageMobilePast30Days(RequestFinishedCallback requestListener) {
        Intrinsics.checkNotNullParameter(requestListener, "requestListener");
        ApiCallTracker.Companion tracker = ApiCallTracker.companion;
        long startedAt = tracker.getElapsed();
        try {
            if (!isEnabled()) {
                return null;
            }
            RequestFinishedCallback listener = requestListener;
            return requestDataUsageLast30Days(listener, true);
        } finally {
            ApiCallTracker.Companion tracker2 = ApiCallTracker.companion;
            tracker2.logWithEnd("IxneBexData", "requestDataUsageMobilePast30Days", startedAt, tracker2.getElapsed());
        }
    }

    /**
     * Wi-Fi counterpart, where false selects the non-roaming Wi-Fi totals.
     */
    public final Disposable requestDataUsageWifiPast30Days(RequestFinishedCallback requestListener) {
        Intrinsics.checkNotNullParameter(requestListener, "requestListener");
        ApiCallTracker.Companion tracker = ApiCallTracker.companion;
        long startedAt = tracker.getElapsed();
        try {
            if (!isEnabled()) {
                return null;
            }
            RequestFinishedCallback listener = requestListener;
            return requestDataUsageLast30Days(listener, false);
        } finally {
            ApiCallTracker.Companion tracker2 = ApiCallTracker.companion;
            tracker2.logWithEnd("IxneBexData", "requestDataUsageWifiPast30Days", startedAt, tracker2.getElapsed());
        }
    }

    /**
     * Preferred accessor: it creates the shared instance on first use, while getInstance may
     * return null.
     */
    public static final IxneBexRequests obtain() {
        return companion.getInstance();
    }

    public static final IxneBexRequests getInstance() {
        return instance;
    }

    /**
     * Replaces the shared instance. Passing null makes the next obtain create a fresh instance,
     * which reads the state machine again for enabled.
     */
    public static final void setInstance(IxneBexRequests ixneBexRequests) {
        instance = ixneBexRequests;
    }

}
