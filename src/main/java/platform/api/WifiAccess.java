package platform.api;

import android.net.DhcpInfo;

import app.wifi.WifiInfoSnapshot;

import java.util.List;

/**
 * Wi-Fi state, scan results and capability flags. Connection info comes back as a WifiInfoSnapshot
 * rather than the platform type.
 */
public interface WifiAccess {
    List getConfiguredNetworks();

    WifiInfoSnapshot getConnectionInfo();

    DhcpInfo getDhcpInfo();

    List getScanResults();

    int getWifiState();

    boolean isWifiEnabled();

    /**
     * Whether the Wi-Fi hotspot (soft AP) is on; read through the hidden method up to API 26.
     */
    boolean isWifiApEnabled();

    /**
     * Carrier network offload state of the given subscription (API 31+).
     */
    boolean isCarrierNetworkOffloadEnabled(int subscriptionId, boolean merged);

    boolean is24GHzBandSupported();

    boolean is5GHzBandSupported();

    boolean is6GHzBandSupported();

    boolean is60GHzBandSupported();

    boolean isDualBandSimultaneousSupported();

    boolean isTdlsSupported();

    boolean isTidToLinkMappingNegotiationSupported();

    boolean isTlsMinimumVersionSupported();

    boolean isTlsV13Supported();

    boolean isWpa3SaeSupported();

    boolean isWpa3SaeH2eSupported();

    boolean isWpa3SaePublicKeySupported();
}
