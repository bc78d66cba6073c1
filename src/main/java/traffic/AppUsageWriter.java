/*
 * Builds the per-app usage JSON report from mobile and Wi-Fi traffic buckets. Callers set each
 * network's time window and bucket list with withMobile and withWifi, then call build, which
 * writes one query object per network. For each query, buildApps groups the buckets by their
 * getType value and uses that value as the uid. It looks up a label and package for each uid
 * through the PackageStateAccess, adds three fixed entries, and writes one app object per uid with
 * its buckets. Labels come from AppLabelResolver, which falls back to an empty string when the
 * lookup fails.
 */
package traffic;

import app.pkg2.PackageDetails;
import com.tm.util.DebugLog;
import com.tm.util.MonitoringDatabase;
import json.JsonBuilder;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import platform.api.PackageStateAccess;
import traffic.DataUsageReader.TrafficBucket;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppUsageWriter {

    /**
     * Shared resolver instance that AppInfoFactory passes to labelFor when it builds an AppInfo.
     */
    public static final AppLabelResolver COMPANION = new AppLabelResolver(null);
    private final PackageStateAccess pm;
    /**
     * Set only by withMobile; build passes it on as is, so it stays null if withMobile was never
     * called.
     */
    private String subscriberId;
    private long mobileStart;
    private long mobileEnd;
    /**
     * Starts as an empty list in the constructor and is replaced by withMobile.
     */
    private List<TrafficBucket> mobileUsage;
    private long wifiStart;
    private long wifiEnd;
    /**
     * Starts as an empty list in the constructor and is replaced by withWifi.
     */
    private List<TrafficBucket> wifiUsage;

    /**
     * Row of app metadata written by buildApp; the label and package name are checked non-null on
     * construction.
     */
    private static final class AppInfo {
        public static final AppInfoFactory INSTANCE = new AppInfoFactory(null);
        private int uid;
        private String name;
        private String packageName;

        public AppInfo(int uid, String appName, String packageName) {
            Intrinsics.checkNotNullParameter(appName, "appName");
            Intrinsics.checkNotNullParameter(packageName, "packageName");
            this.uid = uid;
            this.name = appName;
            this.packageName = packageName;
        }

        public final String getName() {
            return this.name;
        }

        public final String getPackageName() {
            return this.packageName;
        }

        public final int getUid() {
            return this.uid;
        }

        public static final class AppInfoFactory {
            public AppInfoFactory(DefaultConstructorMarker defaultConstructorMarker) {
                this();
            }

            private AppInfoFactory() {
            }

            /**
             * Takes the uid and package name from the PackageDetails and the label from the shared
             * resolver, so the name can be empty when the label lookup fails.
             */
            public final AppInfo create(PackageStateAccess pm, PackageDetails packageInfo) {
                Intrinsics.checkNotNullParameter(pm, "pm");
                Intrinsics.checkNotNullParameter(packageInfo, "packageInfo");
                return new AppInfo(packageInfo.getUid(), AppLabelResolver.labelFor(AppUsageWriter.COMPANION, pm, packageInfo), packageInfo.getPackageName());
            }
        }
    }

    public static final class AppLabelResolver {
        /**
         * The marker argument is ignored; this only forwards to the private no-arg constructor.
         */
        public AppLabelResolver(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private AppLabelResolver() {
        }

        /**
         * Static entry point that runs loadLabel on the given resolver instance.
         */
        public static final String labelFor(AppLabelResolver appLabelResolver, PackageStateAccess pm, PackageDetails packageInfo) {
            return appLabelResolver.loadLabel(pm, packageInfo);
        }

        /**
         * Returns an empty string when packageInfo is null or when the label lookup throws; the
         * exception is logged, not rethrown.
         */
        private final String loadLabel(PackageStateAccess pm, PackageDetails packageInfo) {
            String appLabel = "";
            if (packageInfo == null) {
                return appLabel;
            }
            try {
                appLabel = pm.getUidState(packageInfo.getPackageName(), 128).getApplicationLabel();
            } catch (Exception e) {
                DebugLog.logError("AppDataWriter", e);
            }
            return appLabel;
        }
    }

    /**
     * Both bucket lists start empty and all timestamps start at 0, so build works even if
     * withMobile or withWifi is never called.
     */
    public AppUsageWriter(PackageStateAccess pm) {
        List<TrafficBucket> emptyWifi;
        List<TrafficBucket> emptyMobile;
        Intrinsics.checkNotNullParameter(pm, "pm");
        this.pm = pm;
        emptyWifi = CollectionsKt.emptyList();
        this.wifiUsage = emptyWifi;
        emptyMobile = CollectionsKt.emptyList();
        this.mobileUsage = emptyMobile;
    }

    private final JsonBuilder buildApp(AppInfo app, List<TrafficBucket> buckets) {
        return new JsonBuilder().putInt("uid", app.getUid()).putString("name", app.getName()).putString("package", app.getPackageName()).putArray("buckets", "bucket", buckets);
    }

    /**
     * Groups buckets per uid, then writes one app object for every resolved or fixed uid, in map
     * order.
     */
    private final JsonBuilder buildApps(List<TrafficBucket> buckets) {
        JsonBuilder appsBuilder = new JsonBuilder();
        Iterable bucketIterable = buckets;
        // A LinkedHashMap keeps uids in the order their first bucket appears.
        Map grouped = new LinkedHashMap();
        for (Object element : bucketIterable) {
            TrafficBucket bucket = (TrafficBucket) element;
            Integer uid = Integer.valueOf(bucket.getType());
            Object list = grouped.get(uid);
            if (list == null) {
                ArrayList arrayList = new ArrayList();
                grouped.put(uid, arrayList);
                list = arrayList;
            }
            ((List) list).add(element);
        }
        // With MapsKt.plus the fixed entries replace any resolved entry for uid 1, -4 or -5. Those
        // three uids are always written, even when they have no buckets.
        Map<Integer, AppInfo> apps = MapsKt.plus(resolveApps(grouped.keySet()), defaultApps());
        for (Map.Entry<Integer, AppInfo> entry : apps.entrySet()) {
            JsonBuilder jsonBuild = buildApp(entry.getValue(), (List) grouped.get(entry.getKey()));
            appsBuilder.putObject("app", jsonBuild);
        }
        return appsBuilder;
    }

    /**
     * Skips any uid whose package name is empty or whose package state reports a uid of zero or
     * less. The result is keyed by the uid from the package state, and a later duplicate replaces
     * an earlier one.
     */
    private final Map<Integer, AppInfo> resolveApps(Set<Integer> uids) {
        AppInfo app;
        ArrayList mapping = new ArrayList();
        Iterable uidIterable = uids;
        for (Object element : uidIterable) {
            int uid = ((Number) element).intValue();
            String packageName = this.pm.getPackageNameForUid(uid);
            if (!(packageName.length() == 0)) {
                PackageDetails state = this.pm.getPackageState(packageName);
                if (state.getUid() > 0 && (app = AppInfo.INSTANCE.create(this.pm, state)) != null) {
                    mapping.add(app);
                }
            }
        }
        ArrayList resolved = mapping;
        Iterable resolvedIterable = resolved;
        // The capacity is sized for the resolved count but is at least 16. For example, 30
        // resolved apps give mapCapacity(30) = 30 / 0.75 + 1 = 41.
        Map byUid = new LinkedHashMap(RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(resolved, 10)), 16));
        for (Object element : resolvedIterable) {
            AppInfo info = (AppInfo) element;
            byUid.put(Integer.valueOf(info.getUid()), element);
        }
        return byUid;
    }

    /**
     * Uid 1 gets the fixed text "Total Traffic" as both name and package. Uids -4 and -5 use
     * whatever package name pm reports for them, in both fields.
     */
    private final Map<Integer, AppInfo> defaultApps() {
        Pair pair = TuplesKt.to(Integer.valueOf(1), new AppInfo(1, "Total Traffic", "Total Traffic"));
        Pair pair2 = TuplesKt.to(Integer.valueOf(-4), new AppInfo(-4, this.pm.getPackageNameForUid(-4), this.pm.getPackageNameForUid(-4)));
        return MapsKt.mapOf(pair, pair2, TuplesKt.to(Integer.valueOf(-5), new AppInfo(-5, this.pm.getPackageNameForUid(-5), this.pm.getPackageNameForUid(-5))));
    }

    /**
     * Only the mobile query carries the subscription id; the Wi-Fi query has the same fields apart
     * from that.
     */
    private final JsonBuilder buildMobileQuery(long startTs, long endTs, String subscriberId, List<TrafficBucket> buckets) {
        return new JsonBuilder().putInt("type", MonitoringDatabase.NetworkType.MOBILE.code).putString("subscriptionId", subscriberId).putLong("startTs", startTs).putLong("endTs", endTs).putObject("apps", buildApps(buckets));
    }

    private final JsonBuilder buildWifiQuery(long startTs, long endTs, List<TrafficBucket> buckets) {
        return new JsonBuilder().putInt("type", MonitoringDatabase.NetworkType.WIFI.code).putLong("startTs", startTs).putLong("endTs", endTs).putObject("apps", buildApps(buckets));
    }

    /**
     * Replaces any earlier mobile window, subscriber and bucket list, and returns this so calls
     * can be chained.
     */
    public final AppUsageWriter withMobile(long startTs, long endTs, String subscriberId, List<TrafficBucket> mobileUsageDetails) {
        Intrinsics.checkNotNullParameter(subscriberId, "subscriberId");
        Intrinsics.checkNotNullParameter(mobileUsageDetails, "mobileUsageDetails");
        this.mobileStart = startTs;
        this.mobileEnd = endTs;
        this.subscriberId = subscriberId;
        this.mobileUsage = mobileUsageDetails;
        return this;
    }

    public final AppUsageWriter withWifi(long startTs, long endTs, List<TrafficBucket> wifiUsageDetails) {
        Intrinsics.checkNotNullParameter(wifiUsageDetails, "wifiUsageDetails");
        this.wifiStart = startTs;
        this.wifiEnd = endTs;
        this.wifiUsage = wifiUsageDetails;
        return this;
    }

    /**
     * Nests the report as AppUsage, then version 2, then queries. Both query objects go under the
     * key "query", mobile first and Wi-Fi second.
     */
    public final JsonBuilder build() {
        return new JsonBuilder().putObject("AppUsage", new JsonBuilder().putInt("version", 2).putObject("queries", new JsonBuilder().putObject("query", buildMobileQuery(this.mobileStart, this.mobileEnd, this.subscriberId, this.mobileUsage)).putObject("query", buildWifiQuery(this.wifiStart, this.wifiEnd, this.wifiUsage))));
    }
}
