/*
 * Captures the readings of one platform MloLink as an immutable value of six integers: band, link
 * id, channel, RSSI, and receive and transmit speeds. The nested factory copies them out of an
 * MloLink, and serialize writes them to a JsonBuilder under keys matching the field names.
 * Equality and hashing compare all six fields.
 */
package app.wifi;

import android.net.wifi.MloLink;

import com.tm.util.SafeEvaluator;

import json.JsonBuilder;
import json.JsonSerializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MloLinkInfo implements JsonSerializable {
    private final int band;
    private final int channel;
    /**
     * Stateless shared instance that WifiInfoSnapshot uses to convert each MloLink.
     */
    public static final Factory FACTORY = new Factory(null);
    private final int linkId;
    private final int rssi;
    private final int rxLinkSpeedMbps;
    private final int txLinkSpeedMbps;

    public MloLinkInfo(int band, int linkId, int channel, int rssi, int rxLinkSpeedMbps, int txLinkSpeedMbps) {
        this.band = band;
        this.linkId = linkId;
        this.channel = channel;
        this.rssi = rssi;
        this.rxLinkSpeedMbps = rxLinkSpeedMbps;
        this.txLinkSpeedMbps = txLinkSpeedMbps;
    }

    public static final class Factory {
        /**
         * The marker argument is ignored; this constructor only lets the static FACTORY field
         * reach the private one.
         */
        public Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Factory() {
        }

        // Values needing API 34 fall back to -1 on older devices.
        public final MloLinkInfo fromMloLink(MloLink mloLink) {
            Intrinsics.checkNotNullParameter(mloLink, "mloLink");
            // Band, link id and channel are read on every API level. The three gated values arrive
            // boxed from SafeEvaluator and are unwrapped through Number. On an API 33 device, for
            // example, rssi, rxLinkSpeedMbps and txLinkSpeedMbps all come out as -1.
            return new MloLinkInfo(mloLink.getBand(), mloLink.getLinkId(), mloLink.getChannel(), ((Number) SafeEvaluator.valueIfApiAtLeast(this, 34, -1, receiver -> mloLink.getRssi())).intValue(), ((Number) SafeEvaluator.valueIfApiAtLeast(this, 34, -1, receiver -> mloLink.getRxLinkSpeedMbps())).intValue(), ((Number) SafeEvaluator.valueIfApiAtLeast(this, 34, -1, receiver -> mloLink.getTxLinkSpeedMbps())).intValue());
        }
    }

    @Override
    public void serialize(JsonBuilder message) {
        Intrinsics.checkNotNullParameter(message, "message");
        // Fallback values of -1 are written as they are, not omitted.
        message.put("band", this.band).put("linkId", this.linkId).put("channel", this.channel).put("rssi", this.rssi).put("rxLinkSpeedMbps", this.rxLinkSpeedMbps).put("txLinkSpeedMbps", this.txLinkSpeedMbps);
    }

    public int hashCode() {
        // Folds the fields in order with multiplier 31, wrapping on int overflow; for example,
        // band 1 with every other field 0 gives 31^5 = 28629151.
        return (((((((((this.band * 31) + this.linkId) * 31) + this.channel) * 31) + this.rssi) * 31) + this.rxLinkSpeedMbps) * 31) + this.txLinkSpeedMbps;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MloLinkInfo)) {
            return false;
        }
        MloLinkInfo mloLinkInfo = (MloLinkInfo) obj;
        return this.band == mloLinkInfo.band && this.linkId == mloLinkInfo.linkId && this.channel == mloLinkInfo.channel && this.rssi == mloLinkInfo.rssi && this.rxLinkSpeedMbps == mloLinkInfo.rxLinkSpeedMbps && this.txLinkSpeedMbps == mloLinkInfo.txLinkSpeedMbps;
    }

    public String toString() {
        return "NPMloLink(band=" + this.band + ", linkId=" + this.linkId + ", channel=" + this.channel + ", rssi=" + this.rssi + ", rxLinkSpeedMbps=" + this.rxLinkSpeedMbps + ", txLinkSpeedMbps=" + this.txLinkSpeedMbps + ")";
    }
}
