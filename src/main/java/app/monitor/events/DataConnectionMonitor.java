/*
 * Relays data connection state changes to DataConnectionListener listeners through a
 * TelephonyCallback. A single DataConnectionCallback is created in the constructor. It is
 * registered with the telephony access when the first listener is added and unregistered when the
 * last one leaves, so the same instance is used for both calls. Each callback is passed on with
 * the state, the network type and the subscription ID.
 */
package app.monitor.events;

import android.telephony.TelephonyCallback;

import java.util.List;

import platform.api.TelephonyAccess;

/*
    * Waits for data connection changes
    */
public class DataConnectionMonitor extends PhoneStateMonitor {
    /**
     * Kept for the object's lifetime, so unregister receives the very instance that was
     * registered.
     */
    private final DataConnectionCallback callback;

    public DataConnectionMonitor(TelephonyAccess telephonyManager) {
        super(telephonyManager);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(telephonyManager, "telephonyManager");
        this.callback = new DataConnectionCallback();
    }

    public final void notifyDataConnectionState(int state, int networkType) {
        for (DataConnectionListener dataConnectionListener : (List<DataConnectionListener>) getListeners()) {
            // The subscription ID is passed as the third argument, the one the interface names
            // callState.
            dataConnectionListener.onDataConnectionChanged(state, networkType, getTelephonyManager().getSubscriptionId());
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

    public final class DataConnectionCallback extends TelephonyCallback implements TelephonyCallback.DataConnectionStateListener {
        @Override
        public void onDataConnectionStateChanged(int state, int networkType) {
            // As an inner class, the callback reaches the enclosing monitor's listeners directly.
            DataConnectionMonitor.this.notifyDataConnectionState(state, networkType);
        }
    }
}
