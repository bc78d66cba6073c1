/*
 * Callback told by SpeedometerTracker when speedometers become active or none remain.
 */
package app.monitor.events;

public interface ThroughputListener {
    abstract class ThroughputListenerHelper {
        public static void init(ThroughputListener this0) {
        }
    }

    void onActive();

    void onInactive();
}
