/*
 * Reports IMS calling settings and IMS events gathered during a call as JSON. The instance
 * initializer takes the voice/data session provider and creates the registration and capability
 * callback objects. registerCallbacks hands them to the provider once and unregisterCallbacks
 * removes them. serialize reads the current settings plus any events collected so far, along with
 * disconnect causes added directly. clearEvents empties all three event sources but leaves
 * registration as it is.
 */
package app.call.monitor;

import android.telephony.ims.ImsReasonInfo;

import app.compat.ServiceRegistry;

import app.scheduling.DirectExecutor;

import json.JsonBuilder;

import json.JsonSerializable;

import platform.api.ImsAccess;

import ims.events.CapabilityEvents;
import ims.events.DisconnectEvent;
import ims.events.RegistrationEvents;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;
import java.util.List;

public final class ImsStatusReport implements JsonSerializable {
    public static final Companion companion = new Companion(null);
    /**
     * Makes repeated registerCallbacks or unregisterCallbacks calls do nothing beyond the first.
     */
    private boolean registered;
    private final List disconnectEvents = new ArrayList();
    private final ImsAccess mmTelState;
    private final RegistrationEvents registrationCallback;
    private final CapabilityEvents capabilityCallback;

    /**
     * Holds no members; the marker constructor only delegates to the private one.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    {
        mmTelState= ServiceRegistry.Companion.getVoiceDataSessionProvider();
        registrationCallback=new RegistrationEvents();
        capabilityCallback=new CapabilityEvents();

    }
    @Override
    public void serialize(JsonBuilder message) {
        // Version 2 layout: settings are read live from the provider on every call, and each of
        // the three event lists is written only when non-empty, so a missing key means no events.
        message.putInt("v", 2)
                .putInt("voWifiModeSet", this.mmTelState.getVoWifiModeSetting())
                .putBoolean("vtSet", this.mmTelState.isVideoCallEnabled())
                .putBoolean("advCallSet", this.mmTelState.isAdvancedCallingEnabled())
                .putBoolean("tty", this.mmTelState.isTtyOverVolteEnabled())
                .putBoolean("voWifiEnabled", this.mmTelState.isVoWifiEnabled())
                .putBoolean("voWifiRoamingEnabled", this.mmTelState.isVoWifiRoamingEnabled())
                .putBoolean("crossSimCalling", this.mmTelState.isCrossSimEnabled());
        if (!this.disconnectEvents.isEmpty()) {
            message.putList("disconCauses", "event", this.disconnectEvents);
        }
        if (!this.registrationCallback.getEvents().isEmpty()) {
            message.putList("regEvents", "event", this.registrationCallback.getEvents());
        }
        if (!this.capabilityCallback.getEvents().isEmpty()) {
            message.putList("capStates", "event", this.capabilityCallback.getEvents());
        }
    }

    /**
     * A cause equal to one already stored, as judged by DisconnectEvent equality, is dropped, so
     * repeated reports of the same disconnect appear once.
     */
    public final void addDisconnectCause(long timestamp, ImsReasonInfo imsReasonInfo, int index) {
        DisconnectEvent disconnectEvent = new DisconnectEvent(timestamp, imsReasonInfo, index);
        if (!this.disconnectEvents.contains(disconnectEvent)) {
            this.disconnectEvents.add(disconnectEvent);
        }
    }

    public final void clearEvents() {
        this.capabilityCallback.clear();
        this.registrationCallback.clear();
        this.disconnectEvents.clear();
    }

    /**
     * Registers both callbacks, each with its own new DirectExecutor; a call while already
     * registered does nothing.
     */
    public final void registerCallbacks() {
        if (!this.registered) {
            this.registered = true;
            this.mmTelState.registerCapabilityCallback(new DirectExecutor(), this.capabilityCallback);
            this.mmTelState.registerRegistrationCallback(new DirectExecutor(), this.registrationCallback);
        }
    }

    public final void unregisterCallbacks() {
        if (this.registered) {
            this.registered = false;
            this.mmTelState.unregisterCapabilityCallback(this.capabilityCallback);
            this.mmTelState.unregisterRegistrationCallback(this.registrationCallback);
        }
    }
}
