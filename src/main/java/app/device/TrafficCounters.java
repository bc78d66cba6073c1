package app.device;

/**
 * Used with NetworkTrafficReader.
 * Stores byte values, -1 meaning unknown.
 *
 */
public class TrafficCounters {
    /**
     * The fields are public, so direct writes bypass the rule in the add methods that -1 means
     * unknown.
     */
    public long mobileRx;
    public long mobileTx;
    public long wifiRx;
    public long wifiTx;

    /**
     * Negative inputs are ignored. The first non-negative value replaces the -1 marker instead of
     * adding to it, so -1, then 100, then 50 gives 150.
     */
    public void addMobileTraffic(long rx, long tx) {
        if (rx >= 0) {
            if (mobileRx >= 0) {
                mobileRx += rx;
            } else {
                mobileRx = rx;
            }
        }
        if (tx >= 0) {
            if (mobileTx >= 0) {
                mobileTx += tx;
            } else {
                mobileTx = tx;
            }
        }
    }

    public void addWifiTraffic(long rx, long tx) {
        if (rx >= 0) {
            if (wifiRx >= 0) {
                wifiRx += rx;
            } else {
                wifiRx = rx;
            }
        }
        if (tx >= 0) {
            if (wifiTx >= 0) {
                wifiTx += tx;
            } else {
                wifiTx = tx;
            }
        }
    }

    /**
     * Mobile Received bytes.
     *
     * @return zero if unknown (never less than zero)
     */
    public long getMobileRx() {
        if (mobileRx < 0) {
            return 0;
        }
        return mobileRx;
    }

    /**
     * Mobile Transmitted bytes.
     *
     * @return zero if unknown (never less than zero)
     */
    public long getMobileTx() {
        if (mobileTx < 0) {
            return 0;
        }
        return mobileTx;
    }

    /**
     * Collective of all Received bytes.
     * zero if unknown (never less than zero)
     */
    public long getTotalRx() {
        // Unknown parts count as zero, so the total cannot tell unknown traffic from no traffic.
        return getWifiRx() + getMobileRx();
    }

    /**
     * Collective of all Transmitted bytes.
     * zero if unknown (never less than zero)
     */
    public long getTotalTx() {
        return getWifiTx() + getMobileTx();
    }

    /**
     * WLAN Received bytes.
     *
     * @return zero if unknown (never less than zero)
     */
    public long getWifiRx() {
        if (wifiRx < 0) {
            return 0;
        }
        return wifiRx;
    }

    /**
     * WLAN Transmitted bytes.
     *
     * @return zero if unknown (never less than zero)
     */
    public long getWifiTx() {
        if (wifiTx < 0) {
            return 0;
        }
        return wifiTx;
    }

    /**
     * Every counter starts as unknown.
     */
    public TrafficCounters() {
        reset();
    }

    /**
     * Resets all counters to unknown (-1).
     */
    public void reset() {
        wifiRx = -1;
        wifiTx = -1;
        mobileRx = -1;
        mobileTx = -1;
    }
}
