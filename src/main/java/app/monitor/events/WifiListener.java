package app.monitor.events;

import android.net.NetworkInfo;

import java.util.List;

/*
    * Receives updates about the wifi network state
    */
public interface WifiListener {
    void onNetworkChanged(NetworkInfo netInfo);

    void onRssiChanged(int rssi);

    void onScanResults(List scanResults);

    /**
     * Receives the wifi_state extra from WIFI_STATE_CHANGED broadcasts.
     */
    void onWifiStateChanged2(int state);
}
