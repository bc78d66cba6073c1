package com.tm.monitoring;

import android.app.usage.NetworkStats;

/**
 * Creates empty buckets for {@link android.app.usage.NetworkStats} iteration.
 */
public abstract class NetworkStatsBuckets {

    /**
     * Returns a new empty bucket on each call. getNextBucket fills it in place, so one bucket
     * serves a whole iteration.
     */
    public static NetworkStats.Bucket createBucket() {
        return new NetworkStats.Bucket();
    }
}
