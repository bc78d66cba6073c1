/*
 * Holds one traffic measurement: received and sent bytes, baselines saved before scaling, timing
 * fields, and mobile, Wi-Fi and connected flags that encode a 0–7 state. The 10-argument
 * constructor decodes the state and getState encodes it back. Scaling divides the current counts
 * and keeps the pre-scaling values as baselines, and the over-baseline getters report the
 * difference. Calendar helpers map the timestamp to a billing cycle. accumulate folds an earlier
 * record into this one. Comparisons and totals use getters that treat negative counts as zero.
 */
package traffic;

import java.util.Calendar;
import java.util.GregorianCalendar;
import netinfo.StorageInfo;

public class TrafficRecord {
    long firstSeen;
    long lastSeen;
    long rxBytes;
    long txBytes;
    long rxBaseline;
    long txBaseline;
    long timestamp;
    long windowEnd;
    long packetCount;
    int sessions;
    boolean mobile;
    boolean connected;
    boolean wifi;
    boolean roaming;
    boolean initialized;
    boolean valid;

    /**
     * Only used by copy, which fills in every field afterwards.
     */
    private TrafficRecord() {
        this.initialized = false;
    }

    /**
     * Divides only when the factor is above 1, first saving the unscaled count as the baseline.
     * For example, rxBytes 1000 with a factor of 4 gives rxBaseline 1000 and rxBytes 250. A factor
     * of 1 or less, or NaN, leaves both fields unchanged.
     */
    public void scaleRx(double value) {
        if (value > 1.0d) {
            this.rxBaseline = this.rxBytes;
            this.rxBytes = (long)((double)this.rxBytes / value);
        }
    }

    public void scaleTx(double value) {
        // An infinite factor zeroes the count directly and still saves the baseline.
        if (value == Double.POSITIVE_INFINITY) {
            this.txBaseline = this.txBytes;
            this.txBytes = 0L;
        } else if (value > 1.0d) {
            this.txBaseline = this.txBytes;
            this.txBytes = (long)((double)this.txBytes / value);
        }
    }

    /**
     * Compares the sums of the clamped getters, so negative counts count as 0.
     */
    int compareTotal(TrafficRecord record) {
        long ours = getRxBytes() + getTxBytes();
        long theirs = record.getRxBytes() + record.getTxBytes();

        if (ours > theirs) {
            return 1;
        }
        return ours == theirs ? 0 : -1;
    }

    int compareRx(TrafficRecord record) {
        long ours = getRxBytes();
        long theirs = record.getRxBytes();

        if (ours > theirs) {
            return 1;
        }
        return ours == theirs ? 0 : -1;
    }


    int compareTx(TrafficRecord record) {
        long ours = getTxBytes();
        long theirs = record.getTxBytes();

        if (ours > theirs) {
            return 1;
        }
        return ours == theirs ? 0 : -1;
    }


    /**
     * Reads the raw fields, so negative counts do not count as traffic.
     */
    boolean hasTraffic() {
        return (this.txBytes > 0L || this.rxBytes > 0L);
    }

    /**
     * Copies every field, including initialized and both baselines.
     */
    public TrafficRecord copy() {
        TrafficRecord that = new TrafficRecord();
        that.rxBytes = this.rxBytes;
        that.txBytes = this.txBytes;
        that.wifi = this.wifi;
        that.connected = this.connected;
        that.mobile = this.mobile;
        that.valid = this.valid;
        that.roaming = this.roaming;
        that.rxBaseline = this.rxBaseline;
        that.timestamp = this.timestamp;
        that.firstSeen = this.firstSeen;
        that.lastSeen = this.lastSeen;
        that.windowEnd = this.windowEnd;
        that.sessions = this.sessions;
        that.txBaseline = this.txBaseline;
        that.packetCount = this.packetCount;
        that.initialized = this.initialized;

        return that;
    }

    /**
     * Floors negative counts at 0.
     */
    long getRxBytes() {
        return this.rxBytes <= 0L ? 0L : this.rxBytes;
    }

    long getTxBytes() {
        return this.txBytes <= 0L ? 0L : this.txBytes;
    }

    public boolean isWifi() {
        return this.wifi;
    }

    /**
     * Difference removed by scaleRx. It is 0 unless the record is connected and has a positive
     * baseline; for example, baseline 1000 and rxBytes 250 give 750.
     */
    long getRxOverBaseline() {
        return !this.connected || this.rxBaseline <= 0L ? 0L : this.rxBaseline - this.rxBytes;
    }

    long getTxOverBaseline() {
        return !this.connected || this.txBaseline <= 0L ? 0L : this.txBaseline - this.txBytes;
    }

    /**
     * Mutates and returns the caller's calendar. If the timestamp's day of month is before
     * billingDay, only the month moves back by one; the day is not set to billingDay.
     */
    GregorianCalendar billingCycleStart(int billingDay, GregorianCalendar cal){
        cal.setTimeInMillis(this.timestamp);
        if (cal.get(Calendar.DAY_OF_MONTH) < billingDay) {
            cal.add(Calendar.MONTH, -1);
        }
        return cal;
    }

    GregorianCalendar timestampCalendar(GregorianCalendar cal) {
        cal.setTimeInMillis(this.timestamp);
        return cal;
    }

    /**
     * Returns the baseline saved by scaleRx, which is 0 until a scale above 1 has been applied.
     */
    public long getRxTotal() {
        return rxBaseline;
    }

    public long getTxTotal() {
        return txBaseline;
    }

    /**
     * Encodes the flags as 4 if connected, plus 2 if mobile, plus 1 if not Wi-Fi. For example,
     * mobile, not Wi-Fi and connected give 4 + 2 + 1 = 7. The eight branches cover every
     * combination, so the final return is not reached.
     */
    public int getState() {
        if (this.mobile && this.wifi && !this.connected) {
            return 2;
        } else if (this.mobile && !this.wifi && !this.connected) {
            return 3;
        } else if (!this.mobile && this.wifi && !this.connected) {
            return 0;
        } else if (!this.mobile && !this.wifi && !this.connected) {
            return 1;
        } else if (this.mobile && this.wifi && this.connected) {
            return 6;
        } else if (this.mobile && !this.wifi && this.connected) {
            return 7;
        } else if (!this.mobile && this.wifi && this.connected) {
            return 4;
        } else if (!this.mobile && !this.wifi && this.connected) {
            return 5;
        }

        return 0;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Overwrites both calendars: a gets the current time and b gets this record's timestamp. Each
     * is moved back a month if its day of month is before cycleDay, and then their month and year
     * are compared.
     */
    boolean isSameCycle(int cycleDay, Calendar a, Calendar b) {
        a.setTimeInMillis(StorageInfo.getCurrentTimeMillis());
        b.setTimeInMillis(this.timestamp);

        if (a.get(Calendar.DAY_OF_MONTH) < cycleDay) {
            a.add(Calendar.MONTH, -1);
        }

        if (b.get(Calendar.DAY_OF_MONTH) < cycleDay) {
            b.add(Calendar.MONTH, -1);
        }

        return b.get(Calendar.MONTH) == a.get(Calendar.MONTH) && b.get(Calendar.YEAR) == a.get(Calendar.YEAR);
    }

    /**
     * Sums the byte, baseline and packet counters, and takes the first-seen, last-seen, window-end
     * and roaming values from the earlier record.
     */
    public void accumulate(TrafficRecord earlierRecord) {
        this.firstSeen = earlierRecord.firstSeen;
        this.rxBytes += earlierRecord.rxBytes;
        this.txBytes += earlierRecord.txBytes;
        this.rxBaseline += earlierRecord.rxBaseline;
        this.txBaseline += earlierRecord.txBaseline;
        this.lastSeen = earlierRecord.lastSeen;
        this.windowEnd = earlierRecord.windowEnd;
        this.packetCount += earlierRecord.packetCount;
        this.roaming = earlierRecord.roaming;

        // After the assignment above, firstSeen is the earlier record's firstSeen. If that equals
        // the earlier record's timestamp, one session is not added; for example, 3 sessions add 2
        // and 0 sessions add none. Otherwise all of its sessions are added.
        if (this.firstSeen == earlierRecord.timestamp && earlierRecord.sessions > 0) {
            this.sessions += earlierRecord.sessions - 1;
        } else if (this.firstSeen != earlierRecord.timestamp) {
            this.sessions += earlierRecord.sessions;
        }
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean sameKind(TrafficRecord other) {
        return this.wifi == other.wifi && this.mobile == other.mobile;
    }

    /**
     * Assigns by position: start to timestamp, now to firstSeen, accumulated to lastSeen, ts to
     * windowEnd, win to packetCount, ip to sessions and the valid argument to roaming. The valid
     * field is always set true and both baselines start at 0.
     */
    public TrafficRecord(long start, long now, long rx, long accumulated, long tx, long ts, int state, long win,
                         int ip, boolean valid) {
        this.timestamp = start;
        this.firstSeen = now;
        this.rxBytes = rx;
        this.lastSeen = accumulated;
        this.txBytes = tx;
        this.windowEnd = ts;
        this.rxBaseline = 0L;
        this.txBaseline = 0L;
        this.valid = true;
        this.packetCount = win;
        this.sessions = ip;
        this.roaming = valid;

        // Decodes the state by the same table as getState. Any value outside 0–7 sets all three
        // flags true, which getState reports as 6.
        switch(state) {
            case 0:
                this.mobile = false;
                this.wifi = true;
                this.connected = false;
                break;
            case 1:
                this.mobile = false;
                this.wifi = false;
                this.connected = false;
                break;
            case 2:
                this.mobile = true;
                this.wifi = true;
                this.connected = false;
                break;
            case 3:
                this.mobile = true;
                this.wifi = false;
                this.connected = false;
                break;
            case 4:
                this.mobile = false;
                this.wifi = true;
                this.connected = true;
                break;
            case 5:
                this.mobile = false;
                this.wifi = false;
                this.connected = true;
                break;
            case 6:
                this.mobile = true;
                this.wifi = true;
                this.connected = true;
                break;
            case 7:
                this.mobile = true;
                this.wifi = false;
                this.connected = true;
                break;
            default:
                this.mobile = true;
                this.wifi = true;
                this.connected = true;
        }

        this.initialized = true;
    }

    /**
     * Builds an empty record with zero counts. The connected argument goes to the wifi flag, while
     * connected and valid are both set false, and initialized keeps its default false.
     */
    public TrafficRecord(long date, long start, long end, boolean mobile, boolean connected) {
        this.timestamp = date;
        this.firstSeen = date;
        this.txBytes = 0L;
        this.rxBytes = 0L;
        this.lastSeen = start;
        this.windowEnd = end;
        this.mobile = mobile;
        this.connected = false;
        this.wifi = connected;
        this.valid = false;
        this.packetCount = 0L;
        this.sessions = 0;
        this.roaming = false;
    }

}
