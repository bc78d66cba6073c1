package app.monitor;

import network.NetworkTypes;

/**
 * Duration spent on a network type. Each instance should
 * represent a unique combination of a timestamp, network type,
 * and roaming indicator.
 */
public class UsageRecord {
    public long timestamp = 0L;
    public int networkType = NetworkTypes.NetworkTypeEnum
            .UNKNOWN.getCode();
    public boolean roaming = false;
    /**
     * Filled with elapsed milliseconds by DataUsageHistory.saveSample; merge adds them up.
     */
    public long bytes = 0L;

    public NetworkTypes.NetworkType getNetworkType() {
        return NetworkTypes.fromCode(networkType);
    }

    /**
     * Merges the duration of the current record with the
     * duration of the specified record.
     */
    void merge(UsageRecord other) {
        this.bytes += other.bytes;
    }

    /**
     * bytes is left out so records for the same day, type and roaming state match when merging.
     * hashCode uses the same three fields to stay consistent with equals.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof UsageRecord) {
            UsageRecord other = (UsageRecord) o;
            result = other.timestamp == timestamp
                    && other.networkType == networkType
                    && other.roaming == roaming;
        }
        return result;
    }

    @Override
    public int hashCode() {
        int result = (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + networkType;
        result = 31 * result + (roaming ? 1 : 0);
        return result;
    }
}
