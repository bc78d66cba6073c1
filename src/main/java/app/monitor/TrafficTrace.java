/*
 * Saves snapshots of device-wide and mobile byte counts from TrafficStats as JSON metadata under
 * the TotalTrafficTrace signature: once at construction, every five minutes, on some Wi-Fi and
 * data-connection state changes, and each time the monitor calls appendTo. The constructor
 * registers the object as listener and tag, starts the timer chain and records the first trace.
 * recordTrace reads the counters, asks shouldTrace, saves, and then updates the last-trace fields
 * that shouldTrace compares against.
 */
package app.monitor;

import android.net.NetworkInfo;
import android.net.TrafficStats;

import com.tm.monitoring.MonitorInfo;
import com.tm.monitoring.RoMonitor;

import app.scheduling.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.monitor.events.DataConnectionListener;
import app.monitor.events.WifiListener;
import json.JsonBuilder;
import netinfo.NetworkUtils;
import netinfo.StorageInfo;

public class TrafficTrace implements WifiListener, DataConnectionListener, MonitorInfo, MonitorInfo.Formatter2 {

    /**
     * State of the last saved trace; only recordTrace writes it and only shouldTrace reads it.
     */
    private long lastTraceTime = 0;
    private long lastRxBytes = 0;
    private long lastTxBytes = 0;
    public TrafficTrace() {
        // Monitor events
        RoMonitor.getInstance().getActivityMonitor().addWifiListener(this);
        RoMonitor.getInstance().getActivityMonitor().addDataConnectionListener(this);
        RoMonitor.getInstance().addTag(this);

        // Every 5 minutes
        TrafficTrace ttr = this;
        // A one-shot delay; traceOnSchedule schedules the next run itself.
        Schedulers.eventScheduler().schedule(5, TimeUnit.MINUTES, ttr::traceOnSchedule);

        recordTrace(TraceEvent.onInitialized);
    }


    private void traceOnSchedule() {
        // Every 5 minutes
        Schedulers.eventScheduler().schedule(5, TimeUnit.MINUTES, this::traceOnSchedule);
        recordTrace(TraceEvent.onScheduled);
    }

    private String recordTrace(TraceEvent traceEvent) {
        JsonBuilder metaEntry = new JsonBuilder();
        long now = StorageInfo.getCurrentTimeMillis();
        long rxTotal = TrafficStats.getTotalRxBytes();
        long txTotal = TrafficStats.getTotalTxBytes();
        // A skipped trace returns the string of an empty builder, saves nothing and leaves the
        // last-trace fields alone.
        if (!shouldTrace(traceEvent, now, rxTotal, txTotal)) {
            return metaEntry.toString();
        }
        long rxMobile = TrafficStats.getMobileRxBytes();
        long txMobile = TrafficStats.getMobileTxBytes();

        JsonBuilder traceEntry = new JsonBuilder()
                .putTime("ts", now)
                .putString("trigger", traceEvent.label)
                .putBoolean("isMobile", NetworkUtils.isCellularConnected())
                .putLong("totalRx", rxTotal)
                .putLong("totalTx", txTotal)
                .putLong("mobileRx", rxMobile)
                .putLong("mobileTx", txMobile);
        metaEntry.putObject("entry", traceEntry);
        RoMonitor.getInstance().saveMetadata(getSignature(), metaEntry.toString());

        // Updated only after saving, so throttling compares with the last saved entry.
        lastTraceTime = now;
        lastRxBytes = rxTotal;
        lastTxBytes = txTotal;
        return metaEntry.toString();
    }

    private boolean shouldTrace(TraceEvent traceEvent, long stamp, long inBytes, long outBytes) {
        // Only data-connection triggers are throttled: they pass if more than 10,000 ms went by or
        // either total moved by over 100,000 bytes. Example: 4,000 ms later with rx up 50,000 and
        // tx up 20,000 is skipped, while rx up 150,000 is saved. abs lets backward jumps count
        // too.
        if (traceEvent != TraceEvent.onDataConnectionStateChanged){
            return true;
        }
        return Math.abs(stamp - lastTraceTime) > 10_000 || Math.abs(inBytes - lastRxBytes)>100_000 ||
               Math.abs(outBytes - lastTxBytes)>100_000;
    }


    @Override
    public void onScanResults(List list) {

    }

    @Override
    public void onWifiStateChanged2(int i) {
        // Only states 3 and 1 record a trace.
        if (i == 3 || i == 1) {
            recordTrace(TraceEvent.onWifiStateChanged);
        }
    }

    @Override
    public void onRssiChanged(int i) {

    }

    @Override
    public StringBuilder appendTo() {
        // Every call records and saves a fresh, unthrottled trace and returns its JSON.
        return new StringBuilder(recordTrace(TraceEvent.onMessagePackAndSend));
    }

    @Override
    public void onNetworkChanged(NetworkInfo networkInfo) {

    }

    @Override
    public String getSignature() {
        return "TotalTrafficTrace";
    }

    @Override
    public MonitorInfo.Formatter2 getEntryFormatter() {
        return this;
    }

    @Override
    public String getLabel() {
        return "v{1}";
    }

    @Override
    public void onDataConnectionChanged(int i, int i1, int i2) {
        // Only the first argument is checked; the other two are ignored.
        if (i == 2 || i == 0) {
            recordTrace(TraceEvent.onDataConnectionStateChanged);
        }
    }

    /**
     * label becomes the entry's trigger field.
     */
    public enum TraceEvent {
        onInitialized(0,"init"),
        onScheduled(1,"scheduler"),
        onDataConnectionStateChanged(2,"onDataConnectionStateChanged"),
        onWifiStateChanged(3,"onWifiStateChanged"),
        onMessagePackAndSend(4,"onMessagePackAndSend");

        private final int id;
        private final String label;

        TraceEvent(int id , String label){
            this.id=id;
            this.label=label;
        }
    }
}
