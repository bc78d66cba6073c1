/*
 * Holds an immutable copy of one physical channel configuration, stamped with the time it was
 * taken. The factory's fromConfig reads every field from an Android PhysicalChannelConfig and adds
 * the current time from StorageInfo. serialize then writes the eleven values to a JsonBuilder
 * under fixed keys. equals, hashCode and toString all cover the same eleven fields, timestamp
 * included, so two captures of an unchanged configuration at different moments compare as
 * different.
 */
package app.network;

import android.telephony.PhysicalChannelConfig;
import json.JsonBuilder;
import json.JsonSerializable;
import netinfo.StorageInfo;

public final class PhysicalChannelSnapshot implements JsonSerializable {

    /**
     * Capture time in milliseconds from StorageInfo, not a value read from the configuration.
     */
    private final long timestamp;
    private final int cellBandwidthDownlinkKhz;
    private final int cellBandwidthUplinkKhz;
    private final int downlinkChannelNumber;
    private final int uplinkChannelNumber;
    private final int band;
    private final int downlinkFrequencyKhz;
    private final int uplinkFrequencyKhz;
    private final int physicalCellId;
    private final int networkType;
    private final int connectionStatus;

    /**
     * Parameters come in downlink-then-uplink pairs for bandwidth, channel number and frequency.
     * Because all are plain ints, swapping a pair would silently mix the two directions.
     */
    public PhysicalChannelSnapshot(
            long timestamp,
            int downlinkCellBandwidthKhz,
            int uplinkCellBandwidthKhz,
            int downlinkChannelNumber,
            int uplinkChannelNumber,
            int band,
            int downlinkFrequencyKhz,
            int uplinkFrequencyKhz,
            int physicalCellId,
            int networkType,
            int connectionState) {

        this.timestamp = timestamp;
        cellBandwidthDownlinkKhz = downlinkCellBandwidthKhz;
        cellBandwidthUplinkKhz = uplinkCellBandwidthKhz;
        this.downlinkChannelNumber = downlinkChannelNumber;
        this.uplinkChannelNumber = uplinkChannelNumber;
        this.band = band;
        this.downlinkFrequencyKhz = downlinkFrequencyKhz;
        this.uplinkFrequencyKhz = uplinkFrequencyKhz;
        this.physicalCellId = physicalCellId;
        this.networkType = networkType;
        connectionStatus = connectionState;
    }

    /**
     * A null builder throws through the Kotlin null check before anything is written. The key
     * names are part of the output format: the bandwidth keys are spelled downlinkCellBandwKhz and
     * uplinkCellBandwKhz, differing from the field names, and ts carries the timestamp.
     */
    @Override
    public void serialize(JsonBuilder message) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");

        message
                .putLong("ts", timestamp)
                .putInt("downlinkCellBandwKhz", cellBandwidthDownlinkKhz)
                .putInt("uplinkCellBandwKhz", cellBandwidthUplinkKhz)
                .putInt("downlinkChannelNumber", downlinkChannelNumber)
                .putInt("uplinkChannelNumber", uplinkChannelNumber)
                .putInt("band", band)
                .putInt("downlinkFrequencyKhz", downlinkFrequencyKhz)
                .putInt("uplinkFrequencyKhz", uplinkFrequencyKhz)
                .putInt("physicalCellId", physicalCellId)
                .putInt("networkType", networkType)
                .putInt("connectionStatus", connectionStatus)
        ;
    }

    /**
     * Compares every field with == and returns at the first mismatch; any object not of this
     * class, null included, is unequal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof PhysicalChannelSnapshot)) {
            return false;
        }

        var o = (PhysicalChannelSnapshot) other;
        if (timestamp != o.timestamp) {
            return false;
        }
        if (cellBandwidthDownlinkKhz != o.cellBandwidthDownlinkKhz) {
            return false;
        }
        if (cellBandwidthUplinkKhz != o.cellBandwidthUplinkKhz) {
            return false;
        }
        if (downlinkChannelNumber != o.downlinkChannelNumber) {
            return false;
        }
        if (uplinkChannelNumber != o.uplinkChannelNumber) {
            return false;
        }
        if (band != o.band) {
            return false;
        }
        if (downlinkFrequencyKhz != o.downlinkFrequencyKhz) {
            return false;
        }
        if (uplinkFrequencyKhz != o.uplinkFrequencyKhz) {
            return false;
        }
        if (physicalCellId != o.physicalCellId) {
            return false;
        }
        if (networkType != o.networkType) {
            return false;
        }
        return connectionStatus == o.connectionStatus;
    }

    /**
     * Folds the fields in the same order as equals with multiplier 31, so equal snapshots always
     * hash alike.
     */
    @Override
    public int hashCode() {
        var result = Long.hashCode(timestamp);
        result = result * 31 + Integer.hashCode(cellBandwidthDownlinkKhz);
        result = result * 31 + Integer.hashCode(cellBandwidthUplinkKhz);
        result = result * 31 + Integer.hashCode(downlinkChannelNumber);
        result = result * 31 + Integer.hashCode(uplinkChannelNumber);
        result = result * 31 + Integer.hashCode(band);
        result = result * 31 + Integer.hashCode(downlinkFrequencyKhz);
        result = result * 31 + Integer.hashCode(uplinkFrequencyKhz);
        result = result * 31 + Integer.hashCode(physicalCellId);
        result = result * 31 + Integer.hashCode(networkType);
        return result * 31 + Integer.hashCode(connectionStatus);
    }

    /**
     * The text starts with the prefix NPPhysicalChannelConfig and lists the fields as name=value,
     * with the timestamp under ts.
     */
    @Override
    public String toString() {
        return "NPPhysicalChannelConfig(ts=" + timestamp + ", cellBandwidthDownlinkKhz="
             + cellBandwidthDownlinkKhz + ", cellBandwidthUplinkKhz=" + cellBandwidthUplinkKhz
             + ", downlinkChannelNumber=" + downlinkChannelNumber + ", uplinkChannelNumber="
             + uplinkChannelNumber + ", band=" + band + ", downlinkFrequencyKhz="
             + downlinkFrequencyKhz + ", uplinkFrequencyKhz=" + uplinkFrequencyKhz
             + ", physicalCellId=" + physicalCellId + ", networkType=" + networkType
             + ", connectionStatus=" + connectionStatus + ")";
    }

    /**
     * Single shared factory instance; the null argument only selects the marker constructor.
     */
    public static final Companion FACTORY = new Companion(null);

    /**
     * Stateless holder for the factory method. The public constructor follows the Kotlin
     * marker-argument convention, ignores its argument and delegates to the private one.
     */
    public static final class Companion {
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        /**
         * Copies each getter in constructor order; config must not be null or the Kotlin check
         * throws. The current time is read at the call, so the snapshot records when it was
         * converted, not when the platform produced the configuration.
         */
        public final PhysicalChannelSnapshot fromConfig(PhysicalChannelConfig config) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(config, "config");
            return new PhysicalChannelSnapshot(
                    StorageInfo.getCurrentTimeMillis(),
                    config.getCellBandwidthDownlinkKhz(),
                    config.getCellBandwidthUplinkKhz(),
                    config.getDownlinkChannelNumber(),
                    config.getUplinkChannelNumber(),
                    config.getBand(),
                    config.getDownlinkFrequencyKhz(),
                    config.getUplinkFrequencyKhz(),
                    config.getPhysicalCellId(),
                    config.getNetworkType(),
                    config.getConnectionStatus()
            );
        }
    }
}
