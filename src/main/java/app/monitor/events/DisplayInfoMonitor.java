/*
 * Relays telephony display info changes to registered CellInfoListeners. The first-listener hook
 * registers a TelephonyCallback with the TelephonyAccess wrapper, but only if the location
 * provider is enabled or carrier privileges are held. The last-listener hook unregisters it. Each
 * platform callback is turned once into a DisplayInfoSnapshot. That snapshot is handed, with the
 * subscription id, to every listener synchronously inside the callback.
 */
package app.monitor.events;

import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;

import app.qos.DisplayInfoSnapshot;
import platform.api.TelephonyAccess;

import java.util.List;

public final class DisplayInfoMonitor extends ObservableBase {

    private final DisplayInfoCallback callback;

    private final TelephonyAccess telephonyManager;

    public DisplayInfoMonitor(TelephonyAccess telephonyManager) {
        super();
        this.telephonyManager = telephonyManager;
        callback = new DisplayInfoCallback();
    }

    @Override
    public void onFirstListenerAdded() {
        if (com.tm.monitoring.RoMonitor.getLocationProvider().isEnabled() || telephonyManager.hasCarrierPrivileges()) {
            telephonyManager.registerTelephonyCallback(callback);
        }
    }

    @Override
    public void onLastListenerRemoved() {
        // Unregisters without rechecking the condition used at registration.
        telephonyManager.unregisterTelephonyCallback(callback);
    }

    public final void notifyDisplayInfo(TelephonyDisplayInfo displayInfo) {
        DisplayInfoSnapshot snapshot = DisplayInfoSnapshot.FACTORY.create(displayInfo);
        List<CellInfoListener> listeners = getListeners();
        for (CellInfoListener listener : listeners) {
            // getSubscriptionId is queried again for each listener rather than once per event.
            listener.onCellInfoChanged(snapshot, telephonyManager.getSubscriptionId());
        }

    }

    public final class DisplayInfoCallback extends TelephonyCallback implements TelephonyCallback.DisplayInfoListener {
        @Override
        public void onDisplayInfoChanged(TelephonyDisplayInfo displayInfo) {
            notifyDisplayInfo(displayInfo);
        }

    }


}
