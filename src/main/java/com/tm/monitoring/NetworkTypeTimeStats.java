package com.tm.monitoring;

import network.NetworkTypes.NetworkType;

/**
 * Accumulates amounts per network class so the share of each class
 * in the total can be reported in percent.
 */
public class NetworkTypeTimeStats {

    private long totalBytes;
    private long bytes2g;
    private long bytes3g;
    private long bytes4g;
    private long bytes5g;
    private long bytesWifi;

    public NetworkTypeTimeStats() {
        this.totalBytes = 0L;
        this.bytes2g = 0L;
        this.bytes3g = 0L;
        this.bytes4g = 0L;
        this.bytes5g = 0L;
        this.bytesWifi = 0L;
    }

    /**
     * Computes the percentage of the total attributed to one network class,
     * rounded by {@link MonitorApi#roundToTwoDecimals}.
     * Returns {@code -1} when nothing has been recorded.
     *
     * @param bytes amount for the target network class (2g, 3g, 4g, 5g or wifi)
     * @return percentage 0-100, or -1 if total is zero
     */
    private double percentOf(double bytes) {
        // Example: 300 of 1200 for 4g gives 25.0. The five shares sum to about 100, apart from
        // rounding.
        if (totalBytes > 0) {
            return MonitorApi.roundToTwoDecimals(bytes * 100.0 / totalBytes);
        }
        return -1.0;
    }

    public double getPercent2g() {
        return percentOf(bytes2g);
    }

    public double getPercent3g() {
        return percentOf(bytes3g);
    }

    public double getPercent4g() {
        return percentOf(bytes4g);
    }

    public double getPercent5g() {
        return percentOf(bytes5g);
    }

    public double getPercentWifi() {
        return percentOf(bytesWifi);
    }

    // --- Appending ---

    /**
     * Adds an amount to the bucket that matches the given network class.
     * {@link NetworkType#UNKNOWN} is ignored.
     *
     * @param networkType one of 2g, 3g, 4g, 5g, wifi; unknown types are dropped
     * @param bytes amount to add
     */
    public void addBytes(NetworkType networkType, long bytes) {
        // UNKNOWN returns before the total is updated, so it never dilutes the other shares.
        if (networkType == NetworkType.UNKNOWN) {
            return;
        }

        totalBytes += bytes;

        switch (networkType) {
            case CLASS_2G:
                bytes2g += bytes;
                break;
            case CLASS_3G:
                bytes3g += bytes;
                break;
            case CLASS_4G:
                bytes4g += bytes;
                break;
            case CLASS_5G:
                bytes5g += bytes;
                break;
            case CLASS_WIFI:
                bytesWifi += bytes;
                break;
            case UNKNOWN:
            default:
                break;
        }
    }
}
