/*
 * Post-call phase record whose JSON holds only the shared start and end fields; CallTracker uses
 * its start fields to close the previous phase.
 */
package app.call.monitor;

import json.JsonBuilder;

public final class PostSnapshot extends CallRecordBase {

    public PostSnapshot(long timestamp, long startTime, CallHandover from, int shortEventCode, int longEventCode, int id) {
        super(timestamp, startTime, from, shortEventCode, longEventCode, id, null);
    }

    @Override
    public void serialize(JsonBuilder message) {
        fillStartMessage(message);
        fillEndMessage(message);
    }
}
