/*
 * Holds mobile and Wi-Fi receive and transmit byte counts as public mutable fields and changes
 * them in place. add and subtract apply another instance field by field, copyFrom overwrites all
 * four, and the getters sum receive plus transmit. Null arguments are ignored.
 */
package app.monitor;

public class TrafficCounters {
    public long mobileRx = 0L;
    public long mobileTx = 0L;
    public long wifiRx = 0L;
    public long wifiTx = 0L;

    public void add(TrafficCounters other) {
        if (other == null) return;
        this.mobileRx += other.mobileRx;
        this.mobileTx += other.mobileTx;
        this.wifiRx += other.wifiRx;
        this.wifiTx += other.wifiTx;
    }

    public void copyFrom(TrafficCounters other) {
        if (other == null) return;
        this.mobileRx = other.mobileRx;
        this.mobileTx = other.mobileTx;
        this.wifiRx = other.wifiRx;
        this.wifiTx = other.wifiTx;
    }

    public long getMobileTotal() {
        return mobileRx + mobileTx;
    }

    public long getWifiTotal() {
        return wifiRx + wifiTx;
    }

    /**
     * Nothing is clamped, so subtracting larger counts leaves negative fields.
     */
    public void subtract(TrafficCounters other) {
        if (other == null) return;
        this.mobileRx -= other.mobileRx;
        this.mobileTx -= other.mobileTx;
        this.wifiRx -= other.wifiRx;
        this.wifiTx -= other.wifiTx;
    }
}
