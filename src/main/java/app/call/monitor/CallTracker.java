/*
 * Collects one call's monitoring state and renders it as brace-tagged report text: pre-call,
 * in-call and post-call snapshots, call log and IMS details, cell events and network and SIM
 * identity. The constructor captures the wall clock and elapsed realtime together.
 * setPreCallSnapshot, setActiveSnapshot and setPostSnapshot each stamp a connect time through
 * adjustToStartTime and close the previous phase from the new one's start fields, so they are
 * meant to run in that order. appendFullReport writes the phase snapshots chosen by callState.
 * appendSummary writes call details and also saves the last connect time and MSISDN to
 * preferences, which needs the post snapshot set.
 */
package app.call.monitor;

import app.calltask.CallTicket;

import app.compat.ServiceRegistry;

import app.connectivity2.AvailabilityChecker;

import app.connectivity2.RecordSummary;

import app.connectivity2.SecureStore;

import app.store.AppPrefs;

import app.cell.CellRecord;

import com.tm.monitoring.RoMonitor;

import com.tm.util.DebugLog;

import app.time.TimeFormatter;

import json.JsonBuilder;

import json.JsonSerializable;

import netinfo.NetworkUtils;

import netinfo.StorageInfo;

import platform.api.TelephonyAccess;

import telemetry.keys.Key2;

import telemetry.keys.CellIdentityKey;

import telemetry.keys.Granularity;

import telemetry.keys.RecordStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class CallTracker
{

    /**
     * Both counters stay -1 until their setters run, and appendCounters writes them as cdc and
     * cdpc either way.
     */
    private int dataCallCount   = -1;
    private int dataPrecallCount= -1;
    private String  deviceId    = null;
    private CallTicket callTrace    = null;
    private TreeMap statusTimeline = new TreeMap();
    /**
     * Cell records gathered during the call; 100 is only the initial capacity, not a limit.
     * appendCellHistogram groups them per cell identity.
     */
    private final List cellEvents  = new ArrayList(100);
    private JsonBuilder imsData= new JsonBuilder();
    /**
     * Wall-clock and elapsed-realtime readings taken together when the tracker is built;
     * adjustToStartTime uses the pair to turn later elapsed readings into wall-clock times.
     */
    private long startTime     =StorageInfo.getCurrentTimeMillis();
    private long referenceTime =StorageInfo.getElapsedRealtime();
    private PreSnapshot preCallSnapshot = null;
    private ActiveSnapshot activeSnapshot   = null;
    private PostSnapshot postSnapshot   = null;
    /**
     * Holds the two parts of the call type; computeCallType sets the first part on every run but
     * the second only in some cases, so an earlier second value can persist.
     */
    private CounterPair callTypeBuilder = new CounterPair();
    private CallLogEntry lastCellInfo = null;
    private RecordSummary imsCallInfo = null;
    private int redialDuration  =-1;
    private int redialState = 0;
    private CallMonitor.CallPhase callState    = CallMonitor.CallPhase.UNKNOWN;
    private String  debugRlDump = null;
    private Boolean roamingStatus;
    private String networkOperator;
    private String networkCountry;
    private String simOperator;
    private String simCountry;
    private TreeMap timeSeries;

    /**
     * Reads network and SIM identity once, only when a telephony provider is available; otherwise
     * those fields stay null and buildStateString leaves them out.
     */
    public CallTracker() {

        TelephonyAccess telephony=ServiceRegistry.getSignalProvider();

        if (telephony!=null){

            roamingStatus   =NetworkUtils.isSimDataEnabledFor(telephony);
            networkOperator =telephony.getNetworkOperator();
            networkCountry  =telephony.getNetworkCountryIso();
            simOperator     =telephony.getSimOperator();
            simCountry      =telephony.getSimCountryIso();

        }
        if (deviceId   ==null)
            deviceId=SecureStore.buildKey(RoMonitor.getContext());
        // Takes any stored call ticket and then clears the stored copy, so the ticket reaches only
        // the tracker built after it was saved.
        callTrace=CallTicket.loadTicket();
        CallTicket.saveTicket(null);
        timeSeries=null;
    }

    /**
     * Seconds from the given time up to this tracker's start, rounded to nearest: a time of 7,400
     * against a start of 10,000 gives 2.6 s, so 3. Times before the start give positive values.
     */
    private int elapsedSeconds(long start) {
        return Math.round((float)(getStartTime() - start) / 1000.0f);
    }

    /**
     * First part is 1 with a pre-call snapshot and 2 without. Second part becomes 10 with no
     * in-call snapshot, or with one when the details show an IMS minSecond of -1 and a call log
     * type of 0; if only one of those details exists, it alone decides.
     */
    private int computeCallType() {
        if (this.preCallSnapshot == null) {
            this.callTypeBuilder.setFirst(2);
        } else {
            this.callTypeBuilder.setFirst(1);
        }
        if (this.activeSnapshot == null) {
            this.callTypeBuilder.setSecond(10);
        } else {
            RecordSummary recordSummary = this.imsCallInfo;
            CallLogEntry callLogEntry = this.lastCellInfo;
            if (recordSummary != null && callLogEntry != null) {
                if (recordSummary.minSecond().longValue()==-1L && callLogEntry.getCallType()==0) {
                    this.callTypeBuilder.setSecond(10);
                }
            } else if (recordSummary != null) {
                if (recordSummary.minSecond().longValue()==-1L) {
                    this.callTypeBuilder.setSecond(10);
                }
            } else if (callLogEntry != null && callLogEntry.getCallType()==0) {
                this.callTypeBuilder.setSecond(10);
            }
        }
        return this.callTypeBuilder.getTotal();
    }

    /**
     * Returns 0 when either number is missing, otherwise the 1 or 2 from compareNumbers.
     */
    private int matchMsisdn(String number) {
        String msisdn = getMsisdn();
        if (msisdn == null || number == null) {
            return 0;
        }
        return compareNumbers(msisdn, number);
    }

    /**
     * For each non-empty bucket writes its first record as cellIdentity and the bucket size as
     * cnt; empty buckets are skipped.
     */
    private JsonBuilder buildCellHistogram(HashMap histogram) {
        JsonBuilder json = new JsonBuilder();
        for (Key2 key : (Set<Key2>) histogram.keySet()) {
            if (((List) histogram.get(key)).size() > 0) {
                json.putObject(
                        "entry",
                        new JsonBuilder()
                                .putSerializable(
                                        "cellIdentity",
                                        (JsonSerializable) ((List) histogram.get(key)).get(
                                                0))
                                .putInt("cnt", ((List) histogram.get(key)).size()));
            }
        }
        return json;
    }

    /**
     * Writes only non-null values, each wrapped in its tag, with the roaming flag as 1 or 0; with
     * nothing known the result is an empty string.
     */
    private String buildStateString() {
        StringBuilder sb = new StringBuilder();
        if (this.roamingStatus != null) {
            sb.append("RoS{");
            sb.append(this.roamingStatus.booleanValue() ? "1" : "0");
            sb.append("}");
        }
        if (this.networkOperator != null) {
            sb.append("NwO{");
            sb.append(this.networkOperator);
            sb.append("}");
        }
        if (this.networkCountry != null) {
            sb.append("NwCC{");
            sb.append(this.networkCountry);
            sb.append("}");
        }
        if (this.simOperator != null) {
            sb.append("SimO{");
            sb.append(this.simOperator);
            sb.append("}");
        }
        if (this.simCountry != null) {
            sb.append("SimCC{");
            sb.append(this.simCountry);
            sb.append("}");
        }
        return sb.toString();
    }

    /**
     * Pre, In, vfu, ra, tsOFF and du are written only in POSTCALL, and Post only in CLOSED. Text
     * fields come first and the JSON object last, so other states add only the text of a builder
     * with nothing put in it. Without an in-call snapshot, tsOFF formats -1 and du is 0.
     */
    private void appendPostCall(
            StringBuilder sb, AvailabilityChecker.Status status) {
        JsonBuilder json = new JsonBuilder();
        if (this.callState == CallMonitor.CallPhase.POSTCALL && this.preCallSnapshot != null) {
            json.putSerializable("Pre", this.preCallSnapshot);
        }
        if (this.callState == CallMonitor.CallPhase.POSTCALL && this.activeSnapshot != null) {
            json.putSerializable("In", this.activeSnapshot);
        }
        if (this.callState == CallMonitor.CallPhase.POSTCALL && this.deviceId != null) {
            sb.append("vfu{").append(this.deviceId).append("}");
        }
        if (this.callState == CallMonitor.CallPhase.POSTCALL) {
            sb.append("ra{").append(status.getRadioAccess()).append("}");
            sb.append("tsOFF{").append(TimeFormatter.format(getActiveSnapshotTime())).append("}");
            sb.append("du{").append(this.activeSnapshot == null
                    ? 0
                    : this.activeSnapshot.getDurationSeconds())
                    .append("}");
        }
        if (this.callState == CallMonitor.CallPhase.CLOSED && this.postSnapshot != null) {
            json.putSerializable("Post", this.postSnapshot);
        }
        sb.append(json.toString());
    }

    private void appendCallDetails(StringBuilder sb) {
        CallLogEntry callLogEntry = this.lastCellInfo;
        if (callLogEntry != null) {
            callLogEntry.appendTo(sb);
        }
        RecordSummary recordSummary = this.imsCallInfo;
        if (recordSummary != null) {
            recordSummary.appendTo(sb);
        }
        // Redial time is reported only when checkRedial found a matching number.
        if (this.redialState == 1) {
            sb.append("TR{").append(this.redialDuration).append("}");
        }
        // Needs the post snapshot to be set; its connect time and the current MSISDN are saved to
        // preferences as a side effect of building the summary.
        AppPrefs.setLastNrHashTimestamp(this.postSnapshot.getConnectedAt());
        AppPrefs.setNrHash(getMsisdn());
        DebugLog.logVerbose("MS_CALL", "Last MSISDN stored in LocalPreferences: " + (getMsisdn() == null ? "NULL" : getMsisdn()));
        // computeCallType rewrites callTypeBuilder, so each summary recomputes the type from the
        // current snapshots.
        sb.append("CT{").append(computeCallType()).append("}");
        if (this.debugRlDump != null) {
            sb.append("sDebugRLdump{").append(this.debugRlDump).append("}");
        }
    }

    private void appendCellHistogram(StringBuilder sb) {
        // Buckets are keyed by CellIdentityKey at CELL_NETWORK_TYPE granularity; keyOf casts its
        // input, so cellEvents must hold only CellRecord objects.
        RecordStore storage = new RecordStore(new RecordStore.KeyProvider() {
            public Key2 createKey(CellRecord record) {
                return new CellIdentityKey(record);
            }

            @Override
            public Granularity getGranularity() {
                return Granularity.CELL_NETWORK_TYPE;
            }

            @Override
            public Key2 keyOf(Object input) {
                return createKey((CellRecord) input);
            }
        });
        storage.addAll(cellEvents);
        // The granularity code goes out as type alongside the per-cell entries.
        sb.append(new JsonBuilder()
                .putObject("cellNetworkTypeHistogram", new JsonBuilder().putInt("type",
                                storage.getKeyProvider().getGranularity().getCode())
                        .putObject("cells",
                                buildCellHistogram(storage.getBuckets())))
                .toString());
    }

    private void appendCounters(StringBuilder sb) {
        sb.append("cdc{").append(this.dataCallCount).append("}");
        sb.append("cdpc{").append(this.dataPrecallCount).append("}");
    }

    private void appendImsData(StringBuilder sb) {
        sb.append(new JsonBuilder().putObject("ims", this.imsData).toString());
    }

    private void appendStatusTimeline(StringBuilder sb) {
        // TreeMap keys are Long times, so entries come out in ascending time order, each as its
        // own vost block.
        if (sb != null && this.statusTimeline != null && !this.statusTimeline.isEmpty()) {
            for (Map.Entry entry : (Set<Map.Entry>) this.statusTimeline.entrySet()) {
                sb.append("vost{");
                sb.append("t{").append(TimeFormatter.format(((Long) entry.getKey()).longValue())).append("}");
                sb.append("i{").append((String) entry.getValue()).append("}");
                sb.append("}");
            }
        }
    }

    private void appendCallTrace(StringBuilder sb) {
        // The version is fixed at 1 and the type is written as its enum ordinal, so reordering
        // that enum changes the reported values.
        if (this.callTrace != null) {
            sb.append("cTr{");
            sb.append("v{").append("1").append("}");
            sb.append("type{").append(this.callTrace.type.ordinal()).append("}");
            sb.append("id{").append(this.callTrace.taskId).append("}");
            sb.append("ts{").append(TimeFormatter.format(this.callTrace.taskInitTs)).append("}");
            sb.append("}");
        }
    }

    // 0: too short to compare, 1: numbers match, 2: numbers differ.
    // Numbers of different length are compared on their trailing (shorter length - 2) digits.
    private int compareNumbers(String first, String second) {
        // Example: for 12345678 and 4912345678 the shorter length is 8, so the last 6 digits,
        // 345678, are compared and the result is 1. Equal lengths compare the whole strings, even
        // below 3 characters.
        int length1 = first.length();
        int length2 = second.length();
        if (length2 != length1) {
            int min = length1 < length2 ? length1 : length2;
            if (min < 3) {
                return 0;
            }
            int i = min - 2;
            return first.substring(length1 - i).equals(second.substring(length2 - i))
                    ? 1
                    : 2;
        }
        if (first.equals(second)) {
            return 1;
        }
        return 2;
    }

    /**
     * Closes the target phase with the start values of the next one: end time from its connect
     * time, last byte counters from its first ones, end signal from its start signal. A null
     * target is skipped; the source must be non-null.
     */
    private void copySnapshotFields(CallRecordBase target, CallRecordBase source) {
        if (target != null) {
            target.setEndTime(source.getConnectedAt());
            target.setRxBytesLast(source.getRxBytesFirst());
            target.setTxBytesLast(source.getTxBytesFirst());
            target.setSignalEnd(source.getSignalStart());
            target.setExtraMessage(source.getLastMessage());
        }
    }

    /**
     * Latest known moment: the post snapshot's connect time, else the in-call end time, else the
     * pre-call end time, else -1.
     */
    long getLastEventTime() {
        if (this.postSnapshot != null) {
            return this.postSnapshot.getConnectedAt();
        }
        ActiveSnapshot activeSnapshot = this.activeSnapshot;
        return activeSnapshot != null
                ? activeSnapshot.getEndTime()
                : this.preCallSnapshot != null ? this.preCallSnapshot.getEndTime() : -1L;
    }

    /**
     * Start of the measured span: the in-call connect time, else the pre-call one, else -1.
     */
    public long getActiveTime() {
        ActiveSnapshot activeSnapshot = this.activeSnapshot;
        return activeSnapshot != null
                ? activeSnapshot.getConnectedAt()
                : this.preCallSnapshot != null ? this.preCallSnapshot.getConnectedAt() : -1L;
    }

    long getStartTime() {
        return this.startTime;
    }

    int getRedialDuration() {
        return this.redialDuration;
    }

    public long getActiveSnapshotTime() {
        ActiveSnapshot activeSnapshot = this.activeSnapshot;
        return activeSnapshot == null ? -1L :activeSnapshot.getConnectedAt();
    }

    public boolean isEmergencyCall() {
        return false;
    }

    public boolean hasPreCall() {
        return this.preCallSnapshot != null;
    }

    public boolean hasActiveOnly() {
        return this.preCallSnapshot == null && this.activeSnapshot != null;
    }

    /**
     * A missing number, a timestamp of -1 or one fixed number value clears redial state. Otherwise
     * redialState takes the match result; only a match (1) records the seconds from the timestamp
     * to this tracker's start, and results 0 or 2 leave the duration at -1.
     */
    void checkRedial(String msisdn, long timestamp) {
        if (msisdn == null || timestamp == -1 || msisdn.equals("19475306dcfaf8")) {
            DebugLog.logVerbose("MS_CALL0", "REDIALING CHECK with msisdn: " + msisdn);
            this.redialDuration = -1;
            this.redialState = 0;
        } else {
            this.redialState = matchMsisdn(msisdn);
            if (this.redialState == 1) {
                this.redialDuration = elapsedSeconds(timestamp);
            } else {
                this.redialDuration = -1;
            }
        }
    }

    public void setDataCallCount(int count) {
        this.dataCallCount = count;
    }

    public void setCellInfo(CallLogEntry entry) {
        this.lastCellInfo = entry;
    }

    public void setDataPrecallCount(int dataPrecallCount) {
        this.dataPrecallCount = dataPrecallCount;
    }

    void setDebugRlDump(String dump) {
        this.debugRlDump = dump;
    }

    /**
     * Stamps the connect time now, as wall clock, then closes the pre-call snapshot from it; if
     * setPreCallSnapshot has not run yet, no pre-call phase gets closed.
     */
    public void setActiveSnapshot(ActiveSnapshot activeSnapshot) {
        this.activeSnapshot = activeSnapshot;
        this.activeSnapshot.setConnectedAt(adjustToStartTime(StorageInfo.getElapsedRealtime()));
        if (this.preCallSnapshot != null) {
            copySnapshotFields(this.preCallSnapshot, this.activeSnapshot);
        }
    }

    void setTimeSeries(TreeMap series) {
        this.timeSeries = series;
    }

    /**
     * Closes the in-call snapshot when there is one, otherwise the pre-call snapshot, which
     * copySnapshotFields skips if it is null too.
     */
    public void setPostSnapshot(PostSnapshot postSnapshot) {
        this.postSnapshot = postSnapshot;
        long adjustToStartTime = adjustToStartTime(StorageInfo.getElapsedRealtime());
        this.postSnapshot.setConnectedAt(adjustToStartTime);
        if (this.activeSnapshot == null) {
            copySnapshotFields(this.preCallSnapshot, this.postSnapshot);
        } else {
            copySnapshotFields(this.activeSnapshot, this.postSnapshot);
        }
    }

    /**
     * Only stamps the connect time; there is no earlier phase to close.
     */
    public void setPreCallSnapshot(PreSnapshot preSnapshot) {
        this.preCallSnapshot = preSnapshot;
        this.preCallSnapshot.setConnectedAt(adjustToStartTime(StorageInfo.getElapsedRealtime()));
    }

    void setImsCallInfo(RecordSummary entry) {
        this.imsCallInfo = entry;
    }

    public void setCallState(CallMonitor.CallPhase callState) {
        this.callState = callState;
    }

    public void addCellEvent(CellRecord cellRecord) {
        this.cellEvents.add(cellRecord);
    }

    public void setImsData(JsonBuilder builder) {
        this.imsData = builder;
    }

    /**
     * Shorter report with the clock pair and call details only; through appendCallDetails it also
     * writes preferences.
     */
    public void appendSummary(StringBuilder sb) {
        sb.append("TCRL{");
        sb.append("Tabs{").append(TimeFormatter.format(this.startTime)).append("}");
        sb.append("Tref{").append(TimeFormatter.format(this.referenceTime)).append("}");
        appendCallDetails(sb);
        sb.append("}");
    }

    /**
     * Sections go in a fixed order inside one T block; status is read only for its radio access,
     * and only in POSTCALL.
     */
    public void appendFullReport(StringBuilder sb, AvailabilityChecker.Status status) {
        sb.append("T{");
        sb.append("Tabs{").append(TimeFormatter.format(this.startTime)).append("}");
        sb.append("Tref{").append(TimeFormatter.format(this.referenceTime)).append("}");
        sb.append("Roa{").append(buildStateString()).append("}");
        appendCallTrace(sb);
        appendStatusTimeline(sb);
        appendPostCall(sb, status);
        appendCellHistogram(sb);
        appendCounters(sb);
        appendImsData(sb);
        sb.append("}");
    }

    // Maps a traffic-clock time onto the absolute clock captured at construction.
    long adjustToStartTime(long time) {
        // With startTime 50,000, referenceTime 2,000 and an input of 5,500, the result is 53,500.
        return startTime + (time - referenceTime);
    }

    public CallLogEntry getCellInfo() {
        return this.lastCellInfo;
    }

    /**
     * 3 without an in-call snapshot, 2 with only the in-call one, 1 with both.
     */
    public int getCallStage() {
        if (this.activeSnapshot == null) {
            return 3;
        }
        return this.preCallSnapshot == null ? 2 : 1;
    }

    /**
     * Example: active at 5,000 and last event at 65,400 gives 60.4, rounded to 60. With no
     * snapshots both ends are -1 and the result is 0.
     */
    public int getDurationSeconds() {
        return Math.round((getLastEventTime() - getActiveTime()) / 1000.0f);
    }

    /**
     * Returns the call log entry's call type, or 0 when there is no entry.
     */
    public int getCellInfoCount() {
        return this.lastCellInfo == null ? 0 : this.lastCellInfo.getCallType();
    }

    ActiveSnapshot getActiveSnapshot() {
        return this.activeSnapshot;
    }

    /**
     * Prefers the call log entry's hashed number, then the pre-call label, else null.
     */
    String getMsisdn() {
        return this.lastCellInfo != null
                ? this.lastCellInfo.getHashedNumber()
                : this.preCallSnapshot != null ? this.preCallSnapshot.getLabel() : null;
    }

    public TreeMap getTimeSeries() {
        return this.timeSeries;
    }

    PostSnapshot getPostSnapshot() {
        return this.postSnapshot;
    }

    PreSnapshot getPreCallSnapshot() {
        return this.preCallSnapshot;
    }

    RecordSummary getImsCallInfo() {
        return this.imsCallInfo;
    }

    public CallMonitor.CallPhase getCallState() {
        return this.callState;
    }

    /**
     * Subscriber id of the in-call snapshot, else of the pre-call one, else -1.
     */
    public int getSnapshotState() {
        ActiveSnapshot activeSnapshot = this.activeSnapshot;
        if (activeSnapshot != null) {
            return activeSnapshot.getSubscriberId();
        }
        PreSnapshot preSnapshot = this.preCallSnapshot;
        return preSnapshot != null ? preSnapshot.getSubscriberId() : -1;
    }

}
