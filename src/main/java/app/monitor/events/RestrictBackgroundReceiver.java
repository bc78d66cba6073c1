/*
 * Relays the connectivity restrict-background broadcast to RestrictBackgroundListeners. The
 * first-listener hook registers the inherited receiver for that single action, and the
 * last-listener hook unregisters it. Listeners get a bare onRestrictChanged call with no payload.
 */
package app.monitor.events;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.List;

public class RestrictBackgroundReceiver extends ReceiverObserver {

    RestrictBackgroundReceiver(Context context) {
        super(context);
        tag += this.getClass().getName();
    }

    private synchronized void notifyRestrictChanged() {
        List<RestrictBackgroundListener> listeners = getListeners();
        for (RestrictBackgroundListener listener : listeners) {
            listener.onRestrictChanged();
        }
    }

    @Override
    public void onFirstListenerAdded() {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED);
        registerReceiver(intentFilter);
    }

    @Override
    public void onLastListenerRemoved() {
        unregisterReceiver();
    }

    @Override
    public void handleIntent(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            String action = intent.getAction();
            // A null action makes equals throw NullPointerException, which is caught and logged
            // rather than propagated.
            if (action.equals(ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED)) {
                notifyRestrictChanged();
            }
        } catch (Exception ex) {
            com.tm.monitoring.RoMonitor.logException(ex);
        }
    }
}
