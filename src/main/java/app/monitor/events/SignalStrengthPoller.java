package app.monitor.events;

import android.telephony.SignalStrength;

import java.util.List;

import platform.api.TelephonyAccess;

/**
 * Listen-flag signal strength source (below SDK 31) for SignalStrengthListeners.
 */
public final class SignalStrengthPoller extends PhoneStateMonitor {

    public SignalStrengthPoller(TelephonyAccess telephonyManager) {
        super(telephonyManager);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(telephonyManager, "telephonyManager");
    }

    @Override
    public void onFirstListenerAdded() {
        // LISTEN_SIGNAL_STRENGTHS
        addListenFlag(256);
    }

    @Override
    public void onLastListenerRemoved() {
        removeListenFlag(256);
    }

    @Override
    public void onSignalStrengths(SignalStrength signalStrength) {
        for (SignalStrengthListener listener : (List<SignalStrengthListener>) getListeners()) {
            listener.onSignalStrengthsChanged(signalStrength, getTelephonyManager().getSubscriptionId());
        }
    }
}
