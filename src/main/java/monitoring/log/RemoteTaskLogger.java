/*
 * A single instance, registered with RoMonitor as a MonitorInfo under the signature
 * "RemoteTaskLog" when the class loads. logTask describes a remote task as JSON and saves it
 * through saveMetadata under that signature. The entry formatter hands back the result of
 * newBuilder.
 */
package monitoring.log;

import com.tm.monitoring.MonitorInfo;
import com.tm.monitoring.RoMonitor;

import json.JsonBuilder;

import remotetask.RemoteTask;

import kotlin.jvm.internal.Intrinsics;

public final class RemoteTaskLogger implements MonitorInfo {
    public static final RemoteTaskLogger instance;

    private RemoteTaskLogger() {
    }

    static {
        RemoteTaskLogger remoteTaskLogger = new RemoteTaskLogger();
        instance = remoteTaskLogger;
        // Registration happens in the static initializer, so the first use of the class, such as
        // logTask, registers it.
        RoMonitor.getInstance().addTag(remoteTaskLogger);
    }

    @Override // com.tm.monitoring.MonitorInfo
    public String getSignature() {
        return "RemoteTaskLog";
    }

    @Override // com.tm.monitoring.MonitorInfo
    public MonitorInfo.Formatter2 getEntryFormatter() {
        return new MonitorInfo.Formatter2() {
            @Override // com.tm.monitoring.MonitorInfo.Formatter2
            public final StringBuilder appendTo() {
                return RemoteTaskLogger.newBuilder();
            }
        };
    }

    @Override // com.tm.monitoring.MonitorInfo
    public String getLabel() {
        return "v{1}";
    }

    private static final StringBuilder newBuilder() {
        return null;
    }

    /**
     * z is written as the "processed" flag of the entry.
     */
    public static final void logTask(RemoteTask remoteTask, boolean z) {
        Intrinsics.checkNotNullParameter(remoteTask, "taskId");
        RoMonitor.getInstance().saveMetadata("RemoteTaskLog", instance.buildTaskEntry(remoteTask, z).toString());
    }


    private final JsonBuilder buildTaskEntry(RemoteTask remoteTask, boolean z) {
        // Produces {"e":{"ts","tsLastProc","maxAge","id","processed","source","campaignId"}}, with
        // the source written as its numeric code.
        return new JsonBuilder().putObject("e", new JsonBuilder().putTimestamp("ts", remoteTask.getReceivedTs()).putTimestamp("tsLastProc", remoteTask.getLastTimeProcessed()).putLong("maxAge", remoteTask.getMaxAgeSec()).putLong("id", remoteTask.getTaskId()).putBoolean("processed", z).putInt("source", remoteTask.getSource().getCode()).putString("campaignId", RemoteTask.getCampaignId(remoteTask)));
    }
}
