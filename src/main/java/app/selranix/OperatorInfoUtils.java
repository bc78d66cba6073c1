package app.selranix;

import app.compat.ServiceRegistry;
import app.device.NetworkOperatorInfo;

import netinfo.NetworkUtils;
import w9.m_2;

public abstract class OperatorInfoUtils {

    /**
     * Each call asks ServiceRegistry again; nothing is cached here.
     */
    public static final NetworkOperatorInfo getNetworkOperatorInfo() {
        NetworkOperatorInfo info = NetworkUtils.getNetworkOperatorInfo(ServiceRegistry.Companion.getSimInfo());
        m_2.e(info, "getNetworkOperatorInfo(...)");
        return info;
    }

    public static final NetworkOperatorInfo getSimOperatorInfo() {
        NetworkOperatorInfo info = NetworkUtils.getSimOperatorInfo(ServiceRegistry.Companion.getSimInfo());
        m_2.e(info, "getSimOperatorInfo(...)");
        return info;
    }

    // MCC 262 with MNC 2
    public static final boolean isSupportedNetwork(NetworkOperatorInfo info) {
        m_2.f(info, "<this>");
        // Only this exact pair passes: MNC 2 under another MCC fails, and so does MCC 262 with
        // another MNC.
        return info.getMcc() == 262 && info.getMnc() == 2;
    }
}
