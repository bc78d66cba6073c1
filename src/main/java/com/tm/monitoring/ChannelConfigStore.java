/*
 * Keeps the last channel config list passed to onCellsChanged for each subscription ID. Serves the
 * one for the default data subscription, falling back to the list stored under ID -1.
 */
package com.tm.monitoring;

import app.compat.ServiceRegistry;
import app.monitor.events.CellListListener;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the latest physical channel configs per subscription ID,
 * falling back to subscription ID -1.
 */
public final class ChannelConfigStore implements CellListListener {

    private final Map<Integer, List> channelConfigsBySubId = new LinkedHashMap<Integer, List>();

    /**
     * Uses containsKey, so an ID mapped to null still returns null instead of the -1 entry. With
     * neither key present the result is null.
     */
    private List findChannelConfigs(int subscriptionId) {
        if (channelConfigsBySubId.containsKey(Integer.valueOf(subscriptionId))) {
            return channelConfigsBySubId.get(Integer.valueOf(subscriptionId));
        }
        return channelConfigsBySubId.get(Integer.valueOf(-1));
    }

    public List getChannelConfigs() {
        return findChannelConfigs(ServiceRegistry.Companion.getNetworkStateProvider().getDefaultDataSubscriptionId());
    }

    @Override
    public void onCellsChanged(List channelConfigs, int subscriptionId) {
        channelConfigsBySubId.put(Integer.valueOf(subscriptionId), channelConfigs);
    }
}
