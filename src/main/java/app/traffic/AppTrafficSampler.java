/*
 * Watches device-wide byte counters and, when traffic since a baseline grows large, records a
 * burst of samples and turns a heavy burst into a text report. update() tests the baseline.
 * start() adds a PRE sample with app and radio details and arms a 200 ms timer whose ticks add
 * bare counter samples until about 10 s have elapsed. finish() then adds a POST sample and builds
 * the report, which waits in pendingReports until appendReports() drains it. The listener
 * callbacks keep the network fields that PRE and POST samples copy, and state decides whether
 * start and finish act.
 */
package app.traffic;

import android.net.TrafficStats;
import android.util.Base64;

import app.cellinfo.CellIdentityWrapper;
import app.cellinfo.CellInfoSample;
import app.cellsignal.CellSignalInfo;
import app.compat.ServiceRegistry;
import app.monitor.events.SignalListener;
import app.scheduling.Cancellable;
import app.scheduling.Schedulers;
import app.time.TimeFormatter;
import com.tm.monitoring.MonitoringReportBuilder;
import com.tm.monitoring.RoMonitor;
import com.tm.util.DataCodec;
import com.tm.util.DataTable;
import diag.report.ReportBuilder;
import json.JsonBuilder;
import netinfo.NetworkUtils;
import netinfo.StorageInfo;
import platform.api.PackageStateAccess;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * Background data sampler. Captures network usage at regular intervals,
 * detects traffic spikes, and generates detailed background data reports.
 */
public class AppTrafficSampler implements SignalListener {

    /**
     * Compared against the change in StorageInfo.getElapsedRealtime() since start(); once it is
     * exceeded, the next timer tick ends the run and reports.
     */
    private static final int MAX_REPORT_TIME_DELAY = 10000;
    /**
     * Number of intervals findSplitIndex divides a run into; with 4, the first interval is held to
     * a quarter of the bandwidth thresholds.
     */
    private static final int MAX_SUBSAMPLE_SIZE = 4;

    // Bandwidth thresholds for detecting significant traffic
    private static final long BPS_BYTES_RECEIVED = 3000000L;
    /**
     * hasSignificantTraffic compares a whole run against these totals, and exceedsThreshold
     * compares against a fraction of them, e.g. 3,000,000 / 4 = 750,000 received bytes for the
     * first of four intervals.
     */
    private static final long BPS_BYTES_TRANSMITTED = 1000000L;

    /**
     * Samples of the current run in capture order (PRE, timer ticks, POST); finish empties the
     * list.
     */
    private final List<TrafficSample> samples = new ArrayList<TrafficSample>();
    /**
     * Finished e{...} report strings waiting for appendReports to drain them.
     */
    private final List<String> pendingReports = new ArrayList<>();

    /**
     * Moves from IDLE to STARTING in start, to RUNNING at the first timer tick, and back to IDLE
     * in finish or resetSample.
     */
    private SamplerState state = SamplerState.IDLE;
    /**
     * Handle of the pending 200 ms tick, cancelled by finish.
     */
    private Cancellable timerSubscription;
    /**
     * Elapsed-realtime value at start, which onSampleTimer uses to end the run.
     */
    private long startTime = 0L;
    /**
     * Report count for the current time slot only; countSlot drops the old slot's entry when the
     * slot changes.
     */
    private HashMap<Long, Integer> slotCounts = new HashMap<Long, Integer>(1);

    /**
     * Baseline for canStartSampling: it begins with zero counters and is replaced by the POST
     * sample of each finished run or by resetSample.
     */
    private TrafficSample lastSample = new TrafficSample();
    private ProcessTrafficCollector appCollector = new ProcessTrafficCollector();
    /**
     * Latest cell info carrying a DATA sample; its JSON becomes the cellState of each detailed
     * sample.
     */
    private CellSignalInfo networkInfo = CellSignalInfo.getUnknown();

    /**
     * Data-enabled flag, refreshed on every signal-strength callback.
     */
    private boolean wasActive = false;
    /**
     * Latest identity carrying a DATA sample, seeded in the constructor; createSample reads its
     * operator and network type.
     */
    private CellIdentityWrapper networkState;

    public enum SamplerState {
        UNKNOWN(0),
        IDLE(1),
        STARTING(2),
        RUNNING(3),
        WAITING_FOR_LAST_SAMPLE(4);

        private final int value;

        SamplerState(int value) {
            this.value = value;
        }

    }

    /** Returns true if the byte delta of the first interval exceeds its share of the threshold. */
    private boolean exceedsThreshold(int intervals, int[] indices) {
        // Only indices[0] and indices[1] are read, so this tests the first interval alone: with 4
        // intervals it needs 750,000 received or 250,000 sent bytes between those two samples.
        long totalBytesReceived = samples.get(indices[1]).rxBytes - samples.get(indices[0]).rxBytes;
        long totalBytesTransmitted =
                samples.get(indices[1]).txBytes - samples.get(indices[0]).txBytes;

        return totalBytesReceived >= BPS_BYTES_RECEIVED / intervals
                || totalBytesTransmitted >= BPS_BYTES_TRANSMITTED / intervals;
    }

    /** Timer callback -- captures a regular mid-run traffic sample. */
    private void onSampleTimer() {
        // The first tick moves STARTING to RUNNING, and finish does nothing until that has
        // happened.
        state = SamplerState.RUNNING;
        // Timer samples hold only time and totals; their details stay null and their appTraffic
        // empty, so the time range and app breakdown skip them.
        TrafficSample sample = captureSample();
        addSample(sample);

        // Elapsed realtime is used here, not the wall-clock timestamps; past 10,000 ms the run
        // ends, so at 200 ms per tick a run holds roughly 50 timer samples.
        if (Math.abs(StorageInfo.getElapsedRealtime() - startTime) > MAX_REPORT_TIME_DELAY) {
            stopAndReport();
        } else {
            // Each tick schedules the next one, so ticks chain one after another rather than
            // repeating on a fixed period.
            scheduleSample();
        }
    }

    private void addSample(TrafficSample s) {
        samples.add(s);
    }

    /** Appends the traffic of the given app in this sample. */
    private void appendAppDetails(StringBuilder sb, TrafficSample sample, int appUid) {
        // Returns before writing anything when there are no samples or no package-name provider,
        // so no empty app{} block appears.
        if (samples.isEmpty()) return;
        PackageStateAccess packageState = ServiceRegistry.getRoamingProvider();
        if (packageState == null) return;

        sb.append("app{");

        ByteArrayOutputStream nameBuf = null;
        DataOutputStream nameStream = null;
        ByteArrayOutputStream rxBuf = null;
        ByteArrayOutputStream txBuf = null;
        DataOutputStream rxStream = null;
        DataOutputStream txStream = null;
        try {
            int samplesLen = samples.size();
            nameBuf = new ByteArrayOutputStream();
            rxBuf = new ByteArrayOutputStream(samplesLen * 4);
            txBuf = new ByteArrayOutputStream(samplesLen * 4);

            nameStream = new DataOutputStream(nameBuf);
            rxStream = new DataOutputStream(rxBuf);
            txStream = new DataOutputStream(txBuf);

            sb.append("dt{");
            sb.append(TimeFormatter.formatTimestamp(sample.timestamp));
            sb.append("}");

            int appCount = 0;
            if (sample.appTraffic != null) {
                // appCount is 0 or 1; callers pass a UID that findTopApp found in both samples, so
                // it is 1 there.
                appCount = sample.appTraffic.containsKey(appUid) ? 1 : 0;
                if (sample.appTraffic.containsKey(appUid)) {
                    ProcessTrafficStats appTraffic = sample.appTraffic.get(appUid);
                    nameStream.writeUTF(ReportBuilder.escapeBraces(packageState.getPackageNameForUid(appTraffic.uid)));
                    // These are the app's cumulative counters at this sample, not deltas,
                    // truncated to 32 bits for the i32 column.
                    rxStream.writeInt((int) appTraffic.rxBytes);
                    txStream.writeInt((int) appTraffic.txBytes);
                }
            }

            nameStream.flush();
            rxStream.flush();
            txStream.flush();

            if (appCount > 0) {
                DataTable dt = new DataTable("DetailedBGT_Apps", appCount, 0, 0);
                // Base64 flag 2 is NO_WRAP, which keeps each column value on one line inside the
                // text report.
                dt.addColumn("PackageName", "", "utf8", Base64.encodeToString(nameBuf.toByteArray(), 2));
                dt.addColumn("Rx", "bytes", "i32", Base64.encodeToString(rxBuf.toByteArray(), 2));
                dt.addColumn("Tx", "bytes", "i32", Base64.encodeToString(txBuf.toByteArray(), 2));
                dt.appendTo(sb);
            }
        } catch (Exception e) {
            RoMonitor.logException(e);
        } finally {
            // The closing brace is written in finally, so the app{ block stays balanced even if
            // encoding throws.
            sb.append("}");

            DataCodec.closeQuietly(nameBuf);
            DataCodec.closeQuietly(rxBuf);
            DataCodec.closeQuietly(txBuf);
            DataCodec.closeQuietly(nameStream);
            DataCodec.closeQuietly(rxStream);
            DataCodec.closeQuietly(txStream);
        }
    }

    /** Appends the first and last samples with diagnostic info for the time range. */
    private void appendTimeRange(StringBuilder sb) {
        if (samples.isEmpty()) return;
        TreeMap<Long, TrafficSample> sorted = new TreeMap<Long, TrafficSample>();
        for (TrafficSample sample : samples) {
            // Only samples built by createSample have details set, so in practice PRE and POST are
            // picked; a sample with an equal timestamp replaces the earlier one.
            if (sample.networkInfo != null
                    && sample.networkName != null
                    && sample.details != null) {
                sorted.put(sample.timestamp, sample);
            }
        }
        // If only one sample qualifies, first and last are the same entry and its details are
        // written twice.
        if (!sorted.isEmpty()) {
            appendSampleEntry(sb, sorted.firstEntry());
            appendSampleEntry(sb, sorted.lastEntry());
        }
    }

    private void appendSampleEntry(StringBuilder builder, Map.Entry entry) {
        if (entry == null) {
            return;
        }
        TrafficSample sample = (TrafficSample) entry.getValue();
        builder.append(sample.details.toString());
    }

    /** Appends the detailed traffic samples. */
    private void appendDetailedSamples(StringBuilder sb, int subsamples) {
        if (samples.isEmpty()) return;

        ByteArrayOutputStream tsBuf = null;
        ByteArrayOutputStream rxBuf = null;
        ByteArrayOutputStream txBuf = null;
        DataOutputStream tsStream = null;
        DataOutputStream rxStream = null;
        DataOutputStream txStream = null;
        try {
            sb.append("dt{");
            // The table's base time is the first sample (PRE), and the rows follow as deltas from
            // it.
            sb.append(TimeFormatter.formatTimestamp(samples.get(0).timestamp));
            sb.append("}");

            tsBuf = new ByteArrayOutputStream(subsamples * 2);
            rxBuf = new ByteArrayOutputStream(subsamples * 4);
            txBuf = new ByteArrayOutputStream(subsamples * 4);

            tsStream = new DataOutputStream(tsBuf);
            rxStream = new DataOutputStream(rxBuf);
            txStream = new DataOutputStream(txBuf);

            // Writes subsamples - 1 rows of consecutive differences; a split of 13 gives 12 rows
            // covering samples 0 to 12, and a split of 0 writes nothing.
            for (int i = 1; i < subsamples; i++) {
                long dt = samples.get(i).timestamp - samples.get(i - 1).timestamp;
                long recv = samples.get(i).rxBytes - samples.get(i - 1).rxBytes;
                long trans = samples.get(i).txBytes - samples.get(i - 1).txBytes;
                // writeShort keeps the low 16 bits, matching the ui16 column; gaps near 200 ms fit
                // easily.
                tsStream.writeShort((int) dt);
                rxStream.writeInt((int) recv);
                txStream.writeInt((int) trans);
            }
            tsStream.flush();
            rxStream.flush();
            txStream.flush();

            // Math.max keeps the row count at 0 when findSplitIndex returned 0.
            DataTable dt = new DataTable("DetailedBGT", Math.max(subsamples - 1, 0), 0, 0);
            dt.addColumn("Timestamp", "ms", "ui16", Base64.encodeToString(tsBuf.toByteArray(), 2));
            dt.addColumn("Rx", "bytes", "i32", Base64.encodeToString(rxBuf.toByteArray(), 2));
            dt.addColumn("Tx", "bytes", "i32", Base64.encodeToString(txBuf.toByteArray(), 2));
            dt.appendTo(sb);
        } catch (Exception e) {
            RoMonitor.logException(e);
        } finally {
            DataCodec.closeQuietly(tsBuf);
            DataCodec.closeQuietly(rxBuf);
            DataCodec.closeQuietly(txBuf);
            DataCodec.closeQuietly(tsStream);
            DataCodec.closeQuietly(rxStream);
            DataCodec.closeQuietly(txStream);
        }
    }

    /** Appends per-app traffic breakdown comparing first and last samples. */
    private void appendAppBreakdown(StringBuilder sb) {
        if (samples.isEmpty()) return;

        TreeMap<Long, TrafficSample> sorted = new TreeMap<Long, TrafficSample>();
        for (TrafficSample sample : samples) {
            // Only samples with a non-empty per-app map count here, which excludes timer samples;
            // with fewer than two distinct timestamps no app section is written.
            if (sample.appTraffic != null && !sample.appTraffic.isEmpty())
                sorted.put(sample.timestamp, sample);
        }

        if (sorted.size() > 1) {
            TrafficSample first = sorted.firstEntry().getValue();
            TrafficSample last = sorted.lastEntry().getValue();
            // Both calls use the same UID, so the report shows that app's cumulative counters at
            // the start and at the end of the run.
            Integer topApp = findTopApp(first, last);
            if (topApp != null) {
                appendAppDetails(sb, first, topApp);
                appendAppDetails(sb, last, topApp);
            }
        }
    }

    /**
     * Returns the sample index at which an interval carries less than half of the
     * first interval's traffic, or 0 if the traffic is too low to report.
     */
    private int findSplitIndex(int intervals) {
        int samplesLen = samples.size();
        // There must be more samples than intervals, so that each interval spans at least one
        // step.
        if (samplesLen <= intervals || intervals <= 0) {
            return 0;
        }

        // Example: 52 samples give a separation of 13 and separators 0, 13, 26, 39 and 51; the
        // last interval absorbs the remainder.
        int[] intervalSeparators = new int[intervals + 1];
        intervalSeparators[0] = 0;
        intervalSeparators[intervals] = samplesLen - 1;
        int seperation = samplesLen / intervals;
        for (int i = 1; i < intervals; i++) {
            intervalSeparators[i] = i * seperation;
        }

        // Each delta is received plus sent bytes across one interval.
        long[] intervalDeltas = new long[intervals];
        for (int i = 0; i < intervals; i++) {
            intervalDeltas[i] += samples.get(intervalSeparators[i + 1]).rxBytes
                    - samples.get(intervalSeparators[i]).rxBytes;
            intervalDeltas[i] += samples.get(intervalSeparators[i + 1]).txBytes
                    - samples.get(intervalSeparators[i]).txBytes;
        }

        // If the first interval is heavy enough, the first later interval with under half its
        // traffic marks the split; deltas starting 800,000, 900,000, 300,000 return separator 26.
        if (exceedsThreshold(intervals, intervalSeparators)) {
            for (int i = 1; i < intervals; i++) {
                if (intervalDeltas[0] > 2L * intervalDeltas[i])
                    return intervalSeparators[i];
            }
            // When no drop is found, this returns the sample count (51 + 1 = 52), so
            // appendDetailedSamples covers every sample.
            return intervalSeparators[intervals] + 1;
        }

        // 0 means a quiet first interval; the report then carries n{0} and an empty sample table.
        return 0;
    }

    /** Finds the app with the most delta traffic between two samples. */
    private Integer findTopApp(TrafficSample s1, TrafficSample s2) {
        Integer appId = null;
        // Starting at 0 means only a positive delta can win; ties keep the first UID met while
        // iterating s2, and null is returned if no shared UID grew.
        long appDelta = 0L;

        // UIDs missing from s1 are skipped, since they have no starting value.
        for (Map.Entry<Integer, ProcessTrafficStats> entry : s2.appTraffic.entrySet()) {
            if (s1.appTraffic.containsKey(entry.getKey())) {
                ProcessTrafficStats appRecord1 = s1.appTraffic.get(entry.getKey());
                long delta = entry.getValue().rxBytes - appRecord1.rxBytes
                        + entry.getValue().txBytes - appRecord1.txBytes;
                if (delta > appDelta) {
                    appDelta = delta;
                    appId = entry.getKey();
                }
            }
        }
        return appId;
    }

    private void countSlot() {
        long minutes = TimeFormatter.toTimeSlot(StorageInfo.getCurrentTimeMillis());
        // Only one slot is kept: a new slot discards the previous count and starts from 0 before
        // the increment.
        if (!slotCounts.containsKey(minutes)) {
            slotCounts.clear();
            slotCounts.put(minutes, Integer.valueOf(0));
        }
        int count = slotCounts.get(minutes).intValue();
        slotCounts.put(minutes, Integer.valueOf(count + 1));
    }

    private boolean hasSignificantTraffic() {
        if (samples.isEmpty()) return false;

        int samplesLen = samples.size();
        TrafficSample start = samples.get(0);
        TrafficSample end = samples.get(samplesLen - 1);

        // Uses the wall-clock timestamps of the first and last samples; a span under one second
        // never counts as significant.
        long duration = end.timestamp - start.timestamp;

        if (duration < 1000L) return false;

        long bytesRecv = end.rxBytes - start.rxBytes;
        long bytesTrans = end.txBytes - start.txBytes;

        // These inclusive whole-run totals are stricter than the start test in isSignificantDelta.
        return (bytesRecv >= BPS_BYTES_RECEIVED || bytesTrans >= BPS_BYTES_TRANSMITTED);
    }

    private boolean isSignificantDelta(TrafficSample startPoint, TrafficSample endPoint) {
        if (startPoint == null || endPoint == null) return false;

        // limit the number of reports per time slot
        long minutes = TimeFormatter.toTimeSlot(StorageInfo.getCurrentTimeMillis());
        // Once a slot has counted six reports, c exceeds 5 and no new run starts until the slot
        // changes.
        if (slotCounts.containsKey(minutes)) {
            int c = slotCounts.get(minutes).intValue();
            if (c > 5) return false;
        }

        long bytesRecv = endPoint.rxBytes - startPoint.rxBytes;
        long bytesTrans = endPoint.txBytes - startPoint.txBytes;
        // Strict thresholds: more than 1,000,000 received or 500,000 sent bytes since the
        // baseline.
        return (bytesRecv > 1000000L || bytesTrans > 500000L);
    }

    private void clearSamples() {
        // The drained reports are dropped even while a run is in progress.
        pendingReports.clear();
        // A run in progress keeps its samples and state.
        if (state != SamplerState.IDLE) return;
        samples.clear();
        state = SamplerState.IDLE;
    }

    private void scheduleSample() {
        // This is a one-shot 200 ms delay on the event scheduler, and onSampleTimer re-arms it.
        timerSubscription = Schedulers.eventScheduler().schedule(200L, TimeUnit.MILLISECONDS, this::onSampleTimer);
    }

    private void finish(boolean cancel) {
        // Acts only while RUNNING, so a call before the first timer tick (state STARTING) does
        // nothing.
        if (state != SamplerState.RUNNING) return;
        if (timerSubscription != null) timerSubscription.cancel();

        if (!cancel) {
            // The POST sample also becomes the baseline for canStartSampling, so the next run
            // needs fresh traffic beyond it; cancelling leaves the old baseline in place.
            lastSample = createSample(MonitoringReportBuilder.EnvPhase.POST);
            addSample(lastSample);
            appendReport();
        }

        // Samples are cleared whether or not a report was built; only the report string survives.
        samples.clear();
        state = SamplerState.IDLE;
    }

    private void appendReport() {
        if (hasSignificantTraffic()) {
            // The slot is counted only when a report is actually produced.
            countSlot();
            // The split index is written as n{...} and also bounds the detailed-sample table.
            int splitterIndex = findSplitIndex(MAX_SUBSAMPLE_SIZE);
            StringBuilder report = new StringBuilder();
            try {
                report.append("e{");

                report.append("n{");
                report.append(splitterIndex);
                report.append("}");

                appendTimeRange(report);
                appendDetailedSamples(report, splitterIndex);
                appendAppBreakdown(report);
            } catch (Exception e) {
                RoMonitor.logException(e);
            } finally {
                // The closing brace in finally keeps the e{ block balanced if a section throws.
                report.append("}");
            }
            pendingReports.add(report.toString());
        }
    }

    private TrafficSample captureSample() {
        TrafficSample sample = new TrafficSample();
        // The timestamp is wall-clock time, while the byte counts are device-wide totals from
        // TrafficStats.
        sample.timestamp = StorageInfo.getCurrentTimeMillis();
        sample.rxBytes = TrafficStats.getTotalRxBytes();
        sample.txBytes = TrafficStats.getTotalTxBytes();
        return sample;
    }

    private TrafficSample createSample(MonitoringReportBuilder.EnvPhase type) {
        TrafficSample sample = captureSample();

        // The per-UID counters come from the collector that start refreshed.
        sample.appTraffic = appCollector.collectStats();
        sample.roaming = NetworkUtils.isCellularNetwork(false);

        sample.networkInfo = networkState;
        // The name is empty when the identity has no operator.
        sample.networkName = networkState.getOperator() != null ? networkState.getOperator().getOperatorName() : "";
        sample.wasActive = wasActive;
        // Falls back to an empty JSON object when no cell info has been stored.
        sample.cellState = networkInfo != null ? networkInfo.toJson() : new JsonBuilder();
        sample.netType = networkState.getNetworkType();

        // EnvPhase PRE or POST selects which environment report is attached; appendTimeRange
        // prints it.
        sample.details = MonitoringReportBuilder.buildEnvReport(type);

        return sample;
    }

    @Override
    public void onSignalStrengthChanged(CellIdentityWrapper networkState, int type) {
        // Only identities carrying a DATA sample replace the stored one, while wasActive refreshes
        // on every call.
        if (networkState.hasSampleType(CellInfoSample.RadioType.DATA)) this.networkState = networkState;
        wasActive = ServiceRegistry.getSignalProvider().isDataEnabled();
    }

    @Override
    public void onCellInfoChanged(CellSignalInfo networkInfo, int type) {
        if (networkInfo.hasSampleType(CellInfoSample.RadioType.DATA))
            this.networkInfo = networkInfo;
    }

    void appendReports(StringBuilder sb) {
        // Writes nothing at all when no report is pending, not even an empty bgds{}.
        if (pendingReports.isEmpty()) return;

        sb.append("bgds{");
        Iterator<String> reportsIter = pendingReports.iterator();
        while (reportsIter.hasNext()) {
            String s = reportsIter.next();
            sb.append(s);
        }
        sb.append("}");

        // Draining the reports also empties samples when no run is in progress.
        clearSamples();
    }

    void resetSample() {
        // Takes the current totals as the new baseline and forces IDLE without touching the timer
        // or the samples.
        lastSample = captureSample();
        state = SamplerState.IDLE;
    }

    boolean canStartSampling() {
        // Compares a fresh capture with lastSample; the first check after construction measures
        // against zero counters.
        return (state == SamplerState.IDLE && isSignificantDelta(lastSample, captureSample()));
    }

    public void start() {
        // Ignored unless IDLE, so repeated update calls cannot start overlapping runs.
        if (state != SamplerState.IDLE) return;
        state = SamplerState.STARTING;
        appCollector.refresh();
        startTime = StorageInfo.getElapsedRealtime();

        TrafficSample preSample = createSample(MonitoringReportBuilder.EnvPhase.PRE);
        addSample(preSample);

        scheduleSample();
    }

    /**
     * Called on data activity: starts a sampling run once the traffic since the baseline is
     * significant.
     */
    public void update() {
        if (canStartSampling()) {
            start();
        }
    }

    public void stopAndReport() {
        finish(false);
    }

    public void cancel() {
        finish(true);
    }

    public AppTrafficSampler() {
        // Seeds networkState so that createSample has an identity before any callback arrives,
        // then registers this object with the activity monitor.
        networkState = ServiceRegistry.getSignalProvider().getCellLocation();

        RoMonitor.getInstance().getActivityMonitor().addListener(this);
    }

}
