package app.monitor.events;

import android.telephony.CellLocation;
import android.telephony.SignalStrength;

import java.util.List;

import app.cellsignal.CellSignalInfo;
import app.cellsignal.CellSignalMonitor;
import platform.api.TelephonyAccess;

/**
 * Listen-flag signal and cell source for SignalListeners (below SDK 31). Signal strengths and cell
 * info lists feed a CellSignalMonitor, whose current reading goes to onCellInfoChanged; cell
 * location changes deliver the serving cell identity to onSignalStrengthChanged. Both carry the call
 * state read at delivery.
 */
public final class CellStateMonitor extends PhoneStateMonitor {

    private final CellSignalMonitor signalMonitor = new CellSignalMonitor();

    public CellStateMonitor(TelephonyAccess telephonyManager) {
        super(telephonyManager);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(telephonyManager, "telephonyManager");
    }

    private void notifySignal() {
        CellSignalInfo current = signalMonitor.getCurrent();
        for (SignalListener listener : (List<SignalListener>) getListeners()) {
            listener.onCellInfoChanged(current, getTelephonyManager().getSubscriptionId());
        }
    }

    @Override
    public void onFirstListenerAdded() {
        // LISTEN_CELL_LOCATION, LISTEN_SIGNAL_STRENGTHS, LISTEN_CELL_INFO
        addListenFlag(16);
        addListenFlag(256);
        addListenFlag(1024);
    }

    @Override
    public void onLastListenerRemoved() {
        removeListenFlag(16);
        removeListenFlag(256);
        removeListenFlag(1024);
    }

    @Override
    public void onSignalStrengths(SignalStrength signalStrength) {
        signalMonitor.onSignalInfo(CellSignalInfo.fromSignalStrength(signalStrength));
        notifySignal();
    }

    @Override
    public void onCellInfo(List cellInfo) {
        signalMonitor.onCellInfoList(cellInfo);
        notifySignal();
    }

    @Override
    public void onCellLocation(CellLocation location) {
        for (SignalListener listener : (List<SignalListener>) getListeners()) {
            listener.onSignalStrengthChanged(getTelephonyManager().getCellLocation(), getTelephonyManager().getSubscriptionId());
        }
    }
}
