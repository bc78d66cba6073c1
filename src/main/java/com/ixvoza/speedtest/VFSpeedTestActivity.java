/*
 * Speed test screen that supplies a target speed and a network type. onCreate installs a
 * SpeedEntryManager as the speed entry provider, and applySpeedEntry uses that provider's entry
 * only when no custom speed is set. getNetworkSpeedType classifies the monitor's current network
 * type and maps the class onto a NetworkSpeeds type.
 */
package com.ixvoza.speedtest;

import android.os.Bundle;

import com.monitor.core.Monitor;
import com.monitor.network.NetworkClassifier;
import com.ixvoza.app.App;
import com.ixvoza.model.NetworkSpeedEntry;
import com.ixvoza.util.NetworkSpeeds;

public class VFSpeedTestActivity extends SpeedTestActivity implements NetworkTypeProvider {

    @Override
    protected void applySpeedEntry(boolean uplink) {
        super.applySpeedEntry(uplink);
        // A custom speed takes precedence, so the stored entry is consulted only when none is set.
        if (!hasCustomSpeed()) {
            // The cast requires speedEntryProvider to be a SpeedEntrySource, so onCreate must have
            // assigned it before this runs.
            NetworkSpeedEntry speedEntry = ((SpeedEntrySource) speedEntryProvider).getSpeedEntry();
            // Chooses upload or download speed by the uplink flag. For example, uplink true with
            // an entry holding 5000 upload sets 5000, and a null entry sets -1.
            setTargetSpeed(speedEntry != null ? uplink ? speedEntry.getUploadSpeed_kbps() : speedEntry.getDownloadSpeed_kbps() : -1);
        }
    }

    @Override
    public NetworkSpeeds.NetworkType getNetworkSpeedType() {
        NetworkClassifier.NetworkClass dataNetworkClass = NetworkClassifier.classify(Monitor.getInstance().getNetworkType());
        // Map the data network class to the corresponding network speed type
        NetworkSpeeds.NetworkType type = NetworkSpeeds.NetworkType.UNKNOWN;
        // Any class other than the five listed keeps the UNKNOWN default.
        switch (dataNetworkClass) {
            case CLASS_WIFI:
                type = NetworkSpeeds.NetworkType.WIFI;
                break;
            case CLASS_5G:
                type = NetworkSpeeds.NetworkType.MOBILE_5G;
                break;
            case CLASS_4G:
                type = NetworkSpeeds.NetworkType.MOBILE_4G;
                break;
            case CLASS_3G:
                type = NetworkSpeeds.NetworkType.MOBILE_3G;
                break;
            case CLASS_2G:
                type = NetworkSpeeds.NetworkType.MOBILE_2G;
                break;
            default:
                break;
        }
        return type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned after super.onCreate, so any base-class code that reads speedEntryProvider
        // during that call runs before this assignment.
        speedEntryProvider = new SpeedEntryManager(App.getContext());
    }
}
