/*
 * Decides which background work runs next. updateWorkQueue rebuilds the queue from a
 * WorkQueueInputs: first a connection test or its skipped marker, then at most one traceroute or
 * latency scan. That choice depends on permissions, the time since each last ran and the
 * connection state. nextWork hands the items out in that order. onWorkCompleted records when each
 * kind finished, in preference storage for traceroute and latency and in ConnectionTestState for
 * the connection test, and the due checks and classifyTime later read those times.
 */
package app.scheduling;

import android.util.Log;

import app.config.CoreConfig;
import app.network2.ConnectionState;
import app.store.ConnectionTestState;
import app.store.PreferenceProperty;

import kotlin.ranges.LongRange;

import com.tm.monitoring.RoMonitor;

import config.RemoteConfig;

import kotlin.reflect.KProperty;

import app.time.TimeFormatter;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import netinfo.StorageInfo;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

public final class WorkQueue {
    /**
     * Width in milliseconds of the window used by classifyTime, converted from the configured
     * minutes.
     */
    private final long windowMillis;
    /**
     * Minimum minutes between traceroutes; latencyScanLimit is the same for latency scans, and
     * both feed hasElapsed.
     */
    private final int traceRouteLimit;
    private final int latencyScanLimit;
    private final List workItems = new ArrayList<>();
    /**
     * The default of 0 means a traceroute that has never run counts as due at once.
     */
    private final PreferenceProperty traceRouteDateTimeStore = new PreferenceProperty("KEY_LAST_TRACEROUTE_DATETIME", 0L);
    private final PreferenceProperty latencyScanDateTimeStore = new PreferenceProperty("KEY_LAST_LATENCY_SCAN_DATETIME", 0L);
    static final KProperty[] delegates = {Reflection.property1(new PropertyReference1Impl(WorkQueue.class, "lastTraceRouteDateTime", "getLastTraceRouteDateTime$sdk_release()J", 0)), Reflection.property1(new PropertyReference1Impl(WorkQueue.class, "lastLatencyScanDateTime", "getLastLatencyScanDateTime$sdk_release()J", 0))};
    public static final WorkQueueCompanion COMPANION = new WorkQueueCompanion(null);

    public WorkQueue(CoreConfig tmConfiguration) {
        Intrinsics.checkNotNullParameter(tmConfiguration, "tmConfiguration");
        this.windowMillis = TimeFormatter.minutesToMillis(tmConfiguration.getConntestWindowMinutes());
        this.traceRouteLimit = tmConfiguration.getTraceRoute().getTriggerIntervalMinutes();
        this.latencyScanLimit = tmConfiguration.getLatency().getIntervalMinutes();
    }

    /**
     * Bit 1 of mask means use the current time and ignore now; updateWorkQueue always passes 1.
     */
    public static boolean isLatencyScanDueDefault(WorkQueue workQueue, long now, int mask, Object marker) {
        return workQueue.isLatencyScanDue((mask & 1) != 0 ? StorageInfo.getCurrentTimeMillis() : now);
    }

    public static boolean isTraceRouteDueDefault(WorkQueue workQueue, long now, int mask, Object marker) {
        return workQueue.isTraceRouteDue((mask & 1) != 0 ? StorageInfo.getCurrentTimeMillis() : now);
    }

    private final boolean isMonitoringAvailable() {
        RemoteConfig permissions = RoMonitor.getPermissions();
        if (permissions != null) {
            // With no permissions object, traceroutes are never queued.
            return permissions.isTraceroute();
        }
        return false;
    }

    public final LongRange timeRange(long center, long width) {
        double centerValue = center;
        double halfWidth = width / 2.0d;
        // Halves in double and truncates: center 1000 with width 301 gives the range 849..1150.
        return new LongRange((long) (centerValue - halfWidth), (long) (centerValue + halfWidth));
    }

    public static final class WorkQueueCompanion {
        private WorkQueueCompanion() {
        }

        public WorkQueueCompanion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        // field is a Calendar field constant (12 = Calendar.MINUTE).
        private final boolean hasElapsed(long now, long lastEventDateTime, int amount, int field) {
            // A last time later than now, as after the clock moves back, counts as elapsed so the
            // work is not blocked.
            if (lastEventDateTime > now) {
                return true;
            }
            TimeFormatter timeFormatter = TimeFormatter.INSTANCE;
            Calendar calendar = timeFormatter.toCalendar(lastEventDateTime);
            calendar.add(field, amount);
            // Strictly later: last 10:00 with amount 15 becomes due from 10:15:00.001 on, not at
            // exactly 10:15.
            return timeFormatter.toCalendar(now).compareTo(calendar) > 0;
        }

        private final boolean isSkipReasonAllowed(ConnectionState skipReason) {
            // Traceroute is allowed alongside a normal connection test or when the skip is only a
            // disabled permission module; any other skip reason blocks it.
            return SetsKt.setOf(new ConnectionState[]{ConnectionState.NONE, ConnectionState.PERMISSION_MODULE_DISABLED}).contains(skipReason);
        }
    }

    public final long getLastLatencyScanDateTime() {
        return ((Number) this.latencyScanDateTimeStore.getValue(this, delegates[1])).longValue();
    }

    public final long getLastTraceRouteDateTime() {
        return ((Number) this.traceRouteDateTimeStore.getValue(this, delegates[0])).longValue();
    }

    public final WorkType nextWork() {
        // Returns null once the queue is empty; each item is handed out once.
        WorkType workItem = (WorkType) CollectionsKt.removeFirstOrNull(this.workItems);
        Log.d("WorkQueue", "getNextWork: " + (workItem != null ? "delivered work item: " + workItem : "no more work"));
        return workItem;
    }

    public final void updateWorkQueue(WorkQueueInputs inputs) {
        Intrinsics.checkNotNullParameter(inputs, "inputs");
        // Clearing first drops any items an earlier update left that were not yet taken.
        this.workItems.clear();
        if (inputs.getSkipReason() == ConnectionState.NONE) {
            this.workItems.add(WorkType.WORK_CONNECTION_TEST);
        } else {
            this.workItems.add(WorkType.WORK_CONNECTION_TEST_SKIPPED);
        }
        // Traceroute wins: when it qualifies, no latency scan is queued this round even if one is
        // due.
        if (isMonitoringAvailable() && isTraceRouteDueDefault(this, 0L, 1, null) && COMPANION.isSkipReasonAllowed(inputs.getSkipReason())) {
            this.workItems.add(WorkType.WORK_TRACEROUTE);
        } else if (isLatencyScanDueDefault(this, 0L, 1, null) && inputs.isWifiConnected()) {
            this.workItems.add(WorkType.WORK_LATENCY_SCAN);
        }
    }

    public final TimeRelation classifyTime(long lastEventDateTime, long windowMillis) {
        // The argument gives the window's centre and the field its width.
        LongRange timeRange = timeRange(windowMillis, this.windowMillis);
        // Milliseconds between the given time and the last connection test.
        long connectionTestLastExecutionTime2 = lastEventDateTime - ConnectionTestState.INSTANCE.getConnectionTestLastExecutionTime2();
        // For example, an argument of 60000 with field 20000 gives 50000..70000, so elapsed 75000
        // is AFTER, 60000 is INSIDE and 40000 is BEFORE.
        return timeRange.getLast() < connectionTestLastExecutionTime2 ? TimeRelation.AFTER : timeRange.contains(connectionTestLastExecutionTime2) ? TimeRelation.INSIDE : TimeRelation.BEFORE;
    }

    public final void setLastLatencyScanDateTime(long dateTime) {
        this.latencyScanDateTimeStore.setValue(this, delegates[1], dateTime);
    }

    public final void setLastTraceRouteDateTime(long dateTime) {
        this.traceRouteDateTimeStore.setValue(this, delegates[0], dateTime);
    }

    public final boolean isLatencyScanDue(long monotonicTime) {
        return COMPANION.hasElapsed(monotonicTime, getLastLatencyScanDateTime(), this.latencyScanLimit, 12);
    }

    public final boolean isTraceRouteDue(long monotonicTime) {
        return COMPANION.hasElapsed(monotonicTime, getLastTraceRouteDateTime(), this.traceRouteLimit, 12);
    }

    public final void onWorkCompleted(WorkType workType) {
        Intrinsics.checkNotNullParameter(workType, "workType");
        switch (workType) {
            case WORK_CONNECTION_TEST:
            case WORK_CONNECTION_TEST_SKIPPED:
                // Both outcomes reset the connection test clock, so for classifyTime a skipped
                // test counts as run.
                ConnectionTestState.INSTANCE.setConnectionTestLastExecutionTime(StorageInfo.getCurrentTimeMillis());
                break;
            case WORK_TRACEROUTE:
                setLastTraceRouteDateTime(StorageInfo.getCurrentTimeMillis());
                break;
            case WORK_LATENCY_SCAN:
                setLastLatencyScanDateTime(StorageInfo.getCurrentTimeMillis());
                break;
            default:
                break;
        }
    }
}
