package app.monitor.events;

/**
 * Told by SubscriptionChangeObserver when the device's subscriptions change.
 */
public interface RefreshNotifier {
    void onRefresh();
}
