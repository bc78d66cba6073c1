/*
 * Answers per-uid received and transmitted byte queries, either straight from TrafficStats or from
 * maps built out of NetworkStats summaries. getUidBytes picks the source. The map path calls
 * refreshIfStale, where one thread at a time, at most once per two seconds of supplied time,
 * rebuilds the pending maps from the mobile and wifi queries and publishes them.
 */
package com.tm.monitoring;

import android.app.usage.NetworkStats;
import android.net.TrafficStats;
import android.os.Build;
import android.util.SparseArray;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import app.compat.ServiceRegistry;
import com.tm.util.MonitoringDatabase;
import app.time.TimeFormatter;
import netinfo.StorageInfo;
import platform.api.NetworkStatsAccess;

/**
 * Per-uid received and transmitted byte cache.
 * <p>
 * Before API 24 (unless the provider check allows otherwise) the values come
 * from {@link TrafficStats}; otherwise from mobile and wifi
 * {@link NetworkStats} summaries, refreshed at most every two seconds.
 * A uid without data yields -1.
 */
public abstract class TrafficBytesCache {

    /**
     * Published per-uid totals that the cached getters read. They are volatile, so a swap in
     * refreshStats reaches other threads as a whole map.
     */
    private static volatile SparseArray rxBytesByUid = new SparseArray();
    private static volatile SparseArray txBytesByUid = new SparseArray();
    /**
     * Filled only inside refreshStats while refreshLock is held, then assigned to the published
     * fields.
     */
    private static SparseArray pendingRxBytesByUid = new SparseArray();
    private static SparseArray pendingTxBytesByUid = new SparseArray();


    /**
     * Time of the last refresh attempt. Because it starts at 0, the first call with a timestamp
     * above 2000 refreshes.
     */
    private static long lastRefreshTime = 0;
    private static final Lock refreshLock = new ReentrantLock();

    public static Long getRxBytes(int uid) {
        return getRxBytesAt(uid, StorageInfo.getCurrentTimeMillis());
    }

    public static Long getRxBytesAt(int uid, long monotonicTimestamp) {
        return getUidBytes(uid, monotonicTimestamp, true);
    }

    private static Long getRxBytesCached(int uid, long monotonicTimestamp) {
        refreshIfStale(monotonicTimestamp);
        // A uid absent from the map yields -1, including before any refresh has filled it.
        return (Long)rxBytesByUid.get(uid, -1L);
    }

    /**
     * Returns the received ({@code rx}) or transmitted bytes of the given uid.
     */
    private static Long getUidBytes(int uid, long monotonicTimestamp, boolean rx) {
        // TrafficStats is used only below API 24 with the provider not granted. Every other case
        // reads the cached maps, even if refreshStats then does nothing.
        if(ServiceRegistry.getSdkVersion() < Build.VERSION_CODES.N &&
                !RoMonitor.getLocationProvider().isGranted()) {
            return rx ? TrafficStats.getUidRxBytes(uid)
                    : TrafficStats.getUidTxBytes(uid);
        } else {
            return rx ? getRxBytesCached(uid, monotonicTimestamp)
                    : getTxBytesCached(uid, monotonicTimestamp);
        }
    }

    public static Long getTxBytes(int uid) {
        return getTxBytesAt(uid, StorageInfo.getCurrentTimeMillis());
    }

    public static Long getTxBytesAt(int uid, long monotonicTimestamp) {
        return getUidBytes(uid, monotonicTimestamp, false);
    }

    private static Long getTxBytesCached(int uid, long monotonicTimestamp) {
        refreshIfStale(monotonicTimestamp);
        return (Long)txBytesByUid.get(uid, -1L);
    }

    private static void accumulateBuckets(NetworkStats networkStats) {
        NetworkStats.Bucket bucket = NetworkStatsBuckets.createBucket();
        while (networkStats != null && networkStats.hasNextBucket()) {
            final boolean hasBucketInfo = networkStats.getNextBucket(bucket);
            // Math.abs folds a negative uid onto its positive key, so their bytes add up together.
            int uid = Math.abs(bucket.getUid());
            if(hasBucketInfo) {
                accumulateBytes(pendingRxBytesByUid, uid, bucket.getRxBytes());
                accumulateBytes(pendingTxBytesByUid, uid, bucket.getTxBytes());
            }
        }
    }

    private static void accumulateBytes(SparseArray bytes, int key, long value) {
        // A new key is appended; an existing key gets the value added, so buckets from the mobile
        // and wifi queries sum per uid.
        if (bytes.indexOfKey(key) < 0) {
            bytes.append(key, value);
        } else {
            bytes.put(key, (Long) bytes.get(key, 0L) + value);
        }
    }

    /**
     * Rebuilds the per-uid byte arrays from the mobile and wifi summaries.
     */
    private static void refreshStats() {
        // When this check fails nothing changes, so the maps keep their last contents (empty at
        // start) and lookups return -1.
        if(ServiceRegistry.getSdkVersion() >= Build.VERSION_CODES.M && RoMonitor.getLocationProvider().isGranted()) {
            final long monotonicTimeMillis = StorageInfo.getCurrentTimeMillis();

            final long ts2 = TimeFormatter.getIntervalEnd(monotonicTimeMillis);
            final long startTime = TimeFormatter.getIntervalStart(monotonicTimeMillis);

            String simCountry = ServiceRegistry.getSignalProvider().getSubscriberId();
            try {

                NetworkStatsAccess locationProvider = ServiceRegistry.getLocationProvider();

                // New arrays are filled by the queries and swapped in afterwards. If a query throws,
                // the partial totals stay until the next refresh.
                pendingRxBytesByUid = new SparseArray();
                pendingTxBytesByUid = new SparseArray();

                NetworkStats pkgMNetworkStats = locationProvider.queryDeviceSummary(MonitoringDatabase.NetworkType.MOBILE, simCountry, startTime, ts2);
                if(pkgMNetworkStats != null){
                    accumulateBuckets(pkgMNetworkStats);
                    pkgMNetworkStats.close();
                }

                NetworkStats pkgWNetworkStats = locationProvider.queryDeviceSummary(MonitoringDatabase.NetworkType.WIFI,"", startTime, ts2);
                if(pkgWNetworkStats != null) {
                    accumulateBuckets(pkgWNetworkStats);
                    pkgWNetworkStats.close();
                }

            } catch (Exception e) {
                RoMonitor.logException(e);
            }
            rxBytesByUid = pendingRxBytesByUid;
            txBytesByUid = pendingTxBytesByUid;
        }
    }

    private static void refreshIfStale(long monotonicTimeMillis) {
        // With tryLock, a caller that finds a refresh underway skips it and reads the maps as they
        // stand, without blocking.
        if(refreshLock.tryLock()) {
            try {
                // Math.abs also makes a timestamp more than two seconds before the last one stale.
                // For example, last 10000 with now 12500 refreshes; with now 11500 it does not.
                final long timeSinceLastRefresh = Math.abs(monotonicTimeMillis - TrafficBytesCache.lastRefreshTime);
                if (timeSinceLastRefresh > 2000L) {
                    // Set before refreshStats runs, so a refresh that fails or skips still holds
                    // off the next one for two seconds.
                    TrafficBytesCache.lastRefreshTime = monotonicTimeMillis;
                    refreshStats();
                }
            } finally {
                refreshLock.unlock();
            }
        }
    }
}
