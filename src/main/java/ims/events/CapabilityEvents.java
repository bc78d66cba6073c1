package ims.events;

import android.telephony.ims.ImsMmTelManager;
import android.telephony.ims.feature.MmTelFeature;

import java.util.ArrayList;
import java.util.List;

import json.JsonBuilder;
import json.JsonSerializable;
import netinfo.StorageInfo;

/**
 * Collects the MmTel capability states (voice, video, UT, SMS) reported by IMS (API 30+) until
 * clear() is called.
 */
public final class CapabilityEvents extends ImsMmTelManager.CapabilityCallback {

    private final List events = new ArrayList();

    private static final class Event implements JsonSerializable {
        private final long timestamp;
        private final boolean voice;
        private final boolean video;
        private final boolean ut;
        private final boolean sms;

        Event(long timestamp, boolean voice, boolean video, boolean ut, boolean sms) {
            this.timestamp = timestamp;
            this.voice = voice;
            this.video = video;
            this.ut = ut;
            this.sms = sms;
        }

        @Override
        public void serialize(JsonBuilder jb) {
            jb.putTime("ts", timestamp).putBoolean("voice", voice).putBoolean("video", video)
                    .putBoolean("ut", ut).putBoolean("sms", sms);
        }
    }

    @Override
    public void onCapabilitiesStatusChanged(MmTelFeature.MmTelCapabilities capabilities) {
        if (capabilities == null) {
            return;
        }
        Event event = new Event(StorageInfo.getCurrentTimeMillis(),
                capabilities.isCapable(MmTelFeature.MmTelCapabilities.CAPABILITY_TYPE_VOICE),
                capabilities.isCapable(MmTelFeature.MmTelCapabilities.CAPABILITY_TYPE_VIDEO),
                capabilities.isCapable(MmTelFeature.MmTelCapabilities.CAPABILITY_TYPE_UT),
                capabilities.isCapable(MmTelFeature.MmTelCapabilities.CAPABILITY_TYPE_SMS));
        synchronized (this) {
            events.add(event);
        }
    }

    /**
     * A copy of the events collected so far.
     */
    public synchronized List getEvents() {
        return new ArrayList(events);
    }

    public synchronized void clear() {
        events.clear();
    }
}
