package app.monitor;

import android.content.Intent;

import app.monitor.events.BatteryListener;
import app.store.AppPrefs;
import app.time.TimeFormatter;
import com.tm.monitoring.MonitorInfo;
import com.tm.monitoring.RoMonitor;
import json.JsonBuilder;
import netinfo.StorageInfo;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ServiceTraceLogger implements MonitorInfo, BatteryListener {
    private long lastTraceTime;
    private final RoMonitor core;
    private boolean enabled;
    public static final /* synthetic */ ServiceTraceLogger.Companion COMPANION = new ServiceTraceLogger.Companion(null);

    /**
     * The last timestamp persisted by a previous run is reported before the init event and is then
     * overwritten with now.
     */
    public final void traceStartup(long now) {
        long offTs = AppPrefs.getTmServiceOffTs();
        if (offTs > 0) {
            this.traceWithExtra(TraceEventType.LastKnownServiceTraceTime,
                    TimeFormatter.formatTimestamp(offTs));
        }
        this.traceWithExtra(TraceEventType.OnInitializeTMServiceTrace,
                TimeFormatter.formatTimestamp(now));
        this.setLastTraceTime(now);
    }

    /**
     * Persisted on every update so the value survives the process and can be reported by the next
     * traceStartup.
     */
    private final void setLastTraceTime(long timestamp) {
        this.lastTraceTime = timestamp;
        AppPrefs.setTmServiceOffTs(timestamp);
    }

    private final void writeTrace(TraceEventType event, String extra) {
        long now = StorageInfo.getCurrentTimeMillis();
        TraceEvent traceEvent = new TraceEvent(event, now, StorageInfo.getElapsedRealtime(),
                RoMonitor.getUptimeSeconds(), extra);
        // Store trace event as metadata
        JsonBuilder metaJson =
                new JsonBuilder().putObject("e", traceEvent);
        this.core.saveMetadata("TMS", metaJson.toString());
    }

    /**
     * Trace an event of the specified type without extra details.
     *
     * @param type enumeration describing the trace event.
     */
    public final void trace(TraceEventType type) {
        traceWithDefaults(this, type, null, 2, null);
    }

    /**
     * Log 'type' along with additional information.
     *
     * @param type Type of event to log
     * @param extra Additional information to log
     */
    public final void traceWithExtra(TraceEventType type, String extra) {
        // When disabled nothing is written, but traceStartup still updates the stored timestamp.
        if (enabled) {
            writeTrace(type, extra);
        }
    }

    /**
     * enabled and core must be set before traceStartup runs, because writing a trace uses both.
     */
    public ServiceTraceLogger(boolean enabled, RoMonitor tmCoreMediator) {
        this.enabled = enabled;
        this.core = tmCoreMediator;
        this.lastTraceTime = -1;
        // Register to observe tag contents
        tmCoreMediator.addTag(this);
        // Register to observe battery states
        tmCoreMediator.getActivityMonitor().addBatteryListener(this);
        // Report service startup
        traceStartup(StorageInfo.getCurrentTimeMillis());
    }

    /**
     * Trace event with options.
     *
     * @param mediator logger writing the trace event
     * @param type traced event type
     * @param extra Extra information to write, replaced by an empty string when bit 2 of i is set.
     */
    public static void traceWithDefaults(ServiceTraceLogger mediator,
            ServiceTraceLogger.TraceEventType type, String extra, int i, Object object
    ) {
        // Only bit 2 of i is checked, and object is ignored. trace() passes 2, so its events never
        // carry xtr.
        if ((i & 2) != 0) {
            extra = "";
        }
        mediator.traceWithExtra(type, extra);
    }

  @Override
    public String getSignature() {
        return "TMS";
    }

    /**
     * Types of events which are traced by this logger.
     */
    public static enum TraceEventType {
        /**
         * Codes are written as "t" in each trace event; changing them changes the output.
         */
        OnStartFromRebootIntent(0),
        OnCreate(10),
        OnStartCommand(11),
        OnLowMemory(12),
        OnTrimMemory(13),
        OnTaskRemoved(14),
        OnDestroy(15),
        OnNewMessagePeriod(16),
        OnInitializeTMServiceTrace(17),
        OnStartFromScheduler(18),
        OnStartScheduledAfterReboot(19),
        LastKnownServiceTraceTime(20);

        private final int code;

        private TraceEventType(int code) {
            this.code = code;
        }

        public final int getCode() {
            return code;
        }

        private static final /* synthetic */ EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(
                TraceEventType.values());
    }

    @Override
    public MonitorInfo.Formatter2 getEntryFormatter() {
        // The formatter always returns an empty builder.
        return () -> newBuilder();
    }

    @Override
    public void onBatteryChanged(Intent intent) {
        long now = StorageInfo.getCurrentTimeMillis();
        // Battery broadcasts persist the time at most once per 300000 ms (5 minutes). abs treats a
        // backwards clock jump by its size.
        if (Math.abs(this.lastTraceTime - now) > 300000) {
            this.setLastTraceTime(now);
        }
    }

    @Override
    public String getLabel() {
        return "v{2}";
    }

    public static final class Companion {
        private Companion() {}

        public /* synthetic */ Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    private static StringBuilder newBuilder() {
        return new StringBuilder();
    }
}
