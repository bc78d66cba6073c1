/*
 * Freezes the fields of a platform WifiInfo into an immutable value. Factory.fromWifiInfo reads
 * each field once and substitutes fixed defaults for values an older API level cannot supply. It
 * also converts both MloLink lists into MloLinkInfo entries through MloLinkInfo.FACTORY. Equality
 * and hashing cover all thirteen fields, including both lists element by element, so two snapshots
 * match only when every reading and every link entry, in the same order, matches.
 */
package app.wifi;

import android.net.wifi.MloLink;
import android.net.wifi.WifiInfo;

import com.tm.util.SafeEvaluator;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class WifiInfoSnapshot {

    /**
     * Stateless shared factory, reached as Companion.fromWifiInfo.
     */
    public static final Factory Companion = new Factory(null);

    /**
     * Holds MloLinkInfo entries despite the raw type; when built by the factory it is empty, not
     * null, below API 33.
     */
    private final List affiliatedMloLinks;

    /**
     * Holds MloLinkInfo entries; when built by the factory it is empty below API 34.
     */
    private final List associatedMloLinks;

    /**
     * When built by the factory, this is an empty string if the platform reported no BSSID.
     */
    private final String bssid;
    private final int currentSecurityType;
    private final int linkSpeed;

    private final String macAddress;
    private final int maxSupportedRxLinkSpeedMbps;
    private final int maxSupportedTxLinkSpeedMbps;
    private final int networkId;
    private final int rssi;

    private final String ssid;
    private final int subscriptionId;
    private final int wifiStandard;

    /**
     * Throws on a null string or list before any field is set; the integers accept any value,
     * including the -1 and 0 fallbacks.
     */
    public WifiInfoSnapshot(String SSID, String BSSID, int linkSpeed, int networkId, int rssi, int maxSupportedRxLinkSpeedMbps, int maxSupportedTxLinkSpeedMbps, int wifiStandard, String macAddress, int subscriptionId, int currentSecurityType, List affiliatedMloLinks, List associatedMloLinks) {
        Intrinsics.checkNotNullParameter(SSID, "SSID");
        Intrinsics.checkNotNullParameter(BSSID, "BSSID");
        Intrinsics.checkNotNullParameter(macAddress, "macAddress");
        Intrinsics.checkNotNullParameter(affiliatedMloLinks, "affiliatedMloLinks");
        Intrinsics.checkNotNullParameter(associatedMloLinks, "associatedMloLinks");
        this.ssid = SSID;
        this.bssid = BSSID;
        this.linkSpeed = linkSpeed;
        this.networkId = networkId;
        this.rssi = rssi;
        this.maxSupportedRxLinkSpeedMbps = maxSupportedRxLinkSpeedMbps;
        this.maxSupportedTxLinkSpeedMbps = maxSupportedTxLinkSpeedMbps;
        this.wifiStandard = wifiStandard;
        this.macAddress = macAddress;
        this.subscriptionId = subscriptionId;
        this.currentSecurityType = currentSecurityType;
        this.affiliatedMloLinks = affiliatedMloLinks;
        this.associatedMloLinks = associatedMloLinks;
    }

    public final List getAffiliatedMloLinks() {
        return this.affiliatedMloLinks;
    }

    public final List getAssociatedMloLinks() {
        return this.associatedMloLinks;
    }

    public final String getBssid() {
        return this.bssid;
    }

    public final int getCurrentSecurityType() {
        return this.currentSecurityType;
    }

    public final int getLinkSpeed() {
        return this.linkSpeed;
    }

    public final String getMacAddress() {
        return this.macAddress;
    }

    public final int getMaxSupportedRxLinkSpeedMbps() {
        return this.maxSupportedRxLinkSpeedMbps;
    }

    public final int getMaxSupportedTxLinkSpeedMbps() {
        return this.maxSupportedTxLinkSpeedMbps;
    }

    public final int getNetworkId() {
        return this.networkId;
    }

    public final int getRssi() {
        return this.rssi;
    }

    public final String getSsid() {
        return this.ssid;
    }

    public final int getSubscriptionId() {
        return this.subscriptionId;
    }

    public final int getWifiStandard() {
        return this.wifiStandard;
    }

    public int hashCode() {
        // Same 31-multiplier fold over all thirteen fields. The list terms come from each list's
        // own hashCode, so element order and every MloLinkInfo field affect the result.
        return (((((((((((((((((((((((this.ssid.hashCode() * 31) + this.bssid.hashCode()) * 31) + this.linkSpeed) * 31) + this.networkId) * 31) + this.rssi) * 31) + this.maxSupportedRxLinkSpeedMbps) * 31) + this.maxSupportedTxLinkSpeedMbps) * 31) + this.wifiStandard) * 31) + this.macAddress.hashCode()) * 31) + this.subscriptionId) * 31) + this.currentSecurityType) * 31) + this.affiliatedMloLinks.hashCode()) * 31) + this.associatedMloLinks.hashCode();
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WifiInfoSnapshot)) {
            return false;
        }
        WifiInfoSnapshot wifiInfoSnapshot = (WifiInfoSnapshot) obj;
        // Strings and lists are compared by equals through Intrinsics.areEqual, and integers
        // directly, so a -1 fallback matches only another -1.
        return Intrinsics.areEqual(this.ssid, wifiInfoSnapshot.ssid) && Intrinsics.areEqual(this.bssid, wifiInfoSnapshot.bssid) && this.linkSpeed == wifiInfoSnapshot.linkSpeed && this.networkId == wifiInfoSnapshot.networkId && this.rssi == wifiInfoSnapshot.rssi && this.maxSupportedRxLinkSpeedMbps == wifiInfoSnapshot.maxSupportedRxLinkSpeedMbps && this.maxSupportedTxLinkSpeedMbps == wifiInfoSnapshot.maxSupportedTxLinkSpeedMbps && this.wifiStandard == wifiInfoSnapshot.wifiStandard && Intrinsics.areEqual(this.macAddress, wifiInfoSnapshot.macAddress) && this.subscriptionId == wifiInfoSnapshot.subscriptionId && this.currentSecurityType == wifiInfoSnapshot.currentSecurityType && Intrinsics.areEqual(this.affiliatedMloLinks, wifiInfoSnapshot.affiliatedMloLinks) && Intrinsics.areEqual(this.associatedMloLinks, wifiInfoSnapshot.associatedMloLinks);
    }

    public String toString() {
        return "NPWifiInfo(SSID=" + this.ssid + ", BSSID=" + this.bssid + ", linkSpeed=" + this.linkSpeed + ", networkId=" + this.networkId + ", rssi=" + this.rssi + ", maxSupportedRxLinkSpeedMbps=" + this.maxSupportedRxLinkSpeedMbps + ", maxSupportedTxLinkSpeedMbps=" + this.maxSupportedTxLinkSpeedMbps + ", wifiStandard=" + this.wifiStandard + ", macAddress=" + this.macAddress + ", subscriptionId=" + this.subscriptionId + ", currentSecurityType=" + this.currentSecurityType + ", affiliatedMloLinks=" + this.affiliatedMloLinks + ", associatedMloLinks=" + this.associatedMloLinks + ")";
    }

    public static final class Factory {
        /**
         * The marker argument is ignored; it only lets the static Companion field reach the
         * private constructor.
         */
        public Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Factory() {
        }

        // Fields that need a newer API level fall back to the given defaults on older devices.
        public final WifiInfoSnapshot fromWifiInfo(WifiInfo wifiInfo) {
            Intrinsics.checkNotNullParameter(wifiInfo, "wifiInfo");
            // SSID and MAC address must be non-null here; a null throws instead of being stored.
            String ssid = wifiInfo.getSSID();
            Intrinsics.checkNotNullExpressionValue(ssid, "getSSID(...)");
            // Unlike SSID and MAC address, a null BSSID is tolerated and becomes an empty string.
            String bssidOrEmpty = wifiInfo.getBSSID();
            if (bssidOrEmpty == null) {
                bssidOrEmpty = "";
            }
            int linkSpeed = wifiInfo.getLinkSpeed();
            int networkId = wifiInfo.getNetworkId();
            int rssi = wifiInfo.getRssi();
            // One boxed default shared by both max-speed lookups, gated at API 30.
            Integer missingSpeed = -1;
            int maxRxLinkSpeed = ((Number) SafeEvaluator.valueIfApiAtLeast(this, 30, missingSpeed, receiver -> wifiInfo.getMaxSupportedRxLinkSpeedMbps())).intValue();
            int maxTxLinkSpeed = ((Number) SafeEvaluator.valueIfApiAtLeast(this, 30, missingSpeed, receiver -> wifiInfo.getMaxSupportedTxLinkSpeedMbps())).intValue();
            // The Wi-Fi standard falls back to 0, not -1, so a snapshot taken below API 30 has
            // wifiStandard 0 and both max speeds -1.
            Integer missingStandard = 0;
            int wifiStandard = ((Number) SafeEvaluator.valueIfApiAtLeast(this, 30, missingStandard, receiver -> wifiInfo.getWifiStandard())).intValue();
            String macAddress = wifiInfo.getMacAddress();
            Intrinsics.checkNotNullExpressionValue(macAddress, "getMacAddress(...)");
            // Shared by subscriptionId and currentSecurityType, both gated at API 31.
            Integer missingId = -1;
            // Each field has its own gate: 31 for subscription and security type, 33 for
            // affiliated links, 34 for associated links. An API 33 device, for example, gets a
            // filled affiliated list whose entries carry -1 for rssi and both speeds, plus an
            // empty associated list.
            return new WifiInfoSnapshot(ssid, bssidOrEmpty, linkSpeed, networkId, rssi, maxRxLinkSpeed, maxTxLinkSpeed, wifiStandard, macAddress, ((Number) SafeEvaluator.valueIfApiAtLeast(this, 31, missingId, receiver -> wifiInfo.getSubscriptionId())).intValue(), ((Number) SafeEvaluator.valueIfApiAtLeast(this, 31, missingId, receiver -> wifiInfo.getCurrentSecurityType())).intValue(), (List) SafeEvaluator.valueIfApiAtLeast(this, 33, CollectionsKt.emptyList(), receiver -> {
                List<MloLink> affiliatedMloLinks = wifiInfo.getAffiliatedMloLinks();
                Intrinsics.checkNotNullExpressionValue(affiliatedMloLinks, "getAffiliatedMloLinks(...)");
                Iterable<MloLink> iterable = affiliatedMloLinks;
                // collectionSizeOrDefault returns the list's size, so the result is sized once; 10
                // applies only to an iterable that is not a Collection.
                Collection arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                for (MloLink mloLink : iterable) {
                    MloLinkInfo.Factory factory = MloLinkInfo.FACTORY;
                    // A null element throws here rather than reaching fromMloLink.
                    Intrinsics.checkNotNull(mloLink);
                    arrayList.add(factory.fromMloLink(mloLink));
                }
                return (List) arrayList;
            }), (List) SafeEvaluator.valueIfApiAtLeast(this, 34, CollectionsKt.emptyList(), receiver -> {
                // Same conversion as the affiliated list; each entry still passes through
                // fromMloLink's own API 34 gate, which this lambda's gate also requires.
                List<MloLink> associatedMloLinks = wifiInfo.getAssociatedMloLinks();
                Intrinsics.checkNotNullExpressionValue(associatedMloLinks, "getAssociatedMloLinks(...)");
                Iterable<MloLink> iterable = associatedMloLinks;
                Collection arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                for (MloLink mloLink : iterable) {
                    MloLinkInfo.Factory factory = MloLinkInfo.FACTORY;
                    Intrinsics.checkNotNull(mloLink);
                    arrayList.add(factory.fromMloLink(mloLink));
                }
                return (List) arrayList;
            }));
        }
    }
}
