package app.monitor.events;

import android.telephony.TelephonyCallback;

import java.util.List;

import platform.api.TelephonyAccess;

/**
 * Callback-based data activity source (SDK 31 and above). It registers on the first listener and
 * unregisters after the last; each change reaches DataActivityListeners with the call state read at
 * delivery.
 */
public final class DataActivityMonitor extends PhoneStateMonitor {

    private final DataActivityCallback callback;

    public DataActivityMonitor(TelephonyAccess telephonyManager) {
        super(telephonyManager);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(telephonyManager, "telephonyManager");
        this.callback = new DataActivityCallback();
    }

    public final void notifyDataActivity(int direction) {
        for (DataActivityListener listener : (List<DataActivityListener>) getListeners()) {
            listener.onDataActivity(direction, getTelephonyManager().getSubscriptionId());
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

    public final class DataActivityCallback extends TelephonyCallback implements TelephonyCallback.DataActivityListener {
        @Override
        public void onDataActivity(int direction) {
            DataActivityMonitor.this.notifyDataActivity(direction);
        }
    }
}
