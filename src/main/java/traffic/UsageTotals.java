/*
 * Counters start at zero and can be built up from records, other totals, TrafficBase values or
 * single amounts. subtract can drive a counter below zero until clampNegatives floors it. The uid,
 * mobile and metered values are fixed at construction apart from metered, which is never changed
 * by the code here.
 */
package traffic;

/**
 * Aggregates mobile and WiFi traffic counters for a specific UID.
 */
public class UsageTotals {
    private final int uid;
    private final boolean mobile;
    private long mobileRx = 0L;
    private long mobileTx = 0L;
    private long wifiRx = 0L;
    private long wifiTx = 0L;
    private boolean metered;


    public UsageTotals(int appUid, boolean mobile, boolean metered) {
        this.uid = appUid;
        this.mobile = mobile;
        this.metered = metered;
    }

    /**
     * Routes by the record's mobile flag; negative record counts add 0 because the clamped getters
     * are used.
     */
    void addRecord(TrafficRecord p) {
        if (p.mobile) {
            this.mobileRx += p.getRxBytes();
            this.mobileTx += p.getTxBytes();
        } else {
            this.wifiRx += p.getRxBytes();
            this.wifiTx += p.getTxBytes();
        }
    }

    void addTotals(UsageTotals data) {
        this.mobileRx += data.mobileRx;
        this.mobileTx += data.mobileTx;
        this.wifiRx += data.wifiRx;
        this.wifiTx += data.wifiTx;
    }

    void addTraffic(TrafficBase data) {
        this.mobileRx += data.mobileRx;
        this.mobileTx += data.mobileTx;
        this.wifiRx += data.wifiRx;
        this.wifiTx += data.wifiTx;
    }

    public void addMobileRx(long amount) {
        this.mobileRx += amount;
    }

    public void addWifiRx(long amount) {
        this.wifiRx += amount;
    }

    public void addMobileTx(long amount) { this.mobileTx += amount; }

    public void addWifiTx(long amount) { this.wifiTx += amount; }

    public long getMobileTotal() {
        return this.mobileRx + this.mobileTx;
    }

    public long getMobileRx() {
        return this.mobileRx;
    }

    public long getWifiRx() {
        return this.wifiRx;
    }

    public long getMobileTx() {
        return this.mobileTx;
    }

    public long getWifiTx() {
        return this.wifiTx;
    }

    public int getUid() {
        return this.uid;
    }

    public long getWifiTotal() {
        return this.wifiRx + this.wifiTx;
    }

    public boolean isMobile() {
        return this.mobile;
    }

    /**
     * Floors each counter at 0 independently, for use after subtract.
     */
    void clampNegatives() {

        if (mobileRx < 0L) {
            mobileRx = 0L;
        }

        if (mobileTx < 0L) {
            mobileTx = 0L;
        }

        if (wifiRx < 0L) {
            wifiRx = 0L;
        }

        if (wifiTx < 0L) {
            wifiTx = 0L;
        }
    }


    /**
     * Copies only the four counters; uid, mobile and metered keep this object's values.
     */
    public void copyFrom(UsageTotals data) {
        this.mobileRx = data.mobileRx;
        this.mobileTx = data.mobileTx;
        this.wifiRx = data.wifiRx;
        this.wifiTx = data.wifiTx;
    }

    /**
     * Can leave negative counters: for example, 100 minus 150 leaves -50 until clampNegatives
     * runs.
     */
    void subtract(UsageTotals totals) {
        mobileRx -= totals.mobileRx;
        mobileTx -= totals.mobileTx;
        wifiRx -= totals.wifiRx;
        wifiTx -= totals.wifiTx;
    }

}
