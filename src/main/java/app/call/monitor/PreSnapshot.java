/*
 * Pre-call phase record that keeps a hashed number as its label; its JSON holds only the shared
 * start fields.
 */
package app.call.monitor;

import json.JsonBuilder;

public final class PreSnapshot extends CallRecordBase {

    /**
     * Read by CallTracker.getMsisdn when there is no call log entry.
     */
    private final String label;

    public PreSnapshot(
            long timestamp,
            long startTime,
            CallHandover from,
            int shortEvent,
            int longEvent,
            int id,
            String hashedNumber) {
        super(timestamp, startTime, from, shortEvent, longEvent, id, null);
        this.label = hashedNumber;
    }

    @Override
    public void serialize(JsonBuilder message) {
        super.fillStartMessage(message);
    }

    public final String getLabel() {
        return this.label;
    }
}
