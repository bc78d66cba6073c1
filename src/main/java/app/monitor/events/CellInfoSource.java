package app.monitor.events;

import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.SignalStrength;
import android.telephony.TelephonyCallback;

import java.util.List;

import app.cellsignal.CellSignalInfo;
import app.cellsignal.CellSignalMonitor;
import platform.api.TelephonyAccess;

/**
 * Callback-based signal and cell source for SignalListeners (SDK 31 and above). Signal strength and
 * cell info callbacks feed a CellSignalMonitor, whose current reading goes to onCellInfoChanged;
 * cell location changes deliver the serving cell identity to onSignalStrengthChanged. Both carry
 * the call state read at delivery.
 */
public final class CellInfoSource extends PhoneStateMonitor {

    private final CellSignalMonitor signalMonitor = new CellSignalMonitor();
    private final SignalCallback callback;

    public CellInfoSource(TelephonyAccess telephonyManager) {
        super(telephonyManager);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(telephonyManager, "telephonyManager");
        this.callback = new SignalCallback();
    }

    private void notifySignal() {
        CellSignalInfo current = signalMonitor.getCurrent();
        for (SignalListener listener : (List<SignalListener>) getListeners()) {
            listener.onCellInfoChanged(current, getTelephonyManager().getSubscriptionId());
        }
    }

    private void notifyCellIdentity() {
        for (SignalListener listener : (List<SignalListener>) getListeners()) {
            listener.onSignalStrengthChanged(getTelephonyManager().getCellLocation(), getTelephonyManager().getSubscriptionId());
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

    public final class SignalCallback extends TelephonyCallback implements TelephonyCallback.SignalStrengthsListener, TelephonyCallback.CellInfoListener, TelephonyCallback.CellLocationListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            signalMonitor.onSignalInfo(CellSignalInfo.fromSignalStrength(signalStrength));
            notifySignal();
        }

        @Override
        public void onCellInfoChanged(List<CellInfo> cellInfo) {
            signalMonitor.onCellInfoList(cellInfo);
            notifySignal();
        }

        @Override
        public void onCellLocationChanged(CellLocation location) {
            notifyCellIdentity();
        }
    }
}
