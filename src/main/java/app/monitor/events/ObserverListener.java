package app.monitor.events;

/**
 * Registered through TelephonyObservers.register. onActivated is called when monitoring may resume,
 * onDeactivated when it should pause (battery and screen conditions, see BatteryAwareMonitor).
 */
public interface ObserverListener {
    void onActivated();

    void onDeactivated();
}
