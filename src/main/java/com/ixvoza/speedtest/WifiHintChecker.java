/*
 * Judges a Wi-Fi speed test from an Intent, an IadQueryResult, a fixed-line entry and an expected
 * speed, all set at construction. The channel-hint methods read an int array extra from the
 * Intent. The two Ok checks compare expected or measured rates with the booked line speed and the
 * current Wi-Fi link speed, and return true when the Wi-Fi info or line data they rely on is
 * absent.
 */
package com.ixvoza.speedtest;

import android.content.Intent;
import android.net.wifi.WifiInfo;

import com.ixvoza.linespeed.FixedLineSpeedEntry;

import app.connectivity.IadQueryResult;
import wifi.scan.WifiScanner;

class WifiHintChecker {
    private final Intent intent;
    private FixedLineSpeedEntry fixedLineEntry;
    private int expectedSpeed;
    private IadQueryResult speedData;

    WifiHintChecker(Intent intent, IadQueryResult speedData, FixedLineSpeedEntry fixedLineEntry, int expectedSpeed) {
        this.intent = intent;
        this.speedData = speedData;
        this.fixedLineEntry = fixedLineEntry;
        this.expectedSpeed = expectedSpeed;
    }

    boolean hasNoWifiChannelHint() {
        return !intent.hasExtra("st.wifi.hint.ch");
    }

    /**
     * Android returns null here when the extra is absent, so check hasNoWifiChannelHint first.
     */
    int[] getWifiChannelHint() {
        return intent.getIntArrayExtra("st.wifi.hint.ch");
    }

    boolean isDownloadSpeedOk() {
        if (speedData != null && fixedLineEntry != null) {
            int downloadSpeed_kbps = fixedLineEntry.getDownloadSpeed_kbps();
            // Integer division by 1000 runs before widening, so the remainder is dropped. Only
            // lines above 6000 are judged: a booked 10000 with a scaled bitrate of 4000 fails
            // because 4000 is below 5000.
            double downloadBitrate = (double) (speedData.getDownlinkBitrate() / 1000L);
            if (downloadSpeed_kbps > 6000 && downloadBitrate < downloadSpeed_kbps / 2) {
                return false;
            }
        }
        return true;
    }

    boolean isWifiLinkSpeedOk() {
        WifiInfo wifiInfo = WifiScanner.connectionInfo();
        if (wifiInfo != null) {
            // link speed in Mbps, scaled to kbps
            int linkSpeed = wifiInfo.getLinkSpeed() * 1000;
            IadQueryResult iadQueryResult = speedData;
            if (iadQueryResult == null) {
                // The check fails when the expected speed exceeds 40% of the scaled link speed: at
                // a link speed of 100, linkSpeed is 100000, so 50000 fails and 30000 passes.
                if (((double) expectedSpeed) > ((double) linkSpeed) * 0.4) {
                    return false;
                }
                return true;
            } else if (((double) expectedSpeed) > ((double) linkSpeed) * 0.4) {
                return false;
            } else {
                // With a query result, the downlink bitrate divided by 1000 must also stay at or
                // below 40% of linkSpeed, which allows up to 40000 at a link speed of 100.
                if (((double) linkSpeed) * 0.4 < ((double) iadQueryResult.getDownlinkBitrate()) / 1000.0d) {
                    return false;
                }
                return true;
            }
        }
        return true;
    }

}
