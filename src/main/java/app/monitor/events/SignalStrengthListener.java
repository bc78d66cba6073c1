package app.monitor.events;

import android.telephony.SignalStrength;

/**
 * Gets the raw signal strength and the call state read at delivery.
 */
public interface SignalStrengthListener {
    void onSignalStrengthsChanged(SignalStrength signalStrength, int callState);
}
