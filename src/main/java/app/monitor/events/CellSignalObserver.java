/*
 * Forwards data-connection-state callbacks from PhoneStateMonitor to DataActivityListener
 * listeners, tagged with the subscription ID of its telephony access. Listen flag 128 is added
 * when the first listener arrives and removed when the last one leaves.
 */
package app.monitor.events;

import java.util.List;

import platform.api.TelephonyAccess;

public final class CellSignalObserver extends PhoneStateMonitor {
    public CellSignalObserver(TelephonyAccess telephonyManager) {
        super(telephonyManager);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(telephonyManager, "telephonyManager");
    }

    private final void notifySignalChanged(int signal) {
        for (DataActivityListener dataActivityListener : (List<DataActivityListener>) getListeners()) {
            // Each listener gets the state unchanged, plus the subscription ID read at the time of
            // notification.
            dataActivityListener.onDataActivity(signal, getTelephonyManager().getSubscriptionId());
        }
    }

    @Override
    public void onFirstListenerAdded() {
        addListenFlag(128);
    }

    @Override
    public void onLastListenerRemoved() {
        removeListenFlag(128);
    }

    @Override
    public void onDataConnectionState(int state) {
        // The superclass handler runs first, then the listeners are notified.
        super.onDataConnectionState(state);
        notifySignalChanged(state);
    }
}
