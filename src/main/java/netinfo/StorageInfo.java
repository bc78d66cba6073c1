/*
 * Static helpers for clocks and alarms through ServiceRegistry, storage space on the data and
 * external volumes, the app's storage footprint and version, and running processes. Space figures
 * are decimal byte strings computed from StatFs blocks. The external space methods give null when
 * that volume is not mounted or missing, while the data-volume ones give an empty string. App
 * storage sizes come from reflective PackageStats below SDK 26 and from StorageStats otherwise,
 * each combined with the database file size. Processes come from running app processes or, when
 * not multi-process, from services merged with network history.
 */
package netinfo;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.usage.StorageStats;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import app.compat.ServiceRegistry;

import com.tm.monitoring.MonitorManager;
import com.tm.monitoring.RoMonitor;
import com.tm.util.AppProcessInfo;
import com.tm.util.UsageFilter;

import java.util.Objects;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.pkg2.PackageDetails;
import platform.api.PackageStateAccess;
import platform.api.ProcessInfoSource;

public abstract class StorageInfo {
    /**
     * Schedules intent at triggerTime through the bandwidth provider's setExact.
     */
    public static void setAlarm(PendingIntent intent, long triggerTime) {
        ServiceRegistry.getBandwidthProvider().setExact(intent, triggerTime);
    }


    public static long getUptimeMillis() {
        return ServiceRegistry.getTimeSource().getUptimeMillis();
    }


    /**
     * Checks perm for this app's own package through PackageManager.
     */
    public static boolean hasPermission(String perm) {
        Context ctx = RoMonitor.getContext();
        return ctx.getPackageManager().checkPermission(perm, ctx.getPackageName()) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }


    public static long getCurrentTimeMillis() {
        return ServiceRegistry.getTimeSource().getCurrentTimeMillis();
    }

    /**
     * Looks up usage stats over the last 60,000 ms, but only when getSdkVersion is at least 23 and
     * usage access is granted; otherwise returns "".
     */
    private static String getRecentTrafficLog() {
        if (ServiceRegistry.getSdkVersion() >= 23) {
            if (RoMonitor.getLocationProvider().isGranted()) {
                long now = getCurrentTimeMillis();
                // The queried window runs from 60,000 ms before now up to now, and UsageFilter
                // picks the most recent package from the result.
                return UsageFilter.getMostRecentPackage(ServiceRegistry.getStorageProvider().queryUsageStats(3, now - (long) 60000, now));
            }
        }

        return "";
    }


    public static long getElapsedRealtime() {
        return ServiceRegistry.getTimeSource().getElapsedRealtime();
    }


    /**
     * Returns null when the size source is unavailable. dbSize is -1 when the database file could
     * not be measured.
     */
    public static StorageInfo.AppStorageSizes getAppStorageStats() {
        if (ServiceRegistry.getSdkVersion() < 26) {
            PackageStats stats = getPackageStats();
            if (stats != null) {
                // The constructor takes app, data, cache and database sizes in that order, which
                // differs from the field declaration order.
                return new AppStorageSizes(stats.codeSize, stats.dataSize, stats.cacheSize, getDatabaseSize());
            }
            return null;
        }
        return getStorageStatsOreo();
    }

    private static AppStorageSizes getStorageStatsOreo() {
        StorageInfo.AppStorageSizes sizes = null;
        StorageStats stats = getStorageStats();
        if (stats != null) {
            sizes = new AppStorageSizes(stats.getAppBytes(), stats.getDataBytes(), stats.getCacheBytes(), getDatabaseSize());
        }

        return sizes;
    }


    /**
     * Available blocks are the ones an app can use. The block size is widened to long before
     * multiplying, so 1,000,000 blocks of 4,096 bytes give "4096000000" without int overflow.
     */
    public static String getExternalAvailableSpace() {
        String space = null;
        if (isExternalStorageMounted()) {
            File directory = Environment.getExternalStorageDirectory();
            if (directory != null && directory.exists()) {
                StatFs fs = new StatFs(directory.getPath());
                long blockSize = (long) fs.getBlockSize();
                space = Long.toString(fs.getAvailableBlocks() * blockSize);
            }
        }

        return space;
    }


    public static String getDataAvailableSpace() {
        File directory = Environment.getDataDirectory();
        if (directory != null && directory.exists()) {
            StatFs fs = new StatFs(directory.getPath());
            // The block size is cast to long so the product is computed in long.
            return Long.toString(fs.getAvailableBlocks() * (long) (int) fs.getBlockSize());
        } else {
            return "";
        }
    }


    /**
     * File.length gives 0 when the database file does not exist, and -1 marks an exception.
     */
    private static long getDatabaseSize() {
        long size;
        try {
            String databaseName = RoMonitor.getConfig().getDatabaseName();
            size = (new File(RoMonitor.getContext().getDatabasePath(databaseName).getPath())).length();
        } catch (Exception e) {
            RoMonitor.logException(e);
            size = -1L;
        }

        return size;
    }


    /**
     * Returns -1 when no package details are found or the lookup throws.
     */
    public static int getAppVersionCode() {
        int versionCode = -1;

        try {
            PackageDetails appInfo = ServiceRegistry.getRoamingProvider().getPackageStateForUid(RoMonitor.getPackageName(), 128);
            if (appInfo != null) {
                versionCode = appInfo.getVersionCode();
            }
        } catch (Exception e) {
            RoMonitor.logException(e);
        }

        return versionCode;
    }


    /**
     * Unlike the external space methods, returns an empty string rather than null when
     * unavailable.
     */
    public static String getExternalPath() {
        String path = "";
        if (isExternalStorageMounted()) {
            File directory = Environment.getExternalStorageDirectory();
            if (directory != null && directory.exists()) {
                path = directory.getPath();
            }
        }

        return path;
    }


    /**
     * Free blocks include those reserved for the system, so this can exceed
     * getExternalAvailableSpace.
     */
    public static String getExternalFreeSpace() {
        String space = null;
        if (isExternalStorageMounted()) {
            File directory = Environment.getExternalStorageDirectory();
            if (directory != null && directory.exists()) {
                StatFs fs = new StatFs(directory.getPath());
                long blockSize = (long) fs.getBlockSize();
                space = Long.toString(fs.getFreeBlocks() * blockSize);
            }
        }

        return space;
    }


    public static String getDataFreeSpace() {
        File directory = Environment.getDataDirectory();
        if (directory != null && directory.exists()) {
            StatFs fs = new StatFs(directory.getPath());
            long blockSize = (long) fs.getBlockSize();
            return Long.toString(fs.getFreeBlocks() * blockSize);
        } else {
            return "";
        }
    }


    public static String getDataPath() {
        File directory = Environment.getDataDirectory();
        return directory != null && directory.exists() ? directory.getPath() : "";
    }


    /**
     * Needs GET_PACKAGE_SIZE. getPackageSizeInfo is looked up reflectively on the package access
     * object and answers through an observer callback, and the latch makes this thread wait at
     * most 100 ms for it. If the callback has not arrived by then, or the method does not exist,
     * the result is null.
     */
    private static PackageStats getPackageStats() {
        PackageStats result = null;

        try {
            if (hasPermission("android.permission.GET_PACKAGE_SIZE")) {
                PackageStateAccess packageAccess = ServiceRegistry.getRoamingProvider();
                CountDownLatch latch = new CountDownLatch(1);
                PackageDetails details = packageAccess.getPackageStateForUid(RoMonitor.getPackageName(), 4096);
                Method method = packageAccess.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                if (details != null && method != null) {
                    // A one-element array lets the anonymous observer hand its result back,
                    // because captured locals must be effectively final.
                    PackageStats[] statsHolder = new PackageStats[1];
                    method.invoke(packageAccess, details.getPackageName(), new IPackageStatsObserver.Stub() {
                        @Override
                        public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                            try {
                                statsHolder[0] = stats;
                            } catch (Exception e) {
                                RoMonitor.logException(e);
                            } finally {
                                // Counted down in finally so the waiting thread is released even
                                // if storing the stats fails.
                                latch.countDown();
                            }

                        }
                    });
                    latch.await(100L, TimeUnit.MILLISECONDS);
                    result = statsHolder[0];
                }
            }
        } catch (NoSuchMethodException e) {
        } catch (Exception e) {
            RoMonitor.logException(e);
        }

        return result;
    }


    /**
     * Turns each PackageDetails value of map into an AppProcessInfo with its package name and uid;
     * the keys are ignored.
     */
    private static List toProcessInfoList(Map map) {
        ArrayList processes = new ArrayList();
        Iterator iterator = map.values().iterator();

        while (iterator.hasNext()) {
            PackageDetails details = (PackageDetails) iterator.next();
            processes.add(new AppProcessInfo(details.getPackageName(), details.getUid()));
        }

        return processes;
    }


    /**
     * The branch matches getProcessInfoSource: multi-process mode reads running app processes, and
     * otherwise services and network history are merged.
     */
    public static List getRunningProcesses() {
        List processes = new ArrayList();
        if (!RoMonitor.getInstance().isMultiProcess()) {
            processes = getRunningServiceProcesses();
        } else {
            Iterator iterator = ServiceRegistry.getAppInfoProvider()
                    .getRunningAppProcesses()
                    .iterator();

            while (iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) iterator.next();
                processes.add(new AppProcessInfo(info));
            }
        }

        return processes;
    }


    /**
     * Outside multi-process mode the config's isProc flag picks PROCESS_STATS over SIG_TRAFFIC.
     * getRunningProcesses takes the same service-based path in both cases.
     */
    public static AppProcessInfo.ProcessInfoType getProcessInfoSource() {
        return RoMonitor.getInstance().isMultiProcess()
                ? AppProcessInfo.ProcessInfoType.RUNNING_APP_PROC_INFO :
                (RoMonitor.getConfig().isProc()
                        ? AppProcessInfo.ProcessInfoType.PROCESS_STATS
                        : AppProcessInfo.ProcessInfoType.SIG_TRAFFIC);
    }

    /**
     * Builds one entry per uid, so the output has no duplicate uids and its order follows HashMap
     * iteration.
     */
    private static List getRunningServiceProcesses() {
        ArrayList processes = new ArrayList();
        HashMap processesByUid = new HashMap();
        String recentPackage = getRecentTrafficLog();
        ProcessInfoSource source = ServiceRegistry.getAppInfoProvider();

        try {
            // 200 is passed to getRunningServices. Services that share a uid overwrite each other,
            // so the last one seen is kept, and a failure while listing is logged before the
            // history is merged.
            Iterator iterator = source.getRunningServices(200).iterator();

            while (iterator.hasNext()) {
                ActivityManager.RunningServiceInfo info = (ActivityManager.RunningServiceInfo) iterator.next();
                processesByUid.put(info.uid, new AppProcessInfo(info));
            }
        } catch (Exception e) {
            RoMonitor.logException(e);
        }

        MonitorManager monitorManager = RoMonitor.getMonitorManager();
        if (monitorManager != null) {
            Iterator iterator = (StorageInfo.toProcessInfoList(monitorManager.getNetworkHistory().getEntries())).iterator();

            while (iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo info = (AppProcessInfo) iterator.next();
                // History entries only fill uids that no running service covered. AppProcessInfo
                // is read through its RunningAppProcessInfo type to get the uid field.
                if (!processesByUid.containsKey(info.uid)) {
                    processesByUid.put(info.uid, info);
                }
            }
        }

        if (!processesByUid.isEmpty()) {
            Iterator iterator = processesByUid.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                // the most recently used package is reported as foreground
                if (Objects.equals(((AppProcessInfo) entry.getValue()).processName, recentPackage)) {
                    ((AppProcessInfo) entry.getValue()).importance = 100;
                }

                processes.add((AppProcessInfo) entry.getValue());
            }
        }

        return processes;
    }

    /**
     * Queries the default storage volume for this process's uid. An exception is logged and gives
     * null.
     */
    private static StorageStats getStorageStats() {
        StorageStats stats = null;

        try {
            stats = ServiceRegistry.getTelephonyProvider().queryStorageStats(StorageManager.UUID_DEFAULT, android.os.Process.myUid());
        } catch (Exception e) {
            RoMonitor.logException(e);
        }

        return stats;
    }


    public static String getExternalTotalSpace() {
        String space = null;
        if (isExternalStorageMounted()) {
            File directory = Environment.getExternalStorageDirectory();
            if (directory != null && directory.exists()) {
                StatFs fs = new StatFs(directory.getPath());
                long blockSize = (long) fs.getBlockSize();
                space = Long.toString(fs.getBlockCount() * blockSize);
            }
        }

        return space;
    }


    /**
     * Total size is block count times block size; returns an empty string when the data directory
     * is missing.
     */
    public static String getDataTotalSpace() {
        File directory = Environment.getDataDirectory();
        if (directory != null) {
            if (directory.exists()) {
                StatFs fs = new StatFs(directory.getPath());
                return Long.toString(fs.getBlockCount() * (long) fs.getBlockSize());
            }
        }

        return "";
    }


    public static boolean isDebuggable(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getApplicationContext().getApplicationInfo();
            if (applicationInfo != null) {
                // 2 is the value of ApplicationInfo.FLAG_DEBUGGABLE.
                return (applicationInfo.flags & 2) != 0;
            }
        } catch (Exception e) {
            RoMonitor.logException(e);
        }

        return false;
    }

    /**
     * Accepts both mounted and mounted_ro, so read-only external storage still reports space and
     * path.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return "mounted".equals(state) || "mounted_ro".equals(state);
    }


    public static long getNanoTime() {
        return ServiceRegistry.getTimeSource().getNanoTime();
    }


    public static Date getCurrentDate() {
        return ServiceRegistry.getTimeSource().getCurrentDate();
    }

    /**
     * Byte sizes for the app. dbSize is the database file length, or -1 when it could not be read.
     */
    public static class AppStorageSizes {
        public long appSize;
        public long cacheSize;
        public long dataSize;
        public long dbSize;

        public AppStorageSizes(long appSize, long dataSize, long cacheSize, long dbSize) {
            this.appSize = appSize;
            this.dataSize = dataSize;
            this.cacheSize = cacheSize;
            this.dbSize = dbSize;
        }
    }
}
