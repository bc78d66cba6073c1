/*
 * Turns platform subscription-change callbacks into onRefresh calls on RefreshNotifier listeners.
 * From SDK 22 the constructor builds one OnSubscriptionsChangedListener. It is added to the
 * subscription access when the first listener arrives and removed when the last one leaves. Below
 * SDK 22 no platform listener is created, and registering and unregistering do nothing.
 */
package app.monitor.events;

import android.telephony.SubscriptionManager;

import java.util.List;

import app.compat.ServiceRegistry;
import platform.api.SubscriptionAccess;

/*
    * Notifies listeners when the device's subscriptions change
    */
public class SubscriptionChangeObserver extends ObservableBase {

    /**
     * Stays null below SDK 22, where the constructor returns early.
     */
    private SubscriptionManager.OnSubscriptionsChangedListener subscriptionListener = null;

    SubscriptionChangeObserver() {
        if (ServiceRegistry.getSdkVersion() < 22) {
            return;
        }

        subscriptionListener = new SubscriptionManager.OnSubscriptionsChangedListener() {
            @Override
            public void onSubscriptionsChanged() {
                notifySubscriptionsChanged();
            }
        };
    }

    private void registerListener() {
        // The > 21 check matches the constructor's < 22 early return, so subscriptionListener is
        // non-null whenever it is passed on.
        if (ServiceRegistry.getSdkVersion() > 21) {
            SubscriptionAccess subscription = ServiceRegistry.getNetworkStateProvider();
            // With no subscription access available, registration is skipped without an error.
            if (subscription != null) {
                subscription.addOnSubscriptionsChangedListener(subscriptionListener);
            }
        }
    }

    private void unregisterListener() {
        if (ServiceRegistry.getSdkVersion() > 21) {
            SubscriptionAccess subscription = ServiceRegistry.getNetworkStateProvider();
            // Removal uses the same listener instance that registerListener added.
            if (subscription != null) {
                subscription.removeOnSubscriptionsChangedListener(subscriptionListener);
            }
        }
    }

    @Override
    public void onFirstListenerAdded() {
        registerListener();
    }

    @Override
    public void onLastListenerRemoved() {
        unregisterListener();
    }

    protected void notifySubscriptionsChanged() {
        // Each listener must implement RefreshNotifier, or this cast loop throws
        // ClassCastException.
        for (RefreshNotifier notifier : (List<RefreshNotifier>) getListeners()) {
            notifier.onRefresh();
        }
    }
}
