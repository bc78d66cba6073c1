/*
 * Immutable snapshot of one traffic bucket, created only through fromSample. Equality and hashing
 * cover all six fields, so records built from identical buckets compare equal and hash alike.
 */
package usage;

import traffic.DataUsageReader;

public class UsageRecord {
    private boolean active = false;
    private long endTime = 0;
    /**
     * These -1 defaults are always overwritten, because fromSample is the only way to create a
     * record.
     */
    private long mobileBytes = -1;
    private int type = -1;
    private long startTime = 0;
    private long wifiBytes = -1;

    public static UsageRecord fromSample(DataUsageReader.TrafficBucket trafficBucket) {
        UsageRecord record = new UsageRecord();
        record.startTime = trafficBucket.getStartTs();
        record.endTime = trafficBucket.getEndTs();
        record.type = trafficBucket.getType();
        // mobileBytes takes the bucket's received bytes, and wifiBytes takes its transmitted
        // bytes.
        record.mobileBytes = trafficBucket.getRxBytes();
        record.wifiBytes = trafficBucket.getTxBytes();
        // active is true only for a roaming value of exactly 2.
        record.active = trafficBucket.getRoaming() == 2;
        return record;
    }

    private UsageRecord() {

    }

    public int getType() {
        return type;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result;
        if (this == obj) {
            result = true;
        } else {
            if ((obj == null) || (getClass() != obj.getClass())) {
                result = false;
            } else {
                UsageRecord record = (UsageRecord) obj;
                if (startTime != record.startTime) {
                    result = false;
                } else if (endTime != record.endTime) {
                    result = false;
                } else if (type != record.type) {
                    result = false;
                } else if (mobileBytes != record.mobileBytes) {
                    result = false;
                } else if (wifiBytes != record.wifiBytes) {
                    result = false;
                } else {
                    // The boolean is compared last, after every earlier field has matched.
                    result = (active != record.active) ? false : true;
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Each long is folded into an int by XOR-ing its high and low halves, the same as
        // Long.hashCode. The result is then mixed with the usual factor 31.
        int result = (int) (startTime ^ (startTime >>> 32));
        result = (result * 31) + (int) (endTime ^ (endTime >>> 32));
        result = (result * 31) + type;
        result = (result * 31) + (int) (mobileBytes ^ (mobileBytes >>> 32));
        result = (result * 31) + (int) (wifiBytes ^ (wifiBytes >>> 32));
        result = (result * 31) + (active ? 1 : 0);
        return result;
    }
}
