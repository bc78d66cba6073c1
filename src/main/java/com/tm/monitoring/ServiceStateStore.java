package com.tm.monitoring;

import app.compat.ServiceRegistry;
import app.monitor.events.ServiceStateListener;
import app.qos.ServiceStateSnapshot;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stores the most recent service state per subscription ID.
 * <p>
 * {@link #getDataServiceState()} and {@link #getVoiceServiceState()} resolve
 * the subscription ID via {@link ServiceRegistry}, with fallback to -1 when no
 * data for that subscription has arrived yet.
 */
public final class ServiceStateStore implements ServiceStateListener {

    /**
     * One state per subscription ID. A later update for the same ID replaces the earlier one.
     */
    private final Map<Integer, ServiceStateSnapshot> serviceStatesBySubId = new LinkedHashMap<Integer, ServiceStateSnapshot>();

    /**
     * An ID stored with a null state returns null without falling back to -1, because containsKey
     * decides, not the value.
     */
    private ServiceStateSnapshot findServiceState(int subscriptionId) {
        if (serviceStatesBySubId.containsKey(Integer.valueOf(subscriptionId))) {
            return serviceStatesBySubId.get(Integer.valueOf(subscriptionId));
        }
        return serviceStatesBySubId.get(Integer.valueOf(-1));
    }

    public ServiceStateSnapshot getDataServiceState() {
        return findServiceState(ServiceRegistry.Companion.getNetworkStateProvider().getDefaultDataSubscriptionId());
    }

    public ServiceStateSnapshot getVoiceServiceState() {
        return findServiceState(ServiceRegistry.Companion.getNetworkStateProvider().getDefaultSubscriptionId());
    }

    @Override
    public void onServiceStateChanged(ServiceStateSnapshot serviceState, int subscriptionId) {
        serviceStatesBySubId.put(Integer.valueOf(subscriptionId), serviceState);
    }
}
