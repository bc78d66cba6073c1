/*
 * Tracks the restrict-background status reported by the connectivity provider from
 * ServiceRegistry. The constructor registers this object with the activity monitor as a
 * PowerSaveListener and then reads the status once; later reads happen whenever
 * refreshPowerSaveMode is called. Below SDK 24 nothing is read, the cached mode stays UNKNOWN, and
 * both boolean checks return false.
 */
package app.device;

import app.compat.ConnectivityProvider.RestrictBackgroundStatus;
import app.compat.ServiceRegistry;
import app.monitor.events.PowerSaveListener;
import com.tm.monitoring.RoMonitor;
import platform.api.ConnectivityAccess;

public class PowerSaveMonitor implements PowerSaveListener {
    /**
     * This stays UNKNOWN until a read succeeds with an SDK version of 24 or more. A failed read
     * keeps the previous value.
     */
    private RestrictBackgroundStatus powerSaveMode = RestrictBackgroundStatus.UNKNOWN;

    public PowerSaveMonitor() {
        // Registration comes before the first read, so the object still gets later updates even if
        // that read fails.
        registerListener();
        refreshPowerSaveMode();
    }

    private void registerListener() {
        RoMonitor.getInstance().getActivityMonitor().addPowerSaveListener(this);
    }

    @Override
    public void refreshPowerSaveMode() {
        try {
            if (ServiceRegistry.getSdkVersion() < 24) {
                return;
            }
            ConnectivityAccess connectivityProvider = ServiceRegistry.getConnectivityProvider();
            if (connectivityProvider != null) {
                this.powerSaveMode = connectivityProvider.getRestrictBackgroundStatus();
            }
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
    }

    /**
     * Code of the cached mode from the last successful refresh, not a new query.
     */
    public int getModeValue() {
        return this.powerSaveMode.getCode();
    }

    /**
     * Returns the provider's metered flag for the active network. Gives false below SDK 24, when
     * there is no provider, or on error.
     */
    public boolean isPowerSaveEnabled() {
        try {
            if (ServiceRegistry.getSdkVersion() < 24) {
                return false;
            }
            ConnectivityAccess connectivityProvider = ServiceRegistry.getConnectivityProvider();
            if (connectivityProvider != null) {
                return connectivityProvider.isActiveNetworkMetered();
            }
            return false;
        } catch (Exception e) {
            RoMonitor.logException(e);
            return false;
        }
    }

    /**
     * True only when the active network is metered and the cached mode is ENABLED; the mode is not
     * read again here. A null provider throws, and the exception is caught, logged and turned into
     * false.
     */
    public boolean isPowerSaveActive() {
        boolean isAvailable = false;
        try {
            if (ServiceRegistry.getSdkVersion() < 24) {
                return false;
            }
            if (ServiceRegistry.getConnectivityProvider().isActiveNetworkMetered() && this.powerSaveMode == RestrictBackgroundStatus.ENABLED) {
                isAvailable = true;
            }
            return isAvailable;
        } catch (Exception e) {
            RoMonitor.logException(e);
            return false;
        }
    }
}
