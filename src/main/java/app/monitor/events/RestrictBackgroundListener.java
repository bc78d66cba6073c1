package app.monitor.events;

/**
 * Called when the background-data restriction (data saver) changes; listeners read the new state
 * themselves.
 */
public interface RestrictBackgroundListener {
    void onRestrictChanged();
}
