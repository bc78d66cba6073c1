package app.monitor.events;

/**
 * Data activity direction (TelephonyManager.DATA_ACTIVITY_*) with the call state read at delivery.
 */
public interface DataActivityListener {
    void onDataActivity(int direction, int callState);
}
