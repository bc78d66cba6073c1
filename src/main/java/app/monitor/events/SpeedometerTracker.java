/*
 * Keeps a map of active speedometers to expiry times and tells ThroughputListeners when the set
 * becomes non-empty or empty. Adding a speedometer stores the current time plus its maximum
 * measurement count in seconds. hasActive evicts entries whose expiry has passed.
 */
package app.monitor.events;

import app.measurement.SpeedTestRunner;
import netinfo.StorageInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

public final class SpeedometerTracker {

    private final Map speedometers = new LinkedHashMap();

    private final List listeners = new ArrayList();

    private final long expiryTime(SpeedTestRunner speedometer) {
        // Example: getMaxMeasurements of 30 gives an expiry 30,000 ms after the current time.
        return StorageInfo.getCurrentTimeMillis() + speedometer.getMaxMeasurements() * 1000;
    }

    public final synchronized void addListener(ThroughputListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

    }

    public final void clear() {
        synchronized (listeners) {
            listeners.clear();
        }
        speedometers.clear();
    }

    public final boolean hasActive() {
        long now = StorageInfo.getCurrentTimeMillis();
        // Drops expired speedometers as a side effect, telling listeners when none remain.
        boolean removed = CollectionsKt.removeAll(speedometers.entrySet(), new ExpiredEntryFilter(now));
        // onInactive fires only when this call evicted something and left the map empty, so
        // repeated calls on an empty map stay silent.
        if (removed && speedometers.isEmpty()) {
            synchronized (listeners) {
                for (Object listener : listeners) {
                    ((ThroughputListener) listener).onInactive();
                }
            }
        }
        return !speedometers.isEmpty();
    }

    public final void addSpeedometer(SpeedTestRunner speedMeter) {
        speedometers.put(speedMeter, expiryTime(speedMeter));
        // A size of one after put means the map was empty or held only this speedometer, whose
        // expiry is now refreshed; either way onActive fires.
        if (speedometers.size() == 1) {
            synchronized (listeners) {
                List listeners = this.listeners;
                for (Object listener : listeners) {
                    ((ThroughputListener) listener).onActive();
                }
            }
        }

    }

    public final void removeSpeedometer(SpeedTestRunner speedMeter) {
        speedometers.remove(speedMeter);
        // Fires whenever the map is empty afterwards, even if the speedometer was not present.
        if (speedometers.isEmpty()) {
            synchronized (listeners) {
                List listeners = this.listeners;
                for (Object listener : listeners) {
                    ((ThroughputListener) listener).onInactive();
                }
            }
        }

    }
}
