/*
 * PhoneStateMonitor subclass that forwards display info changes to CellInfoListeners as
 * DisplayInfoSnapshots with the current subscription id. Its first- and last-listener hooks add
 * and remove the same listen flag. They do so only on SDK R or newer, while the location provider
 * is enabled or carrier privileges are held.
 */
package app.monitor.events;

import android.os.Build;
import android.telephony.TelephonyDisplayInfo;

import app.compat.ServiceRegistry;
import app.qos.DisplayInfoSnapshot;
import platform.api.TelephonyAccess;

import java.util.List;

public final class ScreenDisplayInfoMonitor extends PhoneStateMonitor {

    private final void notifyDisplayInfo(TelephonyDisplayInfo displayInfo) {
        List<CellInfoListener> listeners = getListeners();
        for (CellInfoListener listener : listeners) {
            // A fresh snapshot is created for each listener, and this runs on the event scheduler
            // because PhoneStateMonitor posts the hook there.
            listener.onCellInfoChanged(DisplayInfoSnapshot.FACTORY.create(displayInfo), this.getTelephonyManager().getSubscriptionId());
        }
    }

    @Override
    public void onDisplayInfo(TelephonyDisplayInfo telephonyDisplayInfo) {
        this.notifyDisplayInfo(telephonyDisplayInfo);
    }

    @Override
    public void onFirstListenerAdded() {
        if (ServiceRegistry.Companion.getSdkVersion() >= Build.VERSION_CODES.R && (com.tm.monitoring.RoMonitor.getLocationProvider().isEnabled() || this.getTelephonyManager().hasCarrierPrivileges())) {
            this.addListenFlag(1048576);
        }
    }

    @Override
    public void onLastListenerRemoved() {
        // The condition is evaluated afresh here rather than remembered from registration.
        if (ServiceRegistry.Companion.getSdkVersion() >= Build.VERSION_CODES.R && (com.tm.monitoring.RoMonitor.getLocationProvider().isEnabled() || this.getTelephonyManager().hasCarrierPrivileges())) {
            this.removeListenFlag(1048576);
        }
    }

    public ScreenDisplayInfoMonitor(TelephonyAccess telephonyManager) {
        super(telephonyManager);
    }
}
