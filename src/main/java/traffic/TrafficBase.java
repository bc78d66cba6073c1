/*
 * Base holder of mobile and Wi-Fi received and sent byte counters, with accumulation, a traffic
 * test, a shallow clone and a byte-formatted text form.
 */
package traffic;

import com.tm.util.ByteCountFormatter;
import com.tm.util.DebugLog;

public class TrafficBase implements Cloneable {
    protected long mobileRx = 0L;
    protected long mobileTx = 0L;
    protected long wifiRx = 0L;
    protected long wifiTx = 0L;

    public TrafficBase() {
    }

    /**
     * Adds to the mobile pair when mobile is true, otherwise to the Wi-Fi pair; the values are
     * added as given, with no check for negatives.
     */
    protected void add(long rx, long tx, boolean mobile) {
        if (mobile) {
            mobileRx += rx;
            mobileTx += tx;
        } else {
            wifiRx += rx;
            wifiTx += tx;

        }
    }

    protected boolean hasTraffic() {
        return mobileRx != 0L || mobileTx != 0L || wifiRx != 0L || wifiTx != 0L;
    }

    @Override
    public Object clone() {
        // If cloning throws, the failure is logged and null is returned instead of a copy.
        Object clone = null;
        try {
            clone = super.clone();
        } catch (CloneNotSupportedException e) {
            DebugLog.logDebug("RO.DataTrace", getClass().getSimpleName() + ".clone() failed: " + e.getMessage());
        }
        return clone;
    }

    @Override
    public String toString() {
        // Formats as "wifiRx/wifiTx  mobileRx/mobileTx", with Wi-Fi first and two spaces between
        // the pairs.
        return ByteCountFormatter.formatBytes((double) wifiRx, ByteCountFormatter.FormatStyle.INTEGER) + "/"
                + ByteCountFormatter.formatBytes((double) wifiTx, ByteCountFormatter.FormatStyle.INTEGER) + "  "
                + ByteCountFormatter.formatBytes((double) mobileRx, ByteCountFormatter.FormatStyle.INTEGER) + "/"
                + ByteCountFormatter.formatBytes((double) mobileTx, ByteCountFormatter.FormatStyle.INTEGER);
    }

    public TrafficBase(long mobileRx, long mobileTx, long wifiRx, long wifiTx) {
        this.mobileRx = mobileRx;
        this.mobileTx = mobileTx;
        this.wifiRx = wifiRx;
        this.wifiTx = wifiTx;
    }
}
