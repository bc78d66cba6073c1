package app.monitor.events;

import android.telephony.CellLocation;

import java.util.List;

import platform.api.TelephonyAccess;

/**
 * Listen-flag cell location source (below SDK 31) for CellLocationListeners.
 */
public final class CellLocationPoller extends PhoneStateMonitor {

    public CellLocationPoller(TelephonyAccess telephonyManager) {
        super(telephonyManager);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(telephonyManager, "telephonyManager");
    }

    @Override
    public void onFirstListenerAdded() {
        // LISTEN_CELL_LOCATION
        addListenFlag(16);
    }

    @Override
    public void onLastListenerRemoved() {
        removeListenFlag(16);
    }

    @Override
    public void onCellLocation(CellLocation location) {
        for (CellLocationListener listener : (List<CellLocationListener>) getListeners()) {
            listener.onCellLocationChanged(location, getTelephonyManager().getSubscriptionId());
        }
    }
}
