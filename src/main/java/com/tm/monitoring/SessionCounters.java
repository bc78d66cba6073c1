package com.tm.monitoring;

import app.store.AppPrefs;
import app.store.TrafficStatsStore;
import json.JsonBuilder;
import netinfo.StorageInfo;

/**
 * Session-scoped monitoring counters and timing, written to the report
 * and reset by {@link #appendReport(StringBuilder, long, long)}.
 */
public final class SessionCounters {

    private int rsCount;
    private int drsCount;
    private int pmpCount;
    private long startTime;
    private long lastUpdateTime;
    private int accumulatedSeconds; // accumulated active seconds
    private long lastLm;

    /**
     * Parameter order differs from field order: accumulatedSeconds comes second and lastLm comes
     * last.
     */
    public SessionCounters(long startTime, int accumulatedSeconds, int rsCount, long lastUpdateTime, int drsCount,
                           int pmpCount, long lastLm) {
        this.startTime = startTime;
        this.accumulatedSeconds = accumulatedSeconds;
        this.rsCount = rsCount;
        this.lastUpdateTime = lastUpdateTime;
        this.drsCount = drsCount;
        this.pmpCount = pmpCount;
        this.lastLm = lastLm;
    }

    // -- Lifecycle ----------------------------------------------------------

    /**
     * Resets all counters for a new session.
     *
     * @param sessionStartTime the session start timestamp
     * @param initialAccountedTime the time from which active time is accounted
     */
    private void reset(long sessionStartTime, long initialAccountedTime) {
        // Also sets the stored reboot number to 0. lastLm is not touched, so it carries over to
        // the next window.
        startTime = sessionStartTime;
        lastUpdateTime = initialAccountedTime;
        accumulatedSeconds = 0;
        rsCount = 0;
        drsCount = 0;
        pmpCount = 0;
        AppPrefs.setRebootNumber(0);
    }

    // -- Increment methods --------------------------------------------------

    public void incrementDrsCount() {
        drsCount++;
    }

    public void incrementPmpCount() {
        pmpCount++;
    }

    public void incrementRsCount() {
        rsCount++;
    }
    
    /**
     * Serializes all session fields into the report string and resets for the next window.
     *
     * @param sb the string builder
     * @param currentTimeMillis the current time in milliseconds
     * @param powerState the current time against which the active time is accounted
     */
    public void appendReport(StringBuilder sb, long currentTimeMillis, long powerState) {
        final JsonBuilder report = new JsonBuilder();
        // A start time of 0 or less leaves out "ptt". Example: start 1000, now 61000 gives 60.
        if (startTime > 0) {
            report.putLong("ptt",(currentTimeMillis - startTime) / 1000L);   // seconds since start
        }
        // Example: accumulated 30, powerState 50000, lastUpdateTime 20000 gives 30 + 30 = 60.
        // Integer division drops sub-second remainders.
        report.putLong("paut",accumulatedSeconds + ((powerState - lastUpdateTime) / 1000L)); // active seconds
        report.putInt("pars",   rsCount);
        report.putInt("pdrs",   drsCount);
        report.putInt("pmp",    pmpCount);
        report.putTime("plm",   lastLm);
        report.putInt("preb",   AppPrefs.getRebootNumber());                  // Number of Reboots
        report.putTime("pldm",  TrafficStatsStore.getLastDailyMessagePackedTs2());
        sb.append(report.toString());

        // reset for next window
        reset(currentTimeMillis, powerState);
    }

    // ======================================================================
    // Getters
    // ======================================================================

    public int getRsCount() {
        return rsCount;
    }
    
    public int getDrsCount() {
        return drsCount;
    }
    
    public long getStartTime() {
        return startTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public long getLastLm() {
        return lastLm;
    }
    
    public int getPmpCount() {
        return pmpCount;
    }

    // ======================================================================
    // Setters
    // ======================================================================

    public void setRsCount(int rsCount) {
        this.rsCount = rsCount;
    }

    public void setDrsCount(int drsCount) {
        this.drsCount = drsCount;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setLastLm(long lastLm) {
        this.lastLm = lastLm;
    }

    public void setPmpCount(int pmpCount) {
        this.pmpCount = pmpCount;
    }

    public int getAccumulatedSeconds() {
        return accumulatedSeconds;
    }

    public void setAccumulatedSeconds(int accumulatedSeconds) {
        this.accumulatedSeconds = accumulatedSeconds;
    }

    /**
     * Accumulates elapsed seconds since the last update point.
     */
    public void updateAccumulatedSeconds() {
        long monotonicTimestamp = StorageInfo.getElapsedRealtime();
        // A lastUpdateTime of 0, or a clock that did not move forward, adds nothing. The mark
        // still moves to the new reading.
        if (lastUpdateTime > 0 && monotonicTimestamp > lastUpdateTime) {
            // Example: last 10000, now 12500 adds 2 s. The 500 ms remainder is dropped.
            accumulatedSeconds += (int) ((monotonicTimestamp - lastUpdateTime) / 1000);
        }
        lastUpdateTime = monotonicTimestamp;
    }

}
