package app.call.monitor;

import android.net.TrafficStats;

import app.cell.CellRecord;

import app.compat.ServiceRegistry;

import com.tm.monitoring.RoMonitor;

import platform.api.TelephonyAccess;

import app.time.TimeFormatter;

import json.JsonBuilder;
import json.JsonSerializable;

/**
 * One phase of a call (pre-call, in-call, post-call). The start values (mobile traffic counters,
 * serving cell) are read when the phase is created; CallTracker stamps connectedAt and closes the
 * phase with the next phase's start values (end time, counters, cell, message).
 */
public abstract class CallRecordBase implements JsonSerializable {

    private final long timestamp;
    private final long startTime;
    private final CallHandover from;
    private final int shortEvent;
    private final int longEvent;
    private final int subscriberId;
    private final String message;

    private long connectedAt = -1L;
    private long endTime = -1L;
    private final long rxBytesFirst;
    private final long txBytesFirst;
    private long rxBytesLast = -1L;
    private long txBytesLast = -1L;
    private final CellRecord signalStart;
    private CellRecord signalEnd;
    private String extraMessage;

    /**
     * @param timestamp    wall time of the call-state event that opened the phase
     * @param startTime    the tracker's start time, the reference for "dts"
     * @param from         the call-state change that opened the phase
     * @param shortEvent   disconnect cause known when the phase opened, or -1
     * @param longEvent    precise disconnect cause known when the phase opened, or -1
     * @param subscriberId subscription the call runs on
     * @param message      text describing the start of the phase, may be null
     */
    protected CallRecordBase(long timestamp, long startTime, CallHandover from, int shortEvent,
                             int longEvent, int subscriberId, String message) {
        this.timestamp = timestamp;
        this.startTime = startTime;
        this.from = from == null ? CallHandover.UNKNOWN : from;
        this.shortEvent = shortEvent;
        this.longEvent = longEvent;
        this.subscriberId = subscriberId;
        this.message = message;
        this.rxBytesFirst = TrafficStats.getMobileRxBytes();
        this.txBytesFirst = TrafficStats.getMobileTxBytes();
        this.signalStart = currentCell();
    }

    /**
     * The serving cell as the session sees it now; an unknown record when none is readable.
     */
    static CellRecord currentCell() {
        TelephonyAccess provider = ServiceRegistry.getSignalProvider();
        return CellRecord.fromWrapper(provider == null ? null : RoMonitor.getSessionRecord(provider));
    }

    /**
     * Start fields: event time, offset to the tracker start, handover, event codes, subscription,
     * connect time, counters and cell at the start.
     */
    protected void fillStartMessage(JsonBuilder message) {
        message.putString("ts", TimeFormatter.format(timestamp))
                .putLong("dts", timestamp - startTime)
                .putInt("from", from.getCode())
                .putInt("sev", shortEvent)
                .putInt("lev", longEvent)
                .putInt("sub", subscriberId)
                .putString("tsC", TimeFormatter.format(connectedAt))
                .putLong("rxS", rxBytesFirst)
                .putLong("txS", txBytesFirst);
        if (signalStart != null) {
            message.putSerializable("cellS", signalStart);
        }
        if (this.message != null) {
            message.putString("msgS", this.message);
        }
    }

    /**
     * End fields: end time, duration, counters and cell at the end. Counters are written as -1
     * while the phase is open.
     */
    protected void fillEndMessage(JsonBuilder message) {
        message.putString("tsE", TimeFormatter.format(endTime))
                .putInt("du", getDurationSeconds())
                .putLong("rxE", rxBytesLast)
                .putLong("txE", txBytesLast);
        if (signalEnd != null) {
            message.putSerializable("cellE", signalEnd);
        }
        if (extraMessage != null) {
            message.putString("msgE", extraMessage);
        }
    }

    public long getConnectedAt() {
        return connectedAt;
    }

    public void setConnectedAt(long connectedAt) {
        this.connectedAt = connectedAt;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getRxBytesFirst() {
        return rxBytesFirst;
    }

    public long getTxBytesFirst() {
        return txBytesFirst;
    }

    public void setRxBytesLast(long rxBytesLast) {
        this.rxBytesLast = rxBytesLast;
    }

    public void setTxBytesLast(long txBytesLast) {
        this.txBytesLast = txBytesLast;
    }

    public CellRecord getSignalStart() {
        return signalStart;
    }

    public void setSignalEnd(CellRecord signalEnd) {
        this.signalEnd = signalEnd;
    }

    public String getLastMessage() {
        return message;
    }

    public void setExtraMessage(String extraMessage) {
        this.extraMessage = extraMessage;
    }

    /**
     * Whole seconds from connectedAt to endTime, rounded; 0 while either is unset.
     */
    public int getDurationSeconds() {
        if (connectedAt < 0 || endTime < 0) {
            return 0;
        }
        return Math.round((endTime - connectedAt) / 1000.0f);
    }

    public int getSubscriberId() {
        return subscriberId;
    }
}
