/*
 * Presents one Observable2 that passes every listener call on to a list of per-subscription
 * observers. The supplied ObserverFactory builds each of them from the TelephonyAccess of an
 * active subscription. The aggregator registers itself with TelephonyObservers for refresh calls.
 * A refresh rebuilds the observer list from the current subscriptions and re-adds every listener
 * collected before the rebuild. All methods are synchronized on the aggregator, so a rebuild and
 * listener changes do not interleave.
 */
package app.monitor.events;

import android.telephony.SubscriptionInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.compat.ServiceRegistry;
import platform.api.TelephonyAccess;

public class ObserverAggregator implements Observable2, RefreshListener {
    /**
     * Builds one observer from a subscription's TelephonyAccess. The result must be an
     * Observable2, because createObservers casts it.
     */
    interface ObserverFactory {
        Object create(TelephonyAccess telephonyAccessor);
    };

    private final ObserverFactory factory;
    /**
     * One Observable2 per active subscription as of the last init or refresh; empty when there
     * were none.
     */
    private final List observers = new ArrayList();

    ObserverAggregator(ObserverFactory factory, TelephonyObservers telephonyObservers) {
        this.factory = factory;
        // The observer list is built before this object is handed to telephonyObservers as a
        // refresh listener.
        init();
        telephonyObservers.addRefreshListener(this);
    }

    private synchronized void init() {
        List subscriptions = ServiceRegistry.getNetworkStateProvider().getActiveSubscriptionInfoList();
        createObservers(factory, subscriptions);
    }

    private synchronized void createObservers(ObserverFactory factory, List subscriptions) {
        Iterator it = subscriptions.iterator();

        while (it.hasNext()) {
            SubscriptionInfo subscriptionInfo = (SubscriptionInfo) it.next();
            // Each subscription ID is resolved to its own TelephonyAccess through the signal
            // provider.
            Object observer = factory.create(ServiceRegistry.getSignalProvider().forSubscription(subscriptionInfo.getSubscriptionId()));
            observers.add((Observable2) observer);
        }
    }

    @Override
    public synchronized void refresh() {
        // Listeners are collected first, because clearing the observers and then the list loses
        // them.
        List listeners = getListeners();
        // The old observers are emptied of listeners before they are dropped.
        clearListeners();
        observers.clear();

        List subscriptions = ServiceRegistry.getNetworkStateProvider().getActiveSubscriptionInfoList();
        createObservers(factory, subscriptions);

        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            // Each collected listener is added to each new observer. Example: with subscriptions A
            // and B before and only B after, a listener ends up on the single fresh observer for
            // B.
            addListener(it.next());
        }
    }

    @Override
    public synchronized List getListeners() {
        // A HashSet removes duplicates, so a listener held by two per-subscription observers
        // appears once; list order is not kept.
        Set set = new HashSet();
        Iterator it = this.observers.iterator();

        while(it.hasNext()) {
            Observable2 observer = (Observable2)it.next();
            set.addAll(observer.getListeners());
        }

        return new ArrayList(set);
    }

    @Override
    public synchronized void clearListeners() {
        Iterator it = this.observers.iterator();

        while(it.hasNext()) {
            Observable2 observer = (Observable2)it.next();
            observer.clearListeners();
        }

    }

    @Override
    public synchronized void removeListener(Object listener) {
        Iterator it = this.observers.iterator();

        while(it.hasNext()) {
            Observable2 observer = (Observable2)it.next();
            observer.removeListener(listener);
        }

    }

    @Override
    public synchronized void addListener(Object listener) {
        Iterator it = this.observers.iterator();

        while(it.hasNext()) {
            Observable2 observer = (Observable2)it.next();
            observer.addListener(listener);
        }

    }
}
