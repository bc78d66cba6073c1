/*
 * Callback for an integer value, fired by PollingMonitor when its polled count changes.
 */
package app.monitor.events;

public interface IntListener {
    void onValueChanged(int value);
}
