package app.monitor.events;

import android.telephony.SignalStrength;
import android.telephony.TelephonyCallback;

import java.util.List;

import platform.api.TelephonyAccess;

/**
 * Callback-based signal strength source (SDK 31 and above) for SignalStrengthListeners. It
 * registers on the first listener and unregisters after the last.
 */
public final class SignalStrengthMonitor extends PhoneStateMonitor {

    private final SignalStrengthCallback callback;

    public SignalStrengthMonitor(TelephonyAccess telephonyManager) {
        super(telephonyManager);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(telephonyManager, "telephonyManager");
        this.callback = new SignalStrengthCallback();
    }

    public final void notifySignalStrength(SignalStrength signalStrength) {
        for (SignalStrengthListener listener : (List<SignalStrengthListener>) getListeners()) {
            listener.onSignalStrengthsChanged(signalStrength, getTelephonyManager().getSubscriptionId());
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

    public final class SignalStrengthCallback extends TelephonyCallback implements TelephonyCallback.SignalStrengthsListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            SignalStrengthMonitor.this.notifySignalStrength(signalStrength);
        }
    }
}
