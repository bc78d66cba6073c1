/*
 * In-call phase record that also carries a signal-strength history, written between the shared
 * start and end fields of its JSON.
 */
package app.call.monitor;

import app.qos.SignalStrengthHistory;

import json.JsonBuilder;

public final class ActiveSnapshot extends CallRecordBase {

    /**
     * Created empty with the snapshot and filled by callers through getStatistics; serialize
     * writes its dump under SIt.
     */
    private final SignalStrengthHistory statistics = new SignalStrengthHistory();

    public ActiveSnapshot(
            long timestamp,
            long startTime,
            CallHandover from,
            int shortEvent,
            int longEvent,
            int subscriberId) {
        super(timestamp, startTime, from, shortEvent, longEvent, subscriberId, null);
    }

    @Override
    public void serialize(JsonBuilder message) {
        fillStartMessage(message);
        message.putString("SIt", statistics.dump());
        fillEndMessage(message);
    }

    public final SignalStrengthHistory getStatistics() {
        return this.statistics;
    }
}
