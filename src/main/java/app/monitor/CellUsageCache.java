package app.monitor;

import app.compat.ServiceRegistry;
import app.pkg2.PackageDetails;
import app.scheduling.Schedulers;
import app.store.AppPrefs;
import app.time.TimeFormatter;
import com.tm.monitoring.RoMonitor;
import netinfo.StorageInfo;
import platform.api.PackageStateAccess;
import traffic.DataUsageReader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Caches package details of applications with data usage,
 * refreshed periodically.
 */

public class CellUsageCache {
    // Data usage by application
    private final Map<Long, PackageDetails> entries = new HashMap<>();
    // Has traffic been seen for any other identifier?
    private boolean hadActivity = false;
    // Has an entry been seen for the own identifier?
    private boolean reportable = false;
    // Identifier compared against each bucket's identifier
    private final int subscriptionId;

    /**
     * The own identifier is this process's uid, and each bucket's getType() is compared
     * against it.
     */
    public CellUsageCache() {
        subscriptionId = android.os.Process.myUid();
        // Preload usage
        refresh();
        // Scheduler to regularly collect data usage
        scheduleRefresh();
    }

    /**
     * Evaluated only when the SDK version is exactly 23 and the own identifier is positive.
     * hadActivity latches true on the first other identifier with traffic and is never reset.
     * reportable reflects the last own bucket seen.
     */
    private void recordSample(long total, int subscriptionId) {
        if (ServiceRegistry.getSdkVersion() == 23
                && this.subscriptionId > 0) {
            if (subscriptionId != this.subscriptionId) {
                // Other entries, record any traffic
                hadActivity = hadActivity || total > 0;
            } else {
                // Own entry
                reportable = total > -1;
            }
        }
    }

    private synchronized void refresh() {
        // Clear any entries
        entries.clear();
        // Platform data usage
        DataUsageReader reader =
                new DataUsageReader();
        // Package name provider
        PackageStateAccess
                uidMetadataProvider = ServiceRegistry.getRoamingProvider();
        // Last day only
        long beginMs = TimeFormatter
                .daysAgoMillis(1);
        long endMs = StorageInfo.getCurrentTimeMillis();
        // Load data usage by uid
        try {
            // Analyze data usage by application
            List<DataUsageReader.TrafficBucket> records =
                    reader.queryAllBuckets(beginMs, endMs);
            // Wi-Fi buckets are appended to the same list, so queryAllBuckets must return a
            // mutable list.
            records.addAll(reader.queryWifiBuckets(beginMs, endMs));
            long totalBytes;
            PackageDetails pkg;
            String packageName;
            // Sample traffic unless the flag is set
            boolean monitorTag = AppPrefs
                    .getUsageAccessRequired() == null ||
                    !AppPrefs.getUsageAccessRequired();
            for (DataUsageReader.TrafficBucket record : records) {
                int type = record.getType();
                totalBytes = record.getRxBytes() + record.getTxBytes();
                if (monitorTag) {
                    recordSample(totalBytes, type);
                }
                if (totalBytes <= 0L) {
                    continue;
                }
                packageName = uidMetadataProvider.getPackageNameForUid(type);
                // Empty package name
                if (packageName.isEmpty()) {
                    continue;
                }
                pkg = uidMetadataProvider.getPackageState(packageName);
                // The bucket is skipped unless the package's uid matches the bucket's identifier.
                if (pkg.getUid() <= 0
                        || pkg.getUid() != type) {
                    continue;
                }
                // A later bucket with the same identifier replaces the earlier entry.
                entries.put((long)type, pkg);
            }
        } catch (Exception ex) {
            // Report this exception
            RoMonitor.logException(ex);
        }
        if (shouldReport()
                && RoMonitor.getLocationProvider() != null) {
            // Reset the provider when only the own entry was seen
            RoMonitor.getLocationProvider().reset();
        }
    }

    private void scheduleRefresh() {
        // No refresh is scheduled below SDK version 22; the constructor's preload is then the only
        // load.
        if (ServiceRegistry.getSdkVersion() < 22) {
            return;
        }
        Schedulers.eventScheduler().schedule(
                20L,
                TimeUnit.MINUTES,
                this::refresh
        );
    }

    private boolean shouldReport() {
        return ServiceRegistry.getSdkVersion() == 23
                && !hadActivity
                && reportable;
    }

    /**
     * Returns a snapshot of the map, which each refresh clears and refills.
     */
    public synchronized Map getEntries() {
        return new HashMap<>(entries);
    }
}
