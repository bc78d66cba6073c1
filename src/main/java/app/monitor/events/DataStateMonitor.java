/*
 * Relays dual-SIM data connection callbacks from PhoneStateMonitor to DataConnectionListener
 * listeners, adding the subscription ID. Listen flag 64 is set while at least one listener is
 * registered.
 */
package app.monitor.events;

import java.util.List;

import platform.api.TelephonyAccess;

public class DataStateMonitor extends PhoneStateMonitor {
    public DataStateMonitor(TelephonyAccess telephonyManager) {
        super(telephonyManager);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(telephonyManager, "telephonyManager");
    }

    private final void notifyDataStateChanged(int state, int networkType) {
        for (DataConnectionListener dataConnectionListener : (List<DataConnectionListener>) getListeners()) {
            // The subscription ID is read from the telephony access each time and passed as the
            // third argument.
            dataConnectionListener.onDataConnectionChanged(state, networkType, getTelephonyManager().getSubscriptionId());
        }
    }

    @Override
    public void onFirstListenerAdded() {
        addListenFlag(64);
    }

    @Override
    public void onLastListenerRemoved() {
        removeListenFlag(64);
    }

    @Override
    public void onDataConnectionStateDual(int state, int networkType) {
        // Only the dual-state callback is forwarded; this class does not override
        // onDataConnectionState.
        notifyDataStateChanged(state, networkType);
    }
}
