/*
 * Subscription access: the SIM operator name, the default and default-data subscription ids, the
 * active subscriptions, and listeners for subscription changes.
 */
package platform.api;

import android.telephony.SubscriptionManager;

import java.util.List;

public interface SubscriptionAccess {
    String getSimOperatorName();

    void addOnSubscriptionsChangedListener(SubscriptionManager.OnSubscriptionsChangedListener onSubscriptionsChangedListener);

    int getDefaultSubscriptionId();

    void removeOnSubscriptionsChangedListener(SubscriptionManager.OnSubscriptionsChangedListener onSubscriptionsChangedListener);

    int getDefaultDataSubscriptionId();

    List getActiveSubscriptionInfoList();
}
