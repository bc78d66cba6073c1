package app.monitor.events;

import android.telephony.CellLocation;
import android.telephony.TelephonyCallback;

import java.util.List;

import platform.api.TelephonyAccess;

/**
 * Callback-based cell location source (SDK 31 and above) for CellLocationListeners. It registers on
 * the first listener and unregisters after the last.
 */
public final class CellLocationMonitor extends PhoneStateMonitor {

    private final CellLocationCallback callback;

    public CellLocationMonitor(TelephonyAccess telephonyManager) {
        super(telephonyManager);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(telephonyManager, "telephonyManager");
        this.callback = new CellLocationCallback();
    }

    public final void notifyCellLocation(CellLocation location) {
        for (CellLocationListener listener : (List<CellLocationListener>) getListeners()) {
            listener.onCellLocationChanged(location, getTelephonyManager().getSubscriptionId());
        }
    }

    @Override
    public void onFirstListenerAdded() {
        getTelephonyManager().registerTelephonyCallback((TelephonyCallback) this.callback);
    }

    @Override
    public void onLastListenerRemoved() {
        getTelephonyManager().unregisterTelephonyCallback((TelephonyCallback) this.callback);
    }

    public final class CellLocationCallback extends TelephonyCallback implements TelephonyCallback.CellLocationListener {
        @Override
        public void onCellLocationChanged(CellLocation location) {
            CellLocationMonitor.this.notifyCellLocation(location);
        }
    }
}
