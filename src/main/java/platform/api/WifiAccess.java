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

    boolean is5GhzSupported();

    boolean isConnected();

    boolean isDeviceToDeviceSupported();

    boolean isHotspotSupported();

    boolean isMulticastEnabled();

    boolean isP2pSupported();

    boolean isPasspointSupported();

    boolean isRoamingSupported();

    boolean isScanAlwaysAvailable();

    boolean isScanning();

    boolean isVhtSupported();

    boolean isWifiApEnabled();

    boolean isWifiEnabled();

    boolean isWpa3Supported();

    /**
     * Takes an int and a flag and reports success.
     */
    boolean enableNetwork(int i, boolean z);
}
