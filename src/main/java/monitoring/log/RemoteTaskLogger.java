package monitoring.log;

import com.tm.monitoring.MonitorInfo;
import com.tm.monitoring.RoMonitor;

import json.JsonBuilder;

import remotetask.RemoteTask;

import kotlin.jvm.internal.Intrinsics;

/**
 * Singleton that stores one JSON entry per remote task as monitor metadata under "RemoteTaskLog".
 */
public final class RemoteTaskLogger implements MonitorInfo {
    public static final RemoteTaskLogger instance;

    private RemoteTaskLogger() {
    }

    static {
        // The single instance is registered with RoMonitor once, when the class is first loaded.
        RemoteTaskLogger remoteTaskLogger = new RemoteTaskLogger();
        instance = remoteTaskLogger;
        RoMonitor.getInstance().addTag(remoteTaskLogger);
    }

    @Override // com.tm.monitoring.MonitorInfo
    public String getName() {
        return "RemoteTaskLog";
    }

    @Override // com.tm.monitoring.MonitorInfo
    public MonitorInfo.Formatter getFormatter() {
        return new MonitorInfo.Formatter() {
            @Override // com.tm.monitoring.MonitorInfo.Formatter
            public final Object invoke() {
                return RemoteTaskLogger.newBuilder();
            }
        };
    }

    @Override // com.tm.monitoring.MonitorInfo
    public String getVersion() {
        return "v{1}";
    }

    private static final StringBuilder newBuilder() {
        return null;
    }

    /**
     * Stores the task's fields and whether it was processed; each call writes one separate entry.
     */
    public static final void logTask(RemoteTask remoteTask, boolean z) {
        Intrinsics.checkNotNullParameter(remoteTask, "taskId");
        RoMonitor.getInstance().saveMetadata("RemoteTaskLog", instance.buildTaskEntry(remoteTask, z).toString());
    }


    /**
     * Fields are nested under "e"; the source is written as its numeric code.
     */
    private final JsonBuilder buildTaskEntry(RemoteTask remoteTask, boolean z) {
        return new JsonBuilder().putObject("e", new JsonBuilder().putTimestamp("ts", remoteTask.getTimestamp()).putTimestamp("tsLastProc", remoteTask.getLastProcessedTimestamp()).putLong("maxAge", remoteTask.getMaxAge()).putLong("id", remoteTask.getId()).putBoolean("processed", z).putInt("source", remoteTask.getSource().getCode()).putString("campaignId", remoteTask.getCampaignId()));
    }
}
