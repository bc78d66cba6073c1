/*
 * Builds one JSON report for a finished connection test from its state, service-state snapshot,
 * QoS message, battery info and optional task record. createReport, reached through INSTANCE,
 * starts from the result's TDU message, adds skip reason and access types, then appends
 * environments, battery, QoS, service state, display, trigger, task and doze flags in that order.
 * Building a report empties the state's environment map.
 */
package app.network2;

import app.notification.TaskRecord;
import app.qos.ServiceStateSnapshot;
import app.store.RandomIdStore;

import com.tm.monitoring.RoMonitor;

import java.util.Iterator;
import java.util.Map;

import json.JsonBuilder;
import kotlin.jvm.internal.Intrinsics;
import battery.BatteryInfo;

public final class ConnectionTestReportBuilder {
    public static final ConnectionTestReportBuilder INSTANCE = new ConnectionTestReportBuilder();

    private ConnectionTestReportBuilder() {
    }

    /**
     * Walks the map in ascending timestamp order. lastTimestamp starts at 0, so an entry at 500 ms
     * or less is dropped; keys 1000, 1300 and 1600 keep 1000 and 1600, since 1300 is only 300 ms
     * after 1000.
     */
    private final void addConnectionTestEnvironments(JsonBuilder jsonBuilder, ConnectionTestState connectionTestState) {
        Iterator it = connectionTestState.getConnectionTestEnvironments().entrySet().iterator();
        long lastTimestamp = 0;
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            long timestamp = ((Number) entry.getKey()).longValue();
            JsonBuilder environment = (JsonBuilder) entry.getValue();
            // Only entries more than 500 ms after the last added one are kept.
            if (timestamp - lastTimestamp > 500) {
                jsonBuilder.append(environment);
                lastTimestamp = timestamp;
            }
        }
        // Every entry is removed, kept or not, so a second report from the same state adds no
        // environments.
        connectionTestState.getConnectionTestEnvironments().clear();
    }

    /**
     * Omitted entirely when there is no snapshot or its state is 0.
     */
    private final void addRossData(JsonBuilder jsonBuilder, ServiceStateSnapshot serviceStateSnapshot) {
        if (serviceStateSnapshot != null && serviceStateSnapshot.getState() != 0) {
            JsonBuilder rossJson = new JsonBuilder();
            serviceStateSnapshot.serialize(rossJson);
            jsonBuilder.putObject("ross", rossJson);
        }
    }

    private final void addTaskStats(JsonBuilder jsonBuilder, TaskRecord taskRecord) {
        if (taskRecord == null) {
            return;
        }
        // Name, uid, device id and foreground flag as 1 or 0, joined with "#".
        jsonBuilder.put("tsk", taskRecord.getName() + "#" + taskRecord.getUid() + "#" + RandomIdStore.getDeviceId() + "#" + (taskRecord.isForeground() ? 1 : 0));
    }

    public final JsonBuilder createReport(ConnectionTestState state, ServiceStateSnapshot serviceState, JsonBuilder qosMessage, BatteryInfo batteryInfo, TaskRecord taskRecord) {
        // These three must be non-null; serviceState and taskRecord may be null.
        Intrinsics.checkNotNullParameter(state, "state");
        Intrinsics.checkNotNullParameter(qosMessage, "qosMessage");
        Intrinsics.checkNotNullParameter(batteryInfo, "batteryInfo");
        // getResult throws if setResult was never called on the state.
        JsonBuilder report = new JsonBuilder().append(state.getResult().getTDUMessage()).put("skipReason", state.getSkipReason().getCode()).put("atpre", state.getAccessTypePre().getCode()).put("atpost", state.getAccessTypePost().getCode());
        Long previousExecutionTs = state.getPreviousExecutionTs();
        if (previousExecutionTs != null) {
            report.put("prevRunTs", previousExecutionTs.longValue());
        }
        ConnectionState previousSkipReason = state.getPreviousSkipReason();
        if (previousSkipReason != null) {
            report.put("prevSkipReason", previousSkipReason.getCode());
        }
        addConnectionTestEnvironments(report, state);
        report.append(batteryInfo.toJson()).append(qosMessage);
        addRossData(report, serviceState);
        report.put("dp", state.isDisplayActive());
        if (state.getTriggerName() != null) {
            report.put("tg", state.getTriggerName());
        }
        addTaskStats(report, taskRecord);
        report.put("dm", state.getDozeModeActive());
        report.put("ldm", state.getLightIdleModeActive());
        return report;
    }
}
