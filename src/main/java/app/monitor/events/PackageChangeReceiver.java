/*
 * Turns package install and removal broadcasts into PackageListener callbacks. The first-listener
 * hook registers the inherited receiver for package actions with the package data scheme, plus a
 * separate receiver for UID removal. The last-listener hook unregisters both. Both receivers feed
 * handleIntent, which sends fully-removed and UID-removed intents to onPackageRemoved and added
 * intents to onPackageAdded.
 */
package app.monitor.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;

public class PackageChangeReceiver extends ReceiverObserver {

    // UID removal broadcasts carry no data URI, so they need a filter without a data scheme.
    private final BroadcastReceiver uidRemovedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntent(context, intent);
        }
    };

    PackageChangeReceiver(Context context) {
        super(context);
        tag += this.getClass().getName();
    }

    private synchronized void notifyPackageAdded(Intent intent) {
        List<PackageListener> listeners = getListeners();
        for (PackageListener listener : listeners) {
            listener.onPackageAdded(intent);
        }
    }

    private synchronized void notifyPackageRemoved(Intent intent) {
        List<PackageListener> listeners = getListeners();
        for (PackageListener listener : listeners) {
            listener.onPackageRemoved(intent);
        }
    }

    @Override
    public void onFirstListenerAdded() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // ACTION_PACKAGE_INSTALL is registered but has no case in handleIntent, so such intents
        // reach no listener.
        intentFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        intentFilter.addDataScheme("package");
        registerReceiver(intentFilter);
        if (context != null) {
            context.registerReceiver(uidRemovedReceiver, new IntentFilter(Intent.ACTION_UID_REMOVED));
        }
    }

    @Override
    public void onLastListenerRemoved() {
        unregisterReceiver();
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // currently registered, such as one already removed.
        try {
            if (context != null) {
                context.unregisterReceiver(uidRemovedReceiver);
            }
        } catch (IllegalArgumentException ignored) {
            // not registered
        }
    }

    @Override
    public void handleIntent(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            String action = intent.getAction();
            // A null action makes the String switch throw NullPointerException, which the catch
            // below logs; unmatched actions fall through silently.
            switch (action) {
                case Intent.ACTION_PACKAGE_FULLY_REMOVED:
                case Intent.ACTION_UID_REMOVED:
                    notifyPackageRemoved(intent);
                    break;
                case Intent.ACTION_PACKAGE_ADDED:
                    notifyPackageAdded(intent);
                    break;
            }
        } catch (Exception ex) {
            com.tm.monitoring.RoMonitor.logException(ex);
        }
    }
}
