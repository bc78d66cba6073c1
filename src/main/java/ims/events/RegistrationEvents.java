package ims.events;

import android.telephony.ims.ImsReasonInfo;
import android.telephony.ims.RegistrationManager;

import java.util.ArrayList;
import java.util.List;

import json.JsonBuilder;
import json.JsonSerializable;
import netinfo.StorageInfo;

/**
 * Collects IMS registration state changes (API 30+) until clear() is called.
 */
public final class RegistrationEvents extends RegistrationManager.RegistrationCallback {

    /** Registration states as written in "st". */
    private static final int STATE_REGISTERED = 1;
    private static final int STATE_REGISTERING = 2;
    private static final int STATE_UNREGISTERED = 3;
    private static final int STATE_TECH_CHANGE_FAILED = 4;

    private final List events = new ArrayList();

    private static final class Event implements JsonSerializable {
        private final long timestamp;
        private final int state;
        private final int transportType;
        private final int reasonCode;

        Event(long timestamp, int state, int transportType, int reasonCode) {
            this.timestamp = timestamp;
            this.state = state;
            this.transportType = transportType;
            this.reasonCode = reasonCode;
        }

        @Override
        public void serialize(JsonBuilder jb) {
            jb.putTime("ts", timestamp).putInt("st", state).putInt("tt", transportType).putInt("rc", reasonCode);
        }
    }

    private synchronized void add(int state, int transportType, ImsReasonInfo info) {
        events.add(new Event(StorageInfo.getCurrentTimeMillis(), state, transportType, info != null ? info.getCode() : -1));
    }

    @Override
    public void onRegistered(int imsTransportType) {
        add(STATE_REGISTERED, imsTransportType, null);
    }

    @Override
    public void onRegistering(int imsTransportType) {
        add(STATE_REGISTERING, imsTransportType, null);
    }

    @Override
    public void onUnregistered(ImsReasonInfo info) {
        add(STATE_UNREGISTERED, -1, info);
    }

    @Override
    public void onTechnologyChangeFailed(int imsTransportType, ImsReasonInfo info) {
        add(STATE_TECH_CHANGE_FAILED, imsTransportType, info);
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
