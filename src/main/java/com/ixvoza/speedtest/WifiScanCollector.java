/*
 * Runs one Wi-Fi scan and notifies a callback once when results arrive. startWifiHistogram
 * registers this object with a ConnectionListener, then resets and starts the shared WifiScanner.
 * onCellsChanged forwards the results to that scanner, unregisters the listener and fires the
 * callback.
 */
package com.ixvoza.speedtest;

import java.util.List;

import logging.Logger;
import app.network.ConnectionListener;
import wifi.scan.WifiScanner;
import wifi.scan.WifiScannerHolder;
import app.wifi.WifiInfoSnapshot;

class WifiScanCollector implements ConnectionListener.ConnectionCallback {
    private WifiScanner wifiScanner = null;
    private ScanCallback callback;
    private ConnectionListener histogram = null;

    interface ScanCallback {
        void onComplete();
    }

    WifiScanCollector(ScanCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCellSelected(WifiInfoSnapshot wifiInfoSnapshot) {

    }

    @Override
    public void onCellChanged(WifiInfoSnapshot wifiInfoSnapshot) {

    }

    @Override
    public void onCellsChanged(List networks) {
        Logger.debug("onScanresultsAvailable: %s", System.currentTimeMillis());
        // The scanner is null until startWifiHistogram has run, so results that arrive earlier are
        // not forwarded.
        if (wifiScanner != null) {
            wifiScanner.onScanResults(networks);
        }

        stopWifiHistogram();
        if (callback != null) {
            callback.onComplete();
            // Clearing the callback makes onComplete fire at most once, even if more results
            // arrive.
            callback = null;
        }
    }

    WifiScanner getWifiScanner() {
        return wifiScanner;
    }

    void startWifiHistogram() {
        Logger.debug("startWifiHistogram: %s", System.currentTimeMillis());
        // The listener is registered before the scan starts, so this object is already in place to
        // receive its results.
        histogram = new ConnectionListener(this);
        histogram.register();
        wifiScanner = WifiScannerHolder.getInstance();
        wifiScanner.reset();
        wifiScanner.startScan();
    }

    void stopWifiHistogram() {
        Logger.debug("stopWifiHistogram: %s", System.currentTimeMillis());
        // The null check lets this run both from onCellsChanged and from outside callers without
        // unregistering twice.
        if (histogram != null) {
            histogram.unregister();
            histogram = null;
        }
    }
}
