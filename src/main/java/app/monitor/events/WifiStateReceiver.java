/*
 * Forwards four Wi-Fi broadcasts (scan results, network state, RSSI and Wi-Fi state) to
 * WifiListener listeners. The receiver is registered through ReceiverObserver when the first
 * listener is added and unregistered when the last one leaves. handleIntent maps the action string
 * to a small code. It then reads the matching extra, or queries the Wi-Fi access for scan results,
 * and calls the matching notify method. Any exception along the way is logged, not thrown.
 */
package app.monitor.events;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.BaseBundle;
import android.text.TextUtils;

import java.util.List;

import app.compat.ServiceRegistry;
import com.tm.monitoring.RoMonitor;
import platform.api.WifiAccess;

/*
    * Forwards all received intents relating to Wifi networks to the WifiListeners
    */
public class WifiStateReceiver extends ReceiverObserver {
    /**
     * May be null if ServiceRegistry provides no data-usage access; scan results are then dropped.
     */
    private WifiAccess wifiInfo;

    WifiStateReceiver(Context context) {
        super(context);
        this.wifiInfo = ServiceRegistry.getDataUsageProvider();
    }

    @Override
    public void onFirstListenerAdded() {
        // The four actions registered here are exactly the ones handleIntent recognizes.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.SCAN_RESULTS");
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction("android.net.wifi.RSSI_CHANGED");
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        registerReceiver(intentFilter);
    }

    @Override
    public void onLastListenerRemoved() {
        unregisterReceiver();
    }

    @Override
    public void handleIntent(Context context, Intent intent) {
        try {
            // Extras are read once up front; the scan-results case does not use them.
            BaseBundle extras = intent.getExtras();
            String action = intent.getAction();
            // A null or empty action ends handling with no notification.
            if (TextUtils.isEmpty(action)) {
                return;
            }

            int actionType;
            // Example: RSSI_CHANGED maps to 2, which reads the newRssi extra. Any action not
            // listed maps to -1 and matches no case below.
            switch (action) {
                case "android.net.wifi.WIFI_STATE_CHANGED":
                    actionType = 3;
                    break;
                case "android.net.wifi.RSSI_CHANGED":
                    actionType = 2;
                    break;
                case "android.net.wifi.STATE_CHANGE":
                    actionType = 1;
                    break;
                case "android.net.wifi.SCAN_RESULTS":
                    actionType = 0;
                    break;
                default:
                    actionType = -1;
            }

            switch (actionType) {
                case 0:
                    WifiAccess wifiInfoProvider = this.wifiInfo;
                    if (wifiInfoProvider != null) {
                        // The list is taken from the Wi-Fi access when the broadcast arrives, not
                        // from the intent.
                        notifyScanResults(wifiInfoProvider.getScanResults());
                    }
                    break;
                case 1:
                    if (extras != null) {
                        // A missing networkInfo extra passes null through to every listener.
                        Object networkInfo = extras.get("networkInfo");
                        notifyNetworkChanged((NetworkInfo) networkInfo);
                    }
                    break;
                case 2:
                    if (extras != null) {
                        Object newRssi = extras.get("newRssi");
                        // If newRssi is missing, unboxing to int throws NullPointerException,
                        // which the catch logs, and no listener is notified.
                        notifyRssiChanged((Integer) newRssi);
                    }
                    break;
                case 3:
                    if (extras != null) {
                        Object wifi_state = extras.get("wifi_state");
                        // A missing wifi_state extra fails the same way on unboxing and is only
                        // logged.
                        notifyWifiStateChanged((Integer) wifi_state);
                    }
            }
        } catch (Exception e) {
            // Also catches ClassCastException when an extra has an unexpected type.
            RoMonitor.logException(e);
        }
    }

    protected void notifyNetworkChanged(NetworkInfo networkInfo) {
        // Each listener must implement WifiListener, or the cast loop throws.
        for (WifiListener wifiStateReceiver : (List<WifiListener>) getListeners()) {
            wifiStateReceiver.onNetworkChanged(networkInfo);
        }
    }

    protected void notifyRssiChanged(int rssi) {
        for (WifiListener wifiStateReceiver : (List<WifiListener>) getListeners()) {
            wifiStateReceiver.onRssiChanged(rssi);
        }
    }

    protected void notifyScanResults(List scanResults) {
        // The same list instance is passed to every listener.
        for (WifiListener wifiStateReceiver : (List<WifiListener>) getListeners()) {
            wifiStateReceiver.onScanResults(scanResults);
        }
    }

    protected void notifyWifiStateChanged(int state) {
        for (WifiListener wifiStateReceiver : (List<WifiListener>) getListeners()) {
            wifiStateReceiver.onWifiStateChanged2(state);
        }
    }
}
