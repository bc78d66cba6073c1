/*
 * Wraps the system WifiManager, obtained from the application context in AppDependencies, and
 * keeps one ChannelHistogram per band. onScanResults feeds each result list to both histograms
 * under a lock shared by all instances. histogramFor routes an access point by its primary
 * channel, and createPolicy gives this scanner to an InterferencePolicy that reads those
 * histograms. Each WifiManager query returns a fallback value when no manager is available.
 */
package wifi.scan;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.core.AppDependencies;
import app.wifi.WifiUtils;

import java.util.List;

public class WifiScanner {
    /**
     * These channel limits serve is24GHz; its upper limit comes from 2484, above the 2472 that
     * Band uses for frequencies.
     */
    private static final int band24High = WifiUtils.frequencyToChannel(2484);
    private static final int band24Low = WifiUtils.frequencyToChannel(2412);
    private static final int band5High = WifiUtils.frequencyToChannel(5825);
    private static final int band5Low = WifiUtils.frequencyToChannel(5170);
    private static final Object lock = new Object();
    ChannelHistogram histogram24 = new ChannelHistogram(ChannelHistogram.Band.BAND_2_4_GHz);
    ChannelHistogram histogram5 = new ChannelHistogram(ChannelHistogram.Band.BAND_5_0_GHz);

    WifiScanner() {

    }

    /**
     * Returns an empty string, never null, when there is no manager, no connection info or no
     * BSSID.
     */
    public static String currentBssid() {
        WifiInfo connectionInfo = connectionInfo();
        String bssid = "";
        if (connectionInfo != null) {
            String connectedBssid = connectionInfo.getBSSID();
            if (connectedBssid != null) {
                bssid = connectedBssid;
            }

        }
        return bssid;
    }

    public static WifiInfo connectionInfo() {
        WifiManager wifiManager = wifiManager();
        if (wifiManager != null) {
            return wifiManager.getConnectionInfo();
        }
        return null;
    }

    private static WifiManager wifiManager() {
        return (WifiManager) AppDependencies.appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    static boolean is24GHz(int channelNumber) {
        return channelNumber >= band24Low && channelNumber <= band24High;
    }

    public static boolean isScanAvailable() {
        WifiManager wifiManager = wifiManager();
        return wifiManager != null ? wifiManager.isScanAlwaysAvailable() : false;
    }

    public void reset() {
        this.histogram24.clear();
        this.histogram5.clear();
    }

    public ChannelPolicy createPolicy() {
        return new InterferencePolicy(this);
    }

    public ChannelHistogram histogramForBand(ChannelHistogram.Band band) {
        return band == ChannelHistogram.Band.BAND_2_4_GHz ? histogram24 : histogram5;
    }

    /**
     * Any channel outside the 2.4 GHz limits goes to the 5 GHz histogram.
     */
    ChannelHistogram histogramFor(AccessPoint accessPoint) {
        return is24GHz(accessPoint.getChannelNumber()) ? histogram24 : histogram5;
    }

    public String getBssidString() {
        return currentBssid();
    }

    /**
     * Looks in the 2.4 GHz histogram first, then 5 GHz; returns null if the connected BSSID was
     * not among the accepted results.
     */
    public AccessPoint getCurrentAccessPoint() {
        String bssidString = getBssidString();
        AccessPoint accessPoint = this.histogram24.getAccessPoint(bssidString);
        if (accessPoint == null) {
            return this.histogram5.getAccessPoint(bssidString);
        }
        return accessPoint;
    }

    /**
     * Without a manager this reports 5 GHz as supported, while the other checks report false.
     */
    public boolean is5GHzSupported() {
        WifiManager wifiManager = wifiManager();
        return wifiManager != null ? wifiManager.is5GHzBandSupported() : true;
    }

    public boolean isWifiEnabled() {
        WifiManager wifiManager = wifiManager();
        return wifiManager != null ? wifiManager.isWifiEnabled() : false;
    }

    public void startScan() {
        WifiManager wifiManager = wifiManager();
        if (wifiManager != null) {
            wifiManager.startScan();
        }
    }

    public void onScanResults(List list) {
        synchronized (lock) {
            this.histogram24.processScanResults(list);
            this.histogram5.processScanResults(list);
        }
    }
}
