/*
 * Start and stop callback interface; its helper init method does nothing.
 */
package app.monitor.events;

public interface SpeedListener {
    abstract class SpeedListenerHelper {
        public static void init(SpeedListener this0) {
        }
    }

    void onStart();

    void onStop();
}
