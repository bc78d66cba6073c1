/*
 * Callback for background and foreground changes reported by ForegroundTracker.
 */
package app.monitor.events;

public interface ForegroundListener {
    void onBackground();

    void onForeground();
}
