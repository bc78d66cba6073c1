/*
 * Chooses the traffic source by SDK level: a TrafficTracker below 24, otherwise a UsageCollector
 * built from the monitor configuration.
 */
package traffic;

import app.compat.ServiceRegistry;
import com.tm.monitoring.RoMonitor;

public final class TrafficSourceFactory {
    public static final TrafficSourceFactory INSTANCE = new TrafficSourceFactory();

    public static final TrafficSource create() {
        if (ServiceRegistry.Companion.getSdkVersion() < 24) {
            return new TrafficTracker();
        } else {
            return new UsageCollector(RoMonitor.getConfiguration());
        }
    }

    private TrafficSourceFactory() {}
}
