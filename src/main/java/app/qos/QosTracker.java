/*
 * Measures how long the phone spends in each telephony service state and reports the totals.
 * onServiceStateChanged credits the elapsed-realtime span since the last change to the previous
 * state's counter. It saves the counters at most once a minute and splits spans at midnight
 * through adjustElapsed. A day change places a QosStats snapshot, in seconds, into dailyStats
 * under its day of year. The Controller then calls isEnabled and setCallback, which save the
 * snapshot and reset the counters. toReport, appendReport and getRecentRatios read these totals.
 */
package app.qos;

import android.telephony.ServiceState;

import app.compat.ServiceRegistry;
import app.store.AppPrefs;
import app.store.PrefsEditor;
import app.time.TimeFormatter;
import com.tm.monitoring.RoMonitor;
import com.tm.util.Controller;
import com.tm.util.DebugLog;
import com.tm.util.MonitoringDatabase;
import json.JsonBuilder;
import netinfo.StorageInfo;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;

public class QosTracker
implements Controller {
    /**
     * Wall-clock time of the last state change; it is used only to detect a day change and to
     * split elapsed time at midnight.
     */
    private final Calendar dayCalendar;
    /**
     * Time of the last database store or counter clear; its day of year keys the pending snapshot
     * in dailyStats.
     */
    private final Calendar lastStoreCalendar;
    /**
     * Reused for lookups on the current time, so its value is only valid right after it is set.
     */
    private final Calendar scratchCalendar;
    private long emergencyOnlyMs;
    private long inServiceMs;
    /**
     * Maps day of year to that day's totals in seconds; pruneOldEntries keeps about the last 60
     * days.
     */
    private TreeMap<Integer, QosStats> dailyStats;
    /**
     * Wall time of the last counter write, used by storeCounters to throttle writes.
     */
    private long lastSaveTime;
    /**
     * Day of the pending snapshot, captured by isEnabled for setCallback; it is -1 until then.
     */
    private int lastDay;
    /**
     * Pending snapshot for a finished day; a non-null value means a database save is due.
     */
    private QosStats currentStats;
    private long outOfServiceMs;
    private long powerOffMs;
    /**
     * Android ServiceState code of the current state (0 in service, 1 out of service, 2 emergency
     * only, 3 power off), or -1 when the state is unknown or the SIM is not ready.
     */
    private int serviceState;
    /**
     * Elapsed-realtime start of the current state, so wall-clock changes do not distort durations.
     */
    private long stateStartTime;

    /**
     * Resumes the counters saved by storeCounters and starts timing now. The current state comes
     * from the signal provider, or -1 if none is known; dayCalendar starts at the construction
     * time.
     */
    public QosTracker() {
        this.dailyStats = new TreeMap();
        this.currentStats = null;
        this.lastDay = -1;
        this.inServiceMs = AppPrefs.getLong2("qos.inservice", 0L);
        this.emergencyOnlyMs = AppPrefs.getLong2("qos.emergencyonly", 0L);
        this.outOfServiceMs = AppPrefs.getLong2("qos.outofservice", 0L);
        this.powerOffMs = AppPrefs.getLong2("qos.poweroff", 0L);
        this.stateStartTime = StorageInfo.getElapsedRealtime();
        this.scratchCalendar = new GregorianCalendar();
        this.dayCalendar = new GregorianCalendar();
        this.lastStoreCalendar = new GregorianCalendar();
        this.lastStoreCalendar.setTimeInMillis(AppPrefs.getLong2("qos.last_db_store", StorageInfo.getCurrentTimeMillis()));
        this.serviceState = ServiceRegistry.getSignalProvider().getCellSignalStrength().getStateOrDefault(-1);
        this.lastSaveTime = StorageInfo.getCurrentTimeMillis();
    }

    // When the day has changed, the share of the elapsed time that fell before
    // midnight is added to the previous day's counters; the rest is returned.
    private long adjustElapsed(long elapsed) {
        long adjusted;
        this.scratchCalendar.setTimeInMillis(StorageInfo.getCurrentTimeMillis());
        // Field 6 is DAY_OF_YEAR. Durations come from getElapsedRealtime, while day boundaries come
        // from getCurrentTimeMillis.
        if (this.dayCalendar.get(6) == this.scratchCalendar.get(6)) {
            adjusted = elapsed - this.stateStartTime;
        } else {
            // Milliseconds since midnight of the current wall time, ignoring the millisecond
            // field.
            long msIntoDay = this.scratchCalendar.get(11) * 3600000
                    + this.scratchCalendar.get(12) * 60000
                    + this.scratchCalendar.get(13) * 1000;
            // Wall time from the last state change to now.
            long dayLength = this.scratchCalendar.getTimeInMillis()
                    - this.dayCalendar.getTimeInMillis();
            long dayShare = 0L;
            if (dayLength >= 0L) {
                long sinceStart = elapsed - this.stateStartTime;
                // Gives the previous day the pre-midnight fraction of the span. Example: last
                // change at 23:00 and now 01:00 give dayLength 7,200,000 and msIntoDay 3,600,000,
                // so a 7,200,000 ms span yields dayShare 3,600,000 and 3,600,000 is returned.
                dayShare = (dayLength - msIntoDay) * sinceStart / dayLength;
                adjusted = sinceStart - dayShare;
            } else {
                // A negative span, as after the wall clock moves back, is not split.
                adjusted = elapsed - this.stateStartTime;
            }
            int signal = this.serviceState;
            if (signal != 0) {
                if (signal != 1) {
                    if (signal != 2) {
                        if (signal == 3) {
                            this.powerOffMs += dayShare;
                        }
                    } else {
                        this.emergencyOnlyMs += dayShare;
                    }
                } else {
                    this.outOfServiceMs += dayShare;
                }
            } else {
                this.inServiceMs += dayShare;
            }
            // Snapshots the counters, now including the pre-midnight share, when no snapshot is
            // pending; the caller adds the returned remainder afterwards.
            this.updateDailyStats();
        }
        return adjusted;
    }

    /**
     * Drops day entries outside the 60 days before today, treating day numbers as wrapping at year
     * end. On day 100, keys below 40 and from 100 up are removed. On day 30, keys 30 to 334 are
     * removed, keeping 1 to 29 and the previous year's last days.
     */
    private void pruneOldEntries() {
        this.scratchCalendar.setTimeInMillis(StorageInfo.getCurrentTimeMillis());
        int dayOfYear = this.scratchCalendar.get(6);
        HashSet<Integer> staleDays = new HashSet<Integer>();
        if (dayOfYear > 60) {
            staleDays.addAll(this.dailyStats.headMap(dayOfYear - 60).keySet());
            staleDays.addAll(this.dailyStats.tailMap(dayOfYear).keySet());
        } else {
            staleDays.addAll(this.dailyStats.subMap(dayOfYear, dayOfYear + 305).keySet());
        }
        // Keys are collected first because removing entries while iterating a view of the map
        // would throw ConcurrentModificationException.
        Iterator iterator = staleDays.iterator();
        while (iterator.hasNext()) {
            this.dailyStats.remove(iterator.next());
        }
    }

    /**
     * Runs after a successful database save; storeConnectTotals must run before clearCounters
     * because it reads the counters that clearCounters zeroes.
     */
    private void resetStats() {
        this.currentStats = null;
        this.storeConnectTotals();
        this.clearCounters();
        this.pruneOldEntries();
    }

    /**
     * Zeroes the counters and stamps qos.last_db_store with now, so the next snapshot is keyed by
     * today; the zeros are then written with force.
     */
    private void clearCounters() {
        this.inServiceMs = 0L;
        this.outOfServiceMs = 0L;
        this.emergencyOnlyMs = 0L;
        this.powerOffMs = 0L;
        long now = StorageInfo.getCurrentTimeMillis();
        try {
            PrefsEditor editor = new PrefsEditor();
            editor.putLong("qos.last_db_store", now);
            editor.apply();
            this.lastStoreCalendar.setTimeInMillis(now);
        } catch (Exception e) {
            // If the preference write throws, lastStoreCalendar keeps its old day.
            RoMonitor.logException(e);
        }
        this.storeCounters(now, 0L, 0L, 0L, 0L, true);
    }

    /**
     * Shifts each qos_connect baseline by minus its counter so unreported time survives the reset.
     * A counter of 500 with baseline 200 gives baseline -300. Once the counter restarts from 0,
     * toReport reports the counter plus 300.
     */
    private void storeConnectTotals() {
        try {
            long connectInService = AppPrefs.getLong2("qos_connect.inservice", 0L);
            long connectEmergencyOnly = AppPrefs.getLong2("qos_connect.emergencyonly", 0L);
            long connectOutOfService = AppPrefs.getLong2("qos_connect.outofservice", 0L);
            long connectPowerOff = AppPrefs.getLong2("qos_connect.poweroff", 0L);
            long deltaInService = -(this.inServiceMs - connectInService);
            long deltaEmergencyOnly = -(this.emergencyOnlyMs - connectEmergencyOnly);
            long deltaOutOfService = -(this.outOfServiceMs - connectOutOfService);
            long deltaPowerOff = -(this.powerOffMs - connectPowerOff);
            PrefsEditor editor = new PrefsEditor();
            editor.putLong("qos_connect.inservice", deltaInService);
            editor.putLong("qos_connect.emergencyonly", deltaEmergencyOnly);
            editor.putLong("qos_connect.outofservice", deltaOutOfService);
            editor.putLong("qos_connect.poweroff", deltaPowerOff);
            editor.apply();
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
    }

    private void storeCounters(
            long now,
            long inService,
            long locationOnly,
            long noService,
            long powerOff,
            boolean force) {
        try {
            // Writes when more than 60 s separate now and the last write in either direction,
            // which includes a wall clock set back, or when forced.
            if (Math.abs(now - this.lastSaveTime) > 60000L || force) {
                this.lastSaveTime = now;
                PrefsEditor editor = new PrefsEditor();
                editor.putLong("qos.inservice", inService);
                editor.putLong("qos.emergencyonly", locationOnly);
                editor.putLong("qos.outofservice", noService);
                editor.putLong("qos.poweroff", powerOff);
                editor.apply();
            }
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
    }

    /**
     * Builds a snapshot only when none is pending, so a later call keeps the first totals;
     * milliseconds are truncated to whole seconds.
     */
    private void updateDailyStats() {
        if (this.currentStats == null) {
            this.currentStats = new QosStats(
                    (int) (this.inServiceMs / 1000L),
                    (int) (this.emergencyOnlyMs / 1000L),
                    (int) (this.outOfServiceMs / 1000L),
                    (int) (this.powerOffMs / 1000L));
        }
        // Keyed by the day on which counting started rather than today, so after midnight the
        // totals land on the finished day.
        int dayOfYear = this.lastStoreCalendar.get(6);
        if (this.dailyStats.containsKey(dayOfYear)) {
            this.dailyStats.remove(dayOfYear);
            this.dailyStats.put(dayOfYear, this.currentStats);
        } else {
            this.dailyStats.put(dayOfYear, this.currentStats);
        }
    }

    /**
     * Appends yesterday's stored entry as QOS{v{2}e{time#in#emergency#out#poweroff}} in seconds,
     * stamped 23:00:00.000 of that day. Nothing is appended when no entry exists.
     */
    public void appendReport(StringBuilder builder) {
        // Credits time in the current state first; this can also roll a passed midnight into
        // dailyStats.
        this.refreshState();
        long yesterday = StorageInfo.getCurrentTimeMillis() - 86400000L;
        this.scratchCalendar.setTimeInMillis(yesterday);
        int dayOfYear = this.scratchCalendar.get(6);
        QosStats stats = (QosStats) this.dailyStats.get(dayOfYear);
        if (stats != null) {
            builder.append("QOS{v{2}");
            this.scratchCalendar.set(11, 23);
            this.scratchCalendar.set(12, 0);
            this.scratchCalendar.set(13, 0);
            this.scratchCalendar.set(14, 0);
            builder.append("e{");
            builder.append(TimeFormatter.formatTimestamp(this.scratchCalendar.getTimeInMillis()));
            builder.append("#");
            builder.append(stats.getInService());
            builder.append("#");
            builder.append(stats.getEmergencyOnly());
            builder.append("#");
            builder.append(stats.getOutOfService());
            builder.append("#");
            builder.append(stats.getPowerOff());
            builder.append("}}");
        }
    }

    /**
     * Drops the pending snapshot without saving it, so isEnabled turns false.
     */
    @Override
    public void reset() {
        this.currentStats = null;
    }

    /**
     * Clears the counters, connect baselines and all daily entries, and restarts timing and both
     * calendars at now; the current service state is kept.
     */
    public void resetAll() {
        this.inServiceMs = 0L;
        this.emergencyOnlyMs = 0L;
        this.outOfServiceMs = 0L;
        this.powerOffMs = 0L;
        PrefsEditor editor = new PrefsEditor();
        editor.putLong("qos.inservice", this.inServiceMs);
        editor.putLong("qos.emergencyonly", this.emergencyOnlyMs);
        editor.putLong("qos.outofservice", this.outOfServiceMs);
        editor.putLong("qos.poweroff", this.powerOffMs);
        editor.putLong("qos_connect.inservice", 0L);
        editor.putLong("qos_connect.emergencyonly", 0L);
        editor.putLong("qos_connect.outofservice", 0L);
        editor.putLong("qos_connect.poweroff", 0L);
        editor.apply();
        this.dailyStats.clear();
        this.stateStartTime = StorageInfo.getElapsedRealtime();
        this.dayCalendar.setTimeInMillis(StorageInfo.getCurrentTimeMillis());
        this.lastStoreCalendar.setTimeInMillis(StorageInfo.getCurrentTimeMillis());
    }

    /**
     * Reports whether a snapshot awaits saving and records its day in lastDay; setCallback depends
     * on this being called first.
     */
    @Override
    public boolean isEnabled() {
        if (this.currentStats != null) {
            this.lastDay = this.lastStoreCalendar.get(6);
            return true;
        }
        return false;
    }

    /**
     * Only a successful saveQos clears the counters and prunes old days; after a failure the
     * snapshot stays for the next cycle.
     */
    @Override
    public void setCallback(MonitoringDatabase database) {
        if (this.currentStats != null
                && database.saveQos(this.currentStats, this.lastDay, 60)) {
            this.resetStats();
        }
    }

    /**
     * Returns in-service percentages for count days back from today, keyed by each day's start in
     * milliseconds. Power-off time is left out of the total, and today also adds the live
     * counters. For example, 90 s in service and 10 s out of service give 90.0, and a day with no
     * time gives -1.
     */
    public TreeMap<Long, Double> getRecentRatios(int count) {
        TreeMap<Long, Double> result = new TreeMap<Long, Double>();
        long startOfDay = TimeFormatter.startOfDay(StorageInfo.getCurrentTimeMillis());
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startOfDay);
        for (int i = 0; i < count; ++i) {
            long total = 0L;
            long inService = 0L;
            int dayOfYear = cal.get(6);
            if (this.dailyStats.containsKey(dayOfYear)) {
                QosStats dayStats = (QosStats) this.dailyStats.get(dayOfYear);
                if (dayStats != null) {
                    total = (dayStats.getEmergencyOnly()
                            + dayStats.getInService()
                            + dayStats.getOutOfService())
                            * 1000;
                    inService = dayStats.getInService() * 1000;
                }
            }
            if (i == 0) {
                total += this.emergencyOnlyMs + this.inServiceMs + this.outOfServiceMs;
                inService += this.inServiceMs;
            }
            double ratio;
            if (total > 0L) {
                ratio = 100.0 * inService / total;
            } else {
                ratio = -1.0;
            }
            result.put(TimeFormatter.startOfDay(cal.getTimeInMillis()), ratio);
            // Calendar.add on DAY_OF_YEAR rolls correctly across a year boundary.
            cal.add(6, -1);
        }
        return result;
    }

    /**
     * Reports each counter's growth since its qos_connect baseline in whole seconds as
     * in#emergency#out#poweroff#state. It then moves the baselines to the current counters, so
     * consecutive calls report separate spans.
     */
    public JsonBuilder toReport() {
        this.refreshState();
        StringBuilder ser = new StringBuilder();
        try {
            long connectInService = AppPrefs.getLong2("qos_connect.inservice", 0L);
            long connectEmergencyOnly = AppPrefs.getLong2("qos_connect.emergencyonly", 0L);
            long connectOutOfService = AppPrefs.getLong2("qos_connect.outofservice", 0L);
            long connectPowerOff = AppPrefs.getLong2("qos_connect.poweroff", 0L);
            long inServiceSec = (int) ((this.inServiceMs - connectInService) / 1000L);
            long emergencyOnlySec = (int) ((this.emergencyOnlyMs - connectEmergencyOnly) / 1000L);
            long outOfServiceSec = (int) ((this.outOfServiceMs - connectOutOfService) / 1000L);
            long powerOffSec = (int) ((this.powerOffMs - connectPowerOff) / 1000L);
            PrefsEditor editor = new PrefsEditor();
            editor.putLong("qos_connect.inservice", this.inServiceMs);
            editor.putLong("qos_connect.emergencyonly", this.emergencyOnlyMs);
            editor.putLong("qos_connect.outofservice", this.outOfServiceMs);
            editor.putLong("qos_connect.poweroff", this.powerOffMs);
            editor.apply();
            ser.append(inServiceSec);
            ser.append("#");
            ser.append(emergencyOnlySec);
            ser.append("#");
            ser.append(outOfServiceSec);
            ser.append("#");
            ser.append(powerOffSec);
            ser.append('#');
            ser.append(this.serviceState);
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
        return new JsonBuilder().addString("qos", ser.toString());
    }

    public void onServiceStateChanged(ServiceState state) {
        try {
            // SIM state 5 is TelephonyManager.SIM_STATE_READY; without a ready SIM the state
            // becomes unknown, and time until the SIM is ready again is never credited.
            if (ServiceRegistry.getSignalProvider().getSimState() != 5) {
                this.serviceState = -1;
            } else if (this.serviceState == -1) {
                this.serviceState = state.getState();
                this.stateStartTime = StorageInfo.getElapsedRealtime();
                this.scratchCalendar.setTimeInMillis(StorageInfo.getCurrentTimeMillis());
                if (this.lastStoreCalendar.get(6) != this.scratchCalendar.get(6)) {
                    this.updateDailyStats();
                    this.dayCalendar.setTimeInMillis(StorageInfo.getCurrentTimeMillis());
                }
            } else {
                long trafficTime = StorageInfo.getElapsedRealtime();
                // Excludes any pre-midnight share, which adjustElapsed has already given to the
                // previous day.
                long elapsedTime = this.adjustElapsed(trafficTime);
                int previousState = this.serviceState;
                if (previousState != 0) {
                    if (previousState != 1) {
                        if (previousState != 2) {
                            if (previousState == 3) {
                                this.powerOffMs += elapsedTime;
                            }
                        } else {
                            this.emergencyOnlyMs += elapsedTime;
                        }
                    } else {
                        this.outOfServiceMs += elapsedTime;
                    }
                } else {
                    this.inServiceMs += elapsedTime;
                }
                this.storeCounters(
                        StorageInfo.getCurrentTimeMillis(),
                        this.inServiceMs,
                        this.emergencyOnlyMs,
                        this.outOfServiceMs,
                        this.powerOffMs,
                        false);
                this.serviceState = state.getState();
                // Reusing the same clock reading as the elapsed calculation means no time is lost
                // between the two steps.
                this.stateStartTime = trafficTime;
                // Wall time of this change, used by the next day-change check.
                this.dayCalendar.setTimeInMillis(StorageInfo.getCurrentTimeMillis());
            }
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
    }

    /**
     * Replaces the daily entries with those loaded from the database; on failure the current map
     * stays.
     */
    public void restore(MonitoringDatabase dbHelper) {
        try {
            this.dailyStats = dbHelper.loadQosRecords();
        } catch (Exception e) {
            DebugLog.logErrorDetail("RO.QOS", e, "restore from database: QOS.deserialize");
        }
    }

    /**
     * Feeds the current state back through onServiceStateChanged, so accumulated time is credited
     * without changing the state.
     */
    public void refreshState() {
        ServiceState newState = new ServiceState();
        newState.setState(this.serviceState);
        this.onServiceStateChanged(newState);
    }
}
