/*
 * Decides a connection test's skip reason from remote permissions, connectivity, doze and service
 * state. The checks run in a fixed priority: doze first, then wifi, then service state, and
 * finally mobile permissions and roaming. NONE means the test may run.
 */
package app.network2;

import config.RemoteConfig;

import app.qos.ServiceStateSnapshot;

public final class ConnectionStateResolver {
    public static final ConnectionStateResolver INSTANCE = new ConnectionStateResolver();

    private ConnectionStateResolver() {
    }

    private final ConnectionState resolvePermissionState(RemoteConfig permissions) {
        // On wifi only the wifi permission matters; roaming and service state are not checked.
        return permissions.isConnTestWifi() ? ConnectionState.NONE : ConnectionState.PERMISSION_MODULE_DISABLED;
    }

    private final ConnectionState resolveRoamingState(RemoteConfig permissions, boolean roaming) {
        if (permissions.isConnTestMobile()) {
            // The roaming flag is whatever the caller passes; ConnectionSetups passes
            // isSimDataEnabled. For example, on mobile with mobile tests allowed, roaming true and
            // roaming tests not allowed, the result is ROAMING.
            return (roaming && !permissions.isConnTestRoam()) ? ConnectionState.ROAMING : ConnectionState.NONE;
        }
        return ConnectionState.PERMISSION_MODULE_DISABLED;
    }

    public final ConnectionState resolveConnectionState(RemoteConfig permissions, boolean mobile, boolean wifi, boolean simDataEnabled, boolean dozeMode, ServiceStateSnapshot serviceState) {
        if (dozeMode) {
            return ConnectionState.DOZE_MODE;
        }
        if (wifi) {
            return resolvePermissionState(permissions);
        }
        if (serviceState != null && serviceState.isInService()) {
            if (mobile) {
                return resolveRoamingState(permissions, simDataEnabled);
            }
            if (!mobile && !wifi) {
                return ConnectionState.NO_NETWORK;
            }
            return ConnectionState.OTHER;
        }
        // A null snapshot or one not in service gives SERVICE_STATE, even when mobile is
        // connected.
        return ConnectionState.SERVICE_STATE;
    }
}
