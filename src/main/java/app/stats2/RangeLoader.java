/*
 * Loads per-uid usage entries for a fixed range through EntryCollector.
 */
package app.stats2;

import java.util.List;

import traffic.TrafficTracker;

public class RangeLoader {

    private final TrafficTracker tracker;

    long startTime;

    long endTime;

    public RangeLoader(TrafficTracker tracker, long start, long end) {
        this.tracker = tracker;
        startTime = start;
        endTime = end;
    }

    public List load() {
        // Each call makes a new collector, which stops the tracker again.
        return new EntryCollector(tracker).collectEntries(startTime, endTime);
    }
}
