/*
 * An EventRecord that also serializes why a task was skipped, written as the reason's code after
 * the base fields. The reason stays NONE until setSkipReason is called, which returns this for
 * chaining.
 */
package monitoring.events;

import json.JsonBuilder;

import speedtest.SpeedTestListener;

import app.calltask.AutoTestTask;

public class SkippedEventRecord extends EventRecord {

    SpeedTestListener.ErrorReason skipReason = SpeedTestListener.ErrorReason.NONE;

    public SkippedEventRecord(AutoTestTask task) {
        super(task);
    }

    @Override
    public void serialize(JsonBuilder json) {
        super.serialize(json);
        json.putInt("skipReason", skipReason.getCode());
    }

    public SkippedEventRecord setSkipReason(SpeedTestListener.ErrorReason reason) {
        skipReason = reason;
        return this;
    }
}
