/*
 * Turns cell and signal change events into per-cell signal-level histograms and saves them as a
 * text report. A HistogramElement tracks the current span, and each event ends it through
 * finishElement. That step counts cell-key changes and passes the span both to the shared
 * SignalStrengthTrace and to the histogram for its cell and network type. Histograms and change
 * counts sit in two maps guarded by lock, and accumulated duration decides when flush writes and
 * clears them. Cell and signal events are only listened to between screen on and screen off; the
 * screen listener is added once in the constructor.
 */
package app.network;

import app.cellsignal.CellSignalInfo;
import app.compat.ServiceRegistry;
import app.monitor.events.DataConnectionListener;
import app.monitor.events.ScreenStateListener;
import app.monitor.events.ScreenStateMonitor;
import app.monitor.events.SignalListener;
import app.monitor.events.TelephonyObservers;
import com.tm.monitoring.MonitorInfo;
import com.tm.monitoring.RoMonitor;
import netinfo.StorageInfo;
import app.cellinfo.CellIdentityWrapper;
import app.cellinfo.CellInfoSample.RadioType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SignalHistogramMonitor implements MonitorInfo, ScreenStateListener, DataConnectionListener, SignalListener {
    /**
     * Shared by all instances; each constructor stores the same singleton here.
     */
    private static SignalStrengthTrace trace = null;
    private HistogramElement currentElement;
    /**
     * Maps HistogramElement to CellLevelHistogram. Keys match by cell key and network type, so
     * later spans on the same cell and type add to the histogram created for the first.
     */
    private final HashMap histogramsByElement;
    private final Object lock;
    /**
     * Maps each cell key to the number of finished spans that were flagged as a key change.
     */
    private final HashMap connectionCounts;
    /**
     * Span seconds converted to milliseconds since the last flush; exceedsFlushInterval compares
     * it against 900000 ms, which is 15 minutes.
     */
    private long pendingMillis = 0;

    public SignalHistogramMonitor() {
        this.currentElement = null;
        this.lock = new Object();
        this.histogramsByElement = new HashMap(10);
        this.connectionCounts = new HashMap(10);
        RoMonitor.getInstance().getActivityMonitor().addScreenListener(this);
        this.currentElement = new HistogramElement();
        trace = SignalStrengthTrace.getInstance();
    }

    /**
     * Counts only spans whose element marked a key change on its last update, and counts them
     * under the key the element now holds.
     */
    private void countCurrentElement() {
        if (this.currentElement != null && this.currentElement.isChanged()) {
            String key = this.currentElement.getCellKey();
            synchronized (this.lock) {
                if (key != null) {
                    Integer count;
                    if (this.connectionCounts.containsKey(key)) {
                        count = ((Integer) this.connectionCounts.get(key)).intValue() + 1;
                    } else {
                        count = 1;
                    }
                    this.connectionCounts.put(key, count);
                }
            }
        }
    }

    /**
     * Counting runs first because accumulateElement hands the element on and may flush, which
     * clears the counts map.
     */
    private void finishElement() {
        countCurrentElement();
        accumulateElement();
    }

    /**
     * Ends the span at now and feeds it to the trace. Only durations of 1 to 3599999 seconds are
     * then added to pendingMillis and to the per-cell histogram. If that histogram was created in
     * a different time bucket than now, a forced flush writes and clears everything. Any exception
     * is logged through RoMonitor and not rethrown.
     */
    private void accumulateElement() {
        try {
            if (this.currentElement != null) {
                long now = StorageInfo.getCurrentTimeMillis();
                this.currentElement.setEndTime(now);
                trace.addElement(this.currentElement);
                int durationSeconds = this.currentElement.getDurationSeconds();
                if (durationSeconds > 0 && durationSeconds < 3600000) {
                    this.pendingMillis += (long) durationSeconds * 1000;
                    synchronized (this.lock) {
                        CellLevelHistogram histogram = getOrCreateHistogram(this.currentElement);
                        if (histogram.isOtherBucket(now)) {
                            flush(true);
                        }
                    }
                }
            }
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
    }

    private boolean exceedsFlushInterval() {
        return this.pendingMillis > 900000;
    }

    private void clearCaches() {
        synchronized (this.lock) {
            this.histogramsByElement.clear();
            this.connectionCounts.clear();
        }
    }

    /**
     * Replaces the element's signal only when it holds an unknown level, the new signal is known,
     * and the new signal's timestamp lies within 30000 ms of the span start. For a span starting
     * at t, a known reading at t+12000 ms is adopted and one at t+45000 ms is not.
     */
    private void updateLastSignal(CellSignalInfo signal) {
        if (signal != null && this.currentElement != null) {
            CellSignalInfo last = this.currentElement.getSignal();
            if (last != null && last.isLevelUnknown() && !signal.isLevelUnknown() && Math.abs(signal.getTimestamp() - this.currentElement.getStartTime()) < 30000) {
                this.currentElement.setSignal(signal);
            }
        }
    }

    private void registerListeners() {
        TelephonyObservers activityMonitor = RoMonitor.getInstance().getActivityMonitor();
        activityMonitor.addCellListener(this);
        activityMonitor.addSignalListener(this);
    }

    private void flushPending() {
        flush(false);
    }

    /**
     * pendingMillis resets whenever a flush runs, even when buildReport writes nothing because no
     * histograms exist; the text is then saved under SIGNALHISTO.
     */
    private void flush(boolean force) {
        if (exceedsFlushInterval() || force) {
            this.pendingMillis = 0;
            StringBuilder report = new StringBuilder(1024);
            buildReport(report);
            RoMonitor.getInstance().saveMetadata(getSignature(), report.toString());
        }
    }

    /**
     * Writes the v{2} label, then one h{nw{type}ch{cell key}dt{...}e{level|seconds}...} per
     * histogram, then one cc{hash{key}cnt{n}} per cell key, and clears both maps afterwards. With
     * no histograms nothing is written, and the change counts are kept for a later report.
     */
    private void buildReport(StringBuilder sb) {
        if (!this.histogramsByElement.isEmpty()) {
            synchronized (this.lock) {
                sb.append(getLabel());
                Set entrySet = this.histogramsByElement.entrySet();
                Iterator iter = entrySet.iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    sb.append("h{");
                    sb.append("nw{");
                    sb.append(((HistogramElement) entry.getKey()).getNetworkType());
                    sb.append("}");
                    sb.append("ch{");
                    sb.append(((HistogramElement) entry.getKey()).getCellKey());
                    sb.append("}");
                    ((CellLevelHistogram) entry.getValue()).appendTo(sb);
                    sb.append("}");
                }
                entrySet = this.connectionCounts.entrySet();
                iter = entrySet.iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    sb.append("cc{");
                    sb.append("hash{");
                    sb.append((String) entry.getKey());
                    sb.append("}");
                    sb.append("cnt{");
                    sb.append(((Integer) entry.getValue()).intValue());
                    sb.append("}");
                    sb.append("}");
                }
            }
            clearCaches();
        }
    }

    private void unregisterListeners() {
        TelephonyObservers activityMonitor = RoMonitor.getInstance().getActivityMonitor();
        activityMonitor.removeCellListener(this);
        activityMonitor.removeSignalListener(this);
    }

    /**
     * Only DATA samples count. The span ends and the same element is reset in place with the new
     * cell identity, keeping its signal but restarting its times.
     */
    @Override
    public void onSignalStrengthChanged(CellIdentityWrapper cellLocation, int serviceState) {
        if (cellLocation.hasSampleType(RadioType.DATA)) {
            finishElement();
            if (this.currentElement != null) {
                this.currentElement.update(cellLocation);
            }
        }
    }

    /**
     * Only DATA samples count. The new signal may first be copied into the ending span, and then a
     * fresh element starts carrying it.
     */
    @Override
    public void onCellInfoChanged(CellSignalInfo signalInfo, int serviceState) {
        if (signalInfo.hasSampleType(RadioType.DATA)) {
            updateLastSignal(signalInfo);
            finishElement();
            this.currentElement = new HistogramElement(signalInfo);
        }
    }

    @Override
    public String getSignature() {
        return "SIGNALHISTO";
    }

    public void appendReport(StringBuilder sBuilder) {
        if (sBuilder != null) {
            sBuilder.append(getSignature());
            sBuilder.append("{");
            buildReport(sBuilder);
            sBuilder.append("}");
        }
    }

    /**
     * Stops cell and signal events, closes the open span and flushes only if the pending time has
     * passed the interval.
     */
    @Override
    public void onScreenOff(ScreenStateMonitor.ScreenState status) {
        unregisterListeners();
        finishElement();
        flushPending();
    }

    /**
     * Starts listening again and begins a fresh span, so the screen-off gap is not carried into
     * the new span.
     */
    @Override
    public void onScreenOn(ScreenStateMonitor.ScreenState status) {
        registerListeners();
        this.currentElement = new HistogramElement();
    }

    @Override
    public MonitorInfo.Formatter2 getEntryFormatter() {
        return null;
    }

    public SignalStrengthTrace getTrace() {
        return trace;
    }

    @Override
    public String getLabel() {
        return "v{2}";
    }

    @Override
    public void onDataConnectionChanged(int state, int networkType, int callState) {
        // Ends the element only while mobile data is enabled. update(null) rebuilds
        // the cell key from the current snapshot.
        if (ServiceRegistry.getSignalProvider().isDataEnabled()) {
            finishElement();
            if (this.currentElement != null) {
                this.currentElement.update(null);
            }
        }
    }

    /**
     * Looks up by equality on cell key and network type and records the element into the found or
     * new histogram. record may still drop the element if its end time falls in another bucket.
     * Callers hold lock around this call.
     */
    CellLevelHistogram getOrCreateHistogram(HistogramElement e) {
        CellLevelHistogram histogram = (CellLevelHistogram) this.histogramsByElement.get(e);
        if (histogram == null) {
            histogram = new CellLevelHistogram();
            histogram.record(e);
            this.histogramsByElement.put(e, histogram);
        } else {
            histogram.record(e);
        }
        return histogram;
    }
}
