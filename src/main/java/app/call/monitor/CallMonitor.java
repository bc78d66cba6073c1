package app.call.monitor;

import android.content.Context;
import android.database.Cursor;
import android.net.TrafficStats;
import android.os.Handler;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.telephony.ims.ImsReasonInfo;

import app.cellinfo.CellIdentityWrapper;
import app.cell.CellRecord;
import app.cellsignal.CellSignalInfo;
import app.compat.ServiceRegistry;
import app.connectivity2.AvailabilityChecker;
import app.connectivity2.CellCallLog;
import app.monitor.events.CallDisconnectListener;
import app.monitor.events.DataActivityListener;
import app.monitor.events.SignalListener;
import app.monitor.events.TelephonyObservers;
import app.scheduling.Schedulers;
import app.store.AppPrefs;
import app.wifi.WifiMonitor;

import com.tm.monitoring.MonitorInfo;
import com.tm.monitoring.MonitorManager;
import com.tm.monitoring.RoMonitor;
import com.tm.util.DataCodec;
import com.tm.util.DebugLog;

import json.JsonBuilder;

import netinfo.StorageInfo;

import platform.api.TelephonyAccess;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Follows the phone's call state and keeps one CallTracker per call: a pre-call snapshot when an
 * incoming call rings, an in-call snapshot when the call goes off hook, and a post-call snapshot
 * when it returns to idle. The post-call phase runs for POSTCALL_DURATION, then the tracker is
 * closed. Each tracker writes a "T{…}" report at the end of the call and at closing, and a
 * "TCRL{…}" summary once its call-log row has been read; finished trackers are handed to the
 * usage monitor through getSample.
 */
public class CallMonitor implements CallDisconnectListener, SignalListener, DataActivityListener, MonitorInfo {

    /** Phases of one tracked call. */
    public enum CallPhase {
        UNKNOWN, IDLE, PRECALL, INCALL, POSTCALL, CLOSED
    }

    private static final String TAG = "MS_CALL";

    /** Length of the post-call phase, counted from the return to idle. */
    private static final long POSTCALL_DURATION = 15000L;

    /** Wait after closing before the call log is read, so the dialer has written its row. */
    private static final long CALL_LOG_DELAY = 5000L;

    private final RoMonitor monitor;
    private final MonitorManager manager;
    private final WifiMonitor wifiMonitor;
    private final Handler handler;
    private final CellCallLog cellCallLog;
    private final ImsStatusReport imsStatus;

    /** Closed trackers whose call-log row is still to be read. */
    private final List awaitingCallLog = new ArrayList();
    /** Finished trackers not yet taken by the usage monitor. */
    private final List sample = new ArrayList();

    private CallTracker tracker;
    private int lastCallState = TelephonyManager.CALL_STATE_IDLE;
    private int disconnectCause = -1;
    private int preciseDisconnectCause = -1;
    private int dataActivityCount = 0;

    private final Runnable closeTask = new Runnable() {
        @Override
        public void run() {
            closeTracker();
        }
    };

    private final Runnable callLogTask = new Runnable() {
        @Override
        public void run() {
            readCallLog();
        }
    };

    public CallMonitor(RoMonitor monitor, TelephonyAccess telephony, MonitorManager manager, WifiMonitor wifiMonitor) {
        this.monitor = monitor;
        this.manager = manager;
        this.wifiMonitor = wifiMonitor;
        this.handler = Schedulers.eventScheduler().handler();
        this.cellCallLog = new CellCallLog();
        this.cellCallLog.startTracking();
        this.imsStatus = ServiceRegistry.isSdkAtLeast(30) ? new ImsStatusReport() : null;
        if (imsStatus != null) {
            imsStatus.registerCallbacks();
        }
        if (telephony != null) {
            lastCallState = telephony.getCallState();
        }
        monitor.addTag(this);
        TelephonyObservers observers = monitor.getTelephonyObservers();
        observers.registerCallListener(this);
        observers.addSignalListener(this);
        observers.addDataActivityListener(this);
    }

    /**
     * Periodic hook from the monitor: closes a post-call phase that has outlasted its window and
     * reads the call log for closed trackers still waiting for it.
     */
    public void onBatteryChanged() {
        if (tracker != null && tracker.getCallState() == CallPhase.POSTCALL
                && tracker.adjustToStartTime(StorageInfo.getElapsedRealtime()) - tracker.getLastEventTime() >= POSTCALL_DURATION) {
            handler.removeCallbacks(closeTask);
            closeTracker();
        }
        if (!awaitingCallLog.isEmpty()) {
            handler.removeCallbacks(callLogTask);
            readCallLog();
        }
    }

    /** The finished trackers collected since the last resetSampler. */
    public CallTracker[] getSample() {
        return (CallTracker[]) sample.toArray(new CallTracker[0]);
    }

    public void resetSampler() {
        sample.clear();
    }

    /* ---- call state ---- */

    @Override
    public void onCallState(final int state, final String phoneNumber, final int subscriptionId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onCallStateChanged(state, phoneNumber, subscriptionId);
            }
        });
    }

    @Override
    public void onCallDisconnectCause(final int disconnectCause, final int preciseDisconnectCause, int subscriptionId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                CallMonitor.this.disconnectCause = disconnectCause;
                CallMonitor.this.preciseDisconnectCause = preciseDisconnectCause;
            }
        });
    }

    @Override
    public void onImsCallDisconnectCause(final ImsReasonInfo info, final int subscriptionId) {
        if (imsStatus != null) {
            final long now = StorageInfo.getCurrentTimeMillis();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    imsStatus.addDisconnectCause(now, info, subscriptionId);
                }
            });
        }
    }

    private void onCallStateChanged(int state, String phoneNumber, int subscriptionId) {
        int previous = lastCallState;
        lastCallState = state;
        if (previous == state) {
            return;
        }
        CallHandover handover = CallHandover.of(previous, state);
        long now = StorageInfo.getCurrentTimeMillis();
        DebugLog.logVerbose(TAG, "call state " + previous + " -> " + state);
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                startTracker();
                tracker.setPreCallSnapshot(new PreSnapshot(now, tracker.getStartTime(), handover,
                        disconnectCause, preciseDisconnectCause, subscriptionId, hashNumber(phoneNumber)));
                tracker.setCallState(CallPhase.PRECALL);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (tracker == null || tracker.getCallState() != CallPhase.PRECALL) {
                    startTracker();
                } else {
                    tracker.setDataPrecallCount(dataActivityCount);
                    dataActivityCount = 0;
                }
                tracker.setActiveSnapshot(new ActiveSnapshot(now, tracker.getStartTime(), handover,
                        disconnectCause, preciseDisconnectCause, subscriptionId));
                tracker.setCallState(CallPhase.INCALL);
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                if (tracker != null && (tracker.getCallState() == CallPhase.PRECALL
                        || tracker.getCallState() == CallPhase.INCALL)) {
                    endCall(now, handover, subscriptionId);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Closes a tracker still in its post-call phase and starts a new one for the next call.
     */
    private void startTracker() {
        if (tracker != null && tracker.getCallState() == CallPhase.POSTCALL) {
            handler.removeCallbacks(closeTask);
            closeTracker();
        }
        tracker = new CallTracker();
        dataActivityCount = 0;
        disconnectCause = -1;
        preciseDisconnectCause = -1;
        if (imsStatus != null) {
            imsStatus.clearEvents();
        }
    }

    /**
     * The return to idle: stores the activity counter of the phase that ended, adds the post-call
     * snapshot, the radio-log events and the IMS block, writes the end-of-call report and arms the
     * closing of the post-call phase.
     */
    private void endCall(long now, CallHandover handover, int subscriptionId) {
        if (tracker.getCallState() == CallPhase.INCALL) {
            tracker.setDataCallCount(dataActivityCount);
        } else {
            tracker.setDataPrecallCount(dataActivityCount);
        }
        dataActivityCount = 0;
        tracker.setPostSnapshot(new PostSnapshot(now, tracker.getStartTime(), handover,
                disconnectCause, preciseDisconnectCause, subscriptionId));
        tracker.setCallState(CallPhase.POSTCALL);

        AvailabilityChecker.Status status = cellCallLog.getState();
        boolean radioLog = status == AvailabilityChecker.Status.AVAILABLE
                || status == AvailabilityChecker.Status.AVAILABLE_VIA_UPDATES;
        if (radioLog) {
            tracker.setDebugRlDump(cellCallLog.fetchEvents());
            tracker.setImsCallInfo(cellCallLog.buildSnapshot(tracker.getActiveTime(), tracker.getLastEventTime()));
        }
        if (imsStatus != null) {
            JsonBuilder ims = new JsonBuilder();
            imsStatus.serialize(ims);
            tracker.setImsData(ims);
        }

        StringBuilder sb = new StringBuilder();
        tracker.appendFullReport(sb, status);
        if (radioLog) {
            // Moves the radio-log cutoff, so the events written here are not reported again.
            cellCallLog.appendReport(sb, StorageInfo.getCurrentTimeMillis());
        }
        writeReport(sb);
        handler.postDelayed(closeTask, POSTCALL_DURATION);
    }

    /**
     * Ends the post-call phase with the current counters and cell, writes the closing report and
     * queues the tracker for its call-log row.
     */
    private void closeTracker() {
        CallTracker closing = tracker;
        if (closing == null || closing.getCallState() != CallPhase.POSTCALL) {
            return;
        }
        PostSnapshot post = closing.getPostSnapshot();
        post.setEndTime(closing.adjustToStartTime(StorageInfo.getElapsedRealtime()));
        post.setRxBytesLast(TrafficStats.getMobileRxBytes());
        post.setTxBytesLast(TrafficStats.getMobileTxBytes());
        post.setSignalEnd(CallRecordBase.currentCell());
        closing.setCallState(CallPhase.CLOSED);

        StringBuilder sb = new StringBuilder();
        closing.appendFullReport(sb, cellCallLog.getState());
        writeReport(sb);

        tracker = null;
        awaitingCallLog.add(closing);
        handler.removeCallbacks(callLogTask);
        handler.postDelayed(callLogTask, CALL_LOG_DELAY);
    }

    /* ---- call log ---- */

    /**
     * Reads the call-log rows written since the last read. Each waiting tracker gets the rows up
     * to its end as its time series (the previous tracked call's row first, its own row last) and
     * its own row as cell info, then writes its "TCRL{…}" summary and joins the sample. The usage
     * monitor counts the rows between the first and the last, i.e. calls that were not tracked.
     */
    private void readCallLog() {
        if (awaitingCallLog.isEmpty()) {
            return;
        }
        long lastAppend = AppPrefs.getLastCallLogAppend().longValue();
        TreeMap rows = queryCallLog(lastAppend);
        java.util.Map.Entry previous = null;
        for (CallTracker closed : (List<CallTracker>) new ArrayList(awaitingCallLog)) {
            TreeMap series = new TreeMap();
            if (previous != null) {
                series.put(previous.getKey(), previous.getValue());
            }
            long end = closed.getLastEventTime();
            while (!rows.isEmpty() && ((Long) rows.firstKey()).longValue() <= end) {
                java.util.Map.Entry row = rows.pollFirstEntry();
                series.put(row.getKey(), row.getValue());
            }
            // Only a row newer than the last one used belongs to this call; otherwise the dialer
            // has not written it and the tracker goes without call-log data.
            if (!series.isEmpty() && ((Long) series.lastKey()).longValue() > lastAppend) {
                if (lastAppend < 0) {
                    // First read ever: older rows are history, not calls missed since the last one.
                    series = new TreeMap(series.tailMap(series.lastKey(), true));
                }
                previous = series.lastEntry();
                CallLogEntry own = (CallLogEntry) previous.getValue();
                lastAppend = own.getTimestamp();
                closed.setCellInfo(own);
                closed.setTimeSeries(series);
                AppPrefs.setLastCallLogAppend(Long.valueOf(own.getTimestamp()));
            }
            closed.checkRedial(AppPrefs.getNrHash(), AppPrefs.getLastNrHashTimestamp().longValue());
            StringBuilder sb = new StringBuilder();
            closed.appendSummary(sb);
            writeReport(sb);
            awaitingCallLog.remove(closed);
            sample.add(closed);
        }
        manager.requestGpsUpdate();
    }

    /**
     * Call-log rows dated at or after since (all rows when since is -1), keyed by date. Empty
     * when the log cannot be read.
     */
    private TreeMap queryCallLog(long since) {
        TreeMap rows = new TreeMap();
        Context context = RoMonitor.getContext();
        if (context == null) {
            return rows;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[]{CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE, CallLog.Calls.NUMBER},
                    CallLog.Calls.DATE + " >= ?", new String[]{String.valueOf(since)},
                    CallLog.Calls.DATE + " ASC");
            while (cursor != null && cursor.moveToNext()) {
                long date = cursor.getLong(0);
                rows.put(Long.valueOf(date), new CallLogEntry(date, cursor.getInt(1), cursor.getInt(2),
                        hashNumber(cursor.getString(3))));
            }
        } catch (Exception e) {
            RoMonitor.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rows;
    }

    private static String hashNumber(String number) {
        return number == null || number.length() == 0 ? null : DataCodec.hashByMode(number, 1);
    }

    /* ---- events during a call ---- */

    @Override
    public void onSignalStrengthChanged(final CellIdentityWrapper cellInfo, int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (tracker != null && tracker.getCallState() != CallPhase.CLOSED) {
                    tracker.addCellEvent(CellRecord.fromWrapper(cellInfo));
                }
            }
        });
    }

    @Override
    public void onCellInfoChanged(final CellSignalInfo signalInfo, int subscriptionId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (tracker != null && tracker.getCallState() == CallPhase.INCALL
                        && tracker.getActiveSnapshot() != null && signalInfo != null) {
                    tracker.getActiveSnapshot().getStatistics().record(signalInfo);
                }
            }
        });
    }

    @Override
    public void onDataActivity(int direction, int subscriptionId) {
        if (direction == TelephonyManager.DATA_ACTIVITY_IN || direction == TelephonyManager.DATA_ACTIVITY_OUT
                || direction == TelephonyManager.DATA_ACTIVITY_INOUT) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (tracker != null && (tracker.getCallState() == CallPhase.PRECALL
                            || tracker.getCallState() == CallPhase.INCALL)) {
                        dataActivityCount++;
                    }
                }
            });
        }
    }

    /* ---- report ---- */

    /**
     * Stores one report line under this monitor's tag, prefixed with the Wi-Fi state.
     */
    private void writeReport(StringBuilder report) {
        StringBuilder line = new StringBuilder();
        if (wifiMonitor != null) {
            line.append("Wst{").append(wifiMonitor.getWifiState()).append("}");
        }
        line.append(report);
        monitor.saveMetadata(getSignature(), line.toString());
    }

    @Override
    public String getSignature() {
        return "Call";
    }

    @Override
    public String getLabel() {
        return "v{1}";
    }

    @Override
    public Formatter2 getEntryFormatter() {
        return null;
    }
}
