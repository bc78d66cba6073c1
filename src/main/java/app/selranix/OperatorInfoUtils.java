/*
 * Reads network and SIM operator details through the shared data signal provider and checks
 * whether an operator matches one fixed network.
 */
package app.selranix;

import app.compat.ServiceRegistry;
import app.device.NetworkOperatorInfo;

import netinfo.NetworkUtils;
import kotlin.jvm.internal.Intrinsics;

public abstract class OperatorInfoUtils {

    public static final NetworkOperatorInfo getNetworkOperatorInfo() {
        // Fails at once with a Kotlin null check if the builder returns null, so callers always
        // get an object.
        NetworkOperatorInfo info = NetworkUtils.buildCellularConnectionInfo(ServiceRegistry.getDataSignalProvider());
        Intrinsics.checkNotNullExpressionValue(info, "buildCellularConnectionInfo(...)");
        return info;
    }

    public static final NetworkOperatorInfo getSimOperatorInfo() {
        NetworkOperatorInfo info = NetworkUtils.resolveSimInfo(ServiceRegistry.getDataSignalProvider());
        Intrinsics.checkNotNullExpressionValue(info, "resolveSimInfo(...)");
        return info;
    }

    // MCC 262 with MNC 2
    public static final boolean isSupportedNetwork(NetworkOperatorInfo info) {
        Intrinsics.checkNotNullParameter(info, "<this>");
        // Both codes must match exactly; MCC 262 with MNC 3 gives false.
        return info.getMcc() == 262 && info.getMnc() == 2;
    }
}
