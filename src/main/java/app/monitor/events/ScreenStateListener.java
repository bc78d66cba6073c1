/*
 * Callback for screen on and off, each given the default display state.
 */
package app.monitor.events;

public interface ScreenStateListener {
    void onScreenOff(ScreenStateMonitor.ScreenState state);

    void onScreenOn(ScreenStateMonitor.ScreenState state);
}
