/*
 * Records the last display info snapshot delivered by onCellInfoChanged for each subscription ID.
 * Looks it up for either the default data subscription or the default subscription, with the entry
 * under ID -1 as fallback.
 */
package com.tm.monitoring;

import app.compat.ServiceRegistry;
import app.monitor.events.CellInfoListener;
import app.qos.DisplayInfoSnapshot;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the most recent telephony display info per subscription ID.
 * <p>
 * Falls back to subscription ID -1 when no data for the requested
 * subscription has arrived.
 */
public final class DisplayInfoStore implements CellInfoListener {

    private final Map<Integer, DisplayInfoSnapshot> displayInfoBySubId = new LinkedHashMap<Integer, DisplayInfoSnapshot>();

    /**
     * Returns null when neither the requested ID nor -1 has been stored; an ID explicitly mapped
     * to null also returns null.
     */
    private DisplayInfoSnapshot findDisplayInfo(int subscriptionId) {
        if (displayInfoBySubId.containsKey(Integer.valueOf(subscriptionId))) {
            return displayInfoBySubId.get(Integer.valueOf(subscriptionId));
        }
        return displayInfoBySubId.get(Integer.valueOf(-1));
    }

    public DisplayInfoSnapshot getCurrentDisplayInfo() {
        return findDisplayInfo(ServiceRegistry.Companion.getNetworkStateProvider().getDefaultDataSubscriptionId());
    }

    /**
     * Keyed by the default subscription rather than the default data one, so the result can differ
     * from getCurrentDisplayInfo.
     */
    public DisplayInfoSnapshot getVoiceDisplayInfo() {
        return findDisplayInfo(ServiceRegistry.Companion.getNetworkStateProvider().getDefaultSubscriptionId());
    }

    @Override
    public void onCellInfoChanged(DisplayInfoSnapshot telephonyDisplayInfo, int subscriptionId) {
        displayInfoBySubId.put(Integer.valueOf(subscriptionId), telephonyDisplayInfo);
    }
}
