/*
 * Decides before a speed test whether it may run, checking a TestServer and a SpeedTestConfig
 * against the current connection and the location permission. evaluate runs seven checks in a
 * fixed order and returns the ErrorReason of the first check that fails. It returns NONE when all
 * checks pass. The private checks read live network state from NetworkUtils and keep no state of
 * their own.
 */
package app.measurement;

import app.speedtest.TestServer;
import com.tm.monitoring.RoMonitor;
import netinfo.NetworkUtils;
import speedtest.SpeedTestListener;
import kotlin.jvm.internal.Intrinsics;

public final class ConnectionGate {

    public static final ConnectionGate instance = new ConnectionGate();
    private ConnectionGate() {
    }

    /**
     * The order decides which reason is reported when several apply. A server without a base URL
     * outranks every network check. On a cellular link with isRunMobile and isRunRoaming both
     * false, CANNOT_RUN_IN_MOBILE is returned, not IN_ROAMING.
     */
    public static final SpeedTestListener.ErrorReason evaluate(TestServer defaultTarget, SpeedTestConfig stConfiguration) {

        Intrinsics.checkNotNullParameter(defaultTarget, "defaultTarget");
        Intrinsics.checkNotNullParameter(stConfiguration, "stConfiguration");
        if (instance.isServerUnavailable(defaultTarget)) {
            return SpeedTestListener.ErrorReason.SERVER_NOT_AVAILABLE;
        }
        if (instance.isWifiBlocked(stConfiguration)) {
            return SpeedTestListener.ErrorReason.CANNOT_RUN_IN_WIFI;
        }
        if (instance.isMobileBlocked(stConfiguration)) {
            return SpeedTestListener.ErrorReason.CANNOT_RUN_IN_MOBILE;
        }
        if (instance.isRoamingBlocked(stConfiguration)) {
            return SpeedTestListener.ErrorReason.IN_ROAMING;
        }
        if (instance.isMobileNetworkClassBlocked(stConfiguration)) {
            return SpeedTestListener.ErrorReason.CANNOT_RUN_ON_MOBILE_NETWORK_CLASS;
        }
        if (instance.isPermissionMissing(stConfiguration)) {
            return SpeedTestListener.ErrorReason.MISSING_PERMISSIONS;
        }
        if (instance.isMobileNetworkTypeBlocked(stConfiguration)) {
            return SpeedTestListener.ErrorReason.CANNOT_RUN_ON_MOBILE_NETWORK_TYPE;
        }
        return SpeedTestListener.ErrorReason.NONE;

    }

    private final boolean isMobileNetworkClassBlocked(SpeedTestConfig config) {
        // Blocks when the current network's class is in the excluded set; an empty set never
        // blocks.
        return config.getExcludedClasses().contains(NetworkUtils.getCurrentNetworkType().getNetworkClass());
    }

    private final boolean isMobileNetworkTypeBlocked(SpeedTestConfig config) {
        return config.getExcludedSubtypes().contains(NetworkUtils.getCurrentNetworkType().getNetworkType());
    }

    private final boolean isRoamingBlocked(SpeedTestConfig config) {
        // Blocks only when cellular is connected, SIM data is enabled and the config disallows
        // roaming.
        if (NetworkUtils.isCellularConnected() && NetworkUtils.isSimDataEnabled()) {
            return !config.isRunRoaming();
        } else {
            return false;
        }
    }

    private final boolean isMobileBlocked(SpeedTestConfig config) {
        if (NetworkUtils.isCellularConnected()) {
            return !config.isRunMobile();
        } else {
            return false;
        }
    }

    private final boolean isWifiBlocked(SpeedTestConfig config) {
        if (NetworkUtils.isWifiConnected()) {
            return !config.isRunWifi();
        } else {
            return false;
        }
    }

    private final boolean isPermissionMissing(SpeedTestConfig config) {
        // True only when location permission is absent and the config requires background
        // location; once permission is granted, the flag is ignored.
        return !RoMonitor.getLocationProvider().hasPermission() ? config.isBgLocationPerm() : false;
    }

    private final boolean isServerUnavailable(TestServer server) {
        return !server.hasBaseUrl();
    }
}
