/*
 * Keeps a running, logistic-weighted tally of signal level over time for each connection label,
 * and batches recent samples for saving to the monitoring database. The singleton is built with
 * fixed penalty and offset constants per label. resetState then reloads the last two days of
 * histograms from the database and recomputes the weighted and plain time totals from them, and a
 * reset is scheduled two hours after construction. addElement adds each finished span to the
 * totals and to pendingHistograms. isEnabled turns those into SignalRecords, and setCallback
 * stores them after pruning rows older than five days.
 */
package app.network;

import app.scheduling.Schedulers;
import com.tm.monitoring.RoMonitor;
import com.tm.util.Controller;
import com.tm.util.DebugLog;
import com.tm.util.MonitoringDatabase;
import netinfo.StorageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class SignalStrengthTrace implements Controller {
    private static SignalStrengthTrace instance;
    /**
     * Maps each label to the sum of seconds times logistic weight; 'off' never adds weight.
     */
    private HashMap weightedByState;
    /**
     * Maps each label to its total seconds, 'off' included.
     */
    private HashMap timeByState;
    /**
     * Records built by the last isEnabled call and saved by setCallback.
     */
    private List pendingRecords = new ArrayList();
    /**
     * Slope used in logisticWeight per label; addElement accepts only labels present in both this
     * map and offsetByState.
     */
    private HashMap penaltyByState = new HashMap(5);
    private HashMap offsetByState;
    /**
     * Histograms loaded from the database during resetState and used only to rebuild the totals.
     */
    private HashMap histogramsByState;
    /**
     * Histograms of spans added since the last clear, which isEnabled turns into records.
     */
    private HashMap pendingHistograms;

    private SignalStrengthTrace() {
        this.penaltyByState.put("mobile GSM", Double.valueOf(-0.2d));
        this.penaltyByState.put("mobile LTE", Double.valueOf(-0.17d));
        this.penaltyByState.put("wifi GSM", Double.valueOf(-0.2d));
        this.penaltyByState.put("wifi LTE", Double.valueOf(-0.17d));
        this.penaltyByState.put("off", Double.valueOf(0.0d));
        this.offsetByState = new HashMap(5);
        this.offsetByState.put("mobile GSM", Double.valueOf(-19.0d));
        this.offsetByState.put("mobile LTE", Double.valueOf(-18.0d));
        this.offsetByState.put("wifi GSM", Double.valueOf(-19.0d));
        this.offsetByState.put("wifi LTE", Double.valueOf(-18.0d));
        this.offsetByState.put("off", Double.valueOf(0.0d));
        this.histogramsByState = new HashMap(3);
        this.pendingHistograms = new HashMap(3);
        resetState();
        scheduleReset();
    }

    /**
     * For each restored label, sums seconds per level into time and seconds times logisticWeight
     * into weighted, then overwrites that label's totals. Labels with no restored histogram keep
     * their zeros.
     */
    private void recomputeWeights() {
        if (!(this.histogramsByState == null || this.histogramsByState.isEmpty())) {
            Set states = this.histogramsByState.keySet();
            if (states != null) {
                Iterator iter = states.iterator();
                while (iter.hasNext()) {
                    double weighted;
                    double time;
                    String state = (String) iter.next();
                    DebugLog.logVerbose("RO.SignalStrengthTrace", "Full histogram on service state: " + state);
                    double a = ((Double) this.penaltyByState.get(state)).doubleValue();
                    double b = ((Double) this.offsetByState.get(state)).doubleValue();
                    weighted = 0.0d;
                    time = 0.0d;
                    Set signalLevels = ((CellLevelHistogram) this.histogramsByState.get(state)).countsByLevel.keySet();
                    if (signalLevels != null) {
                        Iterator iter2 = signalLevels.iterator();
                        while (iter2.hasNext()) {
                            Integer signalLevelDbm = (Integer) iter2.next();
                            int occurrences = ((Integer) ((CellLevelHistogram) this.histogramsByState.get(state)).countsByLevel.get(signalLevelDbm)).intValue();
                            time += (double) occurrences;
                            double signalWeight = state.equals("off") ? 0.0d : ((double) occurrences) * logisticWeight(signalLevelDbm.intValue(), a, b);
                            weighted += signalWeight;
                            DebugLog.logVerbose("RO.SignalStrengthTrace", "SignalLevel " + signalLevelDbm + " [dBm] occurs " + occurrences + " [s].");
                        }
                    }
                    this.weightedByState.put(state, Double.valueOf(weighted));
                    this.timeByState.put(state, Double.valueOf(time));
                }
            }
        }
    }

    /**
     * Deletes stored rows older than 432000000 ms, which is five days; failures are logged and not
     * rethrown.
     */
    private void clearOldData(MonitoringDatabase database) {
        try {
            database.deleteSignalStrengthsBefore(StorageInfo.getCurrentTimeMillis() - 432000000L);
        } catch (Exception e) {
            RoMonitor.logException(e);
            DebugLog.logErrorDetail("RO.SignalStrengthTrace", e, "clear SignalStrengthTrace database");
        }
    }

    /**
     * Returns 1/(1+e^(level*a+b)). For mobile LTE, a = -0.17 and b = -18: at -80 dBm x = -4.4 and
     * the weight is about 0.99; at -100 dBm x = -1 and it is about 0.73; at -120 dBm x = 2.4 and
     * it drops to about 0.08. Stronger signals therefore weigh near 1.
     */
    private double logisticWeight(int signalLevelDbm, double weightExponent, double weightOffset) {
        double x = ((double) signalLevelDbm) * weightExponent + weightOffset;
        return 1.0d / (1.0d + Math.exp(x));
    }

    public static SignalStrengthTrace getInstance() {
        if (instance == null) {
            instance = new SignalStrengthTrace();
        }
        return instance;
    }

    /**
     * Order matters here. Restored histograms must be loaded before recomputeWeights reads them,
     * and the zeroed total maps must exist before it writes into them. Pending histograms are
     * discarded, so spans added but not yet turned into records by isEnabled are dropped.
     */
    private void resetState() {
        this.histogramsByState.clear();
        this.pendingHistograms.clear();
        restoreHistograms(RoMonitor.getConfiguration());
        this.weightedByState = new HashMap(5);
        this.weightedByState.put("mobile GSM", Double.valueOf(0.0d));
        this.weightedByState.put("mobile LTE", Double.valueOf(0.0d));
        this.weightedByState.put("wifi GSM", Double.valueOf(0.0d));
        this.weightedByState.put("wifi LTE", Double.valueOf(0.0d));
        this.weightedByState.put("off", Double.valueOf(0.0d));
        this.timeByState = new HashMap(5);
        this.timeByState.put("mobile GSM", Double.valueOf(0.0d));
        this.timeByState.put("mobile LTE", Double.valueOf(0.0d));
        this.timeByState.put("wifi GSM", Double.valueOf(0.0d));
        this.timeByState.put("wifi LTE", Double.valueOf(0.0d));
        this.timeByState.put("off", Double.valueOf(0.0d));
        recomputeWeights();
    }

    /**
     * Loads rows newer than 172800000 ms, which is two days, into histogramsByState; failures are
     * logged and not rethrown.
     */
    private void restoreHistograms(MonitoringDatabase database) {
        try {
            database.loadSignalStrengths(this.histogramsByState, StorageInfo.getCurrentTimeMillis() - 172800000L);
        } catch (Exception e) {
            RoMonitor.logException(e);
            DebugLog.logErrorDetail("RO.SignalStrengthTrace", e, "restore from database: SignalStrengthTrace");
        }
    }

    private void scheduleReset() {
        Schedulers.eventScheduler().schedule(2L, TimeUnit.HOURS, () -> SignalStrengthTrace.this.resetState());
    }

    /**
     * Skips a totals map that has no entry for the label, and 'off' adds time but no weight. For
     * example, 60 s at -100 dBm on mobile LTE adds about 43.9 to weighted and 60 to time.
     */
    private void addWeightedSample(String connectionState, double durationSeconds, int levelDbm, double penaltyFactor, double offset) {
        Double weighted = (Double) this.weightedByState.get(connectionState);
        if (weighted != null && !connectionState.equals("off")) {
            this.weightedByState.put(connectionState, Double.valueOf(weighted.doubleValue() + (logisticWeight(levelDbm, penaltyFactor, offset) * durationSeconds)));
        }
        Double time = (Double) this.timeByState.get(connectionState);
        if (time != null) {
            this.timeByState.put(connectionState, Double.valueOf(time.doubleValue() + durationSeconds));
        }
    }

    /**
     * Clears only the built records; pending histograms stay for the next isEnabled.
     */
    @Override
    public void reset() {
        this.pendingRecords.clear();
    }

    public void clearPending() {
        this.pendingRecords.clear();
        if (this.pendingHistograms != null) {
            this.pendingHistograms.clear();
        }
    }

    /**
     * Rebuilds pendingRecords from pendingHistograms, one record per label and level, holding the
     * current time, the level and its seconds. Mobile GSM, mobile LTE, wifi GSM and wifi LTE
     * become codes 1 to 4, and any other label, 'off' included, becomes 0. pendingHistograms is
     * not cleared here, so repeated calls rebuild the same records. Always returns true.
     */
    @Override
    public boolean isEnabled() {
        this.pendingRecords.clear();
        Set service = this.pendingHistograms.keySet();
        if (service != null) {
            SignalRecord monitorEvent;
            Iterator iter = service.iterator();
            while (iter.hasNext()) {
                String serviceState = (String) iter.next();
                int serviceStateCode;
                switch (serviceState) {
                    case "mobile GSM":
                        serviceStateCode = 1;
                        break;
                    case "mobile LTE":
                        serviceStateCode = 2;
                        break;
                    case "wifi GSM":
                        serviceStateCode = 3;
                        break;
                    case "wifi LTE":
                        serviceStateCode = 4;
                        break;
                    default:
                        serviceStateCode = 0;
                        break;
                }
                Set signalLevels = ((CellLevelHistogram) this.pendingHistograms.get(serviceState)).countsByLevel.keySet();
                if (signalLevels != null) {
                    Iterator iter2 = signalLevels.iterator();
                    while (iter2.hasNext()) {
                        Integer signalLevelDbm = (Integer) iter2.next();
                        monitorEvent = new SignalRecord(StorageInfo.getCurrentTimeMillis(), serviceStateCode, signalLevelDbm.intValue(), ((Integer) ((CellLevelHistogram) this.pendingHistograms.get(serviceState)).countsByLevel.get(signalLevelDbm)).intValue());
                        this.pendingRecords.add(monitorEvent);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Does nothing when no records were built; otherwise prunes old rows before saving. The
     * records stay in the list afterwards until reset or clearPending.
     */
    @Override
    public void setCallback(MonitoringDatabase database) {
        if (this.pendingRecords.size() > 0) {
            clearOldData(database);
            database.saveSignalStrengths(this.pendingRecords);
        }
    }

    /**
     * Spans whose label lacks constants, such as 'off GSM', are ignored. The level is taken as
     * given even when it is unknown, unlike CellLevelHistogram.record, which files such spans
     * under -1. addSamples gets timestamp 0, which leaves lastUpdate at 0.
     */
    void addElement(HistogramElement e) {
        if (e != null && e.getSignal() != null) {
            String connectionState = e.getChannelLabel();
            if (this.penaltyByState.containsKey(connectionState) && this.offsetByState.containsKey(connectionState)) {
                int durationSeconds = e.getDurationSeconds();
                int levelDbm = e.getSignal().getSignalLevel();
                addWeightedSample(connectionState, (double) durationSeconds, levelDbm, ((Double) this.penaltyByState.get(connectionState)).doubleValue(), ((Double) this.offsetByState.get(connectionState)).doubleValue());
                CellLevelHistogram histogram = (CellLevelHistogram) this.pendingHistograms.get(connectionState);
                if (histogram == null) {
                    histogram = new CellLevelHistogram();
                    histogram.addSamples(levelDbm, durationSeconds, 0);
                    this.pendingHistograms.put(connectionState, histogram);
                } else {
                    histogram.addSamples(levelDbm, durationSeconds, 0);
                }
            }
        }
    }
}
