package com.push.sdk.events;

import app.store.PushIdentityStore;

import logging.Logger;

/**
 * Records the app's push events: the registered push channel and every received push.
 */
public final class PushEvents {
    private PushEvents() {
    }

    /**
     * Stores the channel id; the named user is stored only when one is given.
     */
    public static void registerChannel(String channelId, String namedUser) {
        PushIdentityStore.setChannelId(channelId == null ? "" : channelId);
        if (namedUser != null) {
            PushIdentityStore.setNamedUser(namedUser);
        }
    }

    public static void trackPush(String sendId) {
        Logger.d("PushEvents", "push received: " + sendId);
    }
}
